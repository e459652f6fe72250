package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the video service (the real STS service, video store and the backend's video records can't be had),
 * seeded from stubs/data/video.json.
 * <ul>
 * <li>getstsuserinfo.nx: fresh STS credentials {accessKeyId, accessKeySecret, securityToken, expiration (UTC,
 * yyyy-MM-dd'T'HH:mm:ss'Z')}, valid stsLifetimeSeconds.</li>
 * <li>vod/upload?kind=image|video (POST, the file as the body, signed as the upload SDK stand-in signs it): keeps
 * the file and answers {ImageURL} (vod/file/&lt;id&gt;) or {VideoId}; 403 {Code, Message} for unknown credentials
 * (InvalidAccessKeyId.NotFound, InvalidSecurityToken), a bad signature (SignatureDoesNotMatch) or expired ones
 * (SecurityTokenExpired). vod/file/&lt;id&gt; gives a kept file back.</li>
 * <li>cvtId 17624: the video categories (ID, 名称). cvId 711126 with ctAction=NewAndSave: saves the video record
 * (main.视频名称, main.阿里云视频编号, main.视频封面链接, main.视频内容介绍, addparam_userId/QID/SQID/typeId) of the
 * signed-in user; the video must be in the store. The record becomes one of the user's works in the expert part
 * (DarenModule, cvtId 17763).</li>
 * </ul>
 */
public class VideoModule implements StandInServer.Module {
	private static final Map<StandInServer, VideoModule> INSTALLED = new WeakHashMap<>();

	private final JsonObject data = StandInServer.loadData("video.json");
	/** accessKeyId -> {secret, token, expires (ms)} */
	private final Map<String, String[]> credentials = new ConcurrentHashMap<>();
	/** store id -> the file */
	private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
	private final List<JsonObject> records = new ArrayList<>();
	private StandInServer server;
	private int nextWorkId;

	static class StoredFile {
		final String kind;
		final byte[] bytes;

		StoredFile(String kind, byte[] bytes) {
			this.kind = kind;
			this.bytes = bytes;
		}
	}

	/** The module installed on s. */
	public static synchronized VideoModule of(StandInServer s) {
		return INSTALLED.get(s);
	}

	@Override
	public void install(StandInServer s) {
		server = s;
		nextWorkId = data.get("nextWorkId").getAsInt();
		synchronized (VideoModule.class) {
			INSTALLED.put(s, this);
		}
		s.route("/getstsuserinfo.nx", this::sts);
		s.route("/vod/upload", this::upload);
		s.route("/vod/file/", this::file);
		AppModule.cvt(s, "17624", r -> StandInServer.Reply.json(AppModule.rows(new String[]{"ID", "名称"}, categories())));
		AppModule.cv(s, "711126", this::save);
	}

	/** Makes the credentials of accessKeyId expire now. */
	public void expire(String accessKeyId) {
		String[] c = credentials.get(accessKeyId);
		if (c != null) c[2] = String.valueOf(System.currentTimeMillis() - 1);
	}

	/** The saved video records. */
	public synchronized List<JsonObject> records() {
		return new ArrayList<>(records);
	}

	/** The stored file of id (a VideoId, or the last part of an ImageURL), or null. */
	public byte[] file(String id) {
		StoredFile f = files.get(id);
		return f == null ? null : f.bytes;
	}

	private StandInServer.Reply sts(StandInServer.Request r) {
		String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		String secret = UUID.randomUUID().toString().replace("-", "");
		String token = UUID.randomUUID().toString() + UUID.randomUUID().toString();
		long expires = System.currentTimeMillis() + data.get("stsLifetimeSeconds").getAsLong() * 1000;
		credentials.put(keyId, new String[]{secret, token, String.valueOf(expires)});
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonObject o = new JsonObject();
		o.addProperty("accessKeyId", keyId);
		o.addProperty("accessKeySecret", secret);
		o.addProperty("securityToken", token);
		o.addProperty("expiration", f.format(new Date(expires)));
		return StandInServer.Reply.json(o);
	}

	private StandInServer.Reply upload(StandInServer.Request r) throws Exception {
		String kind = r.param("kind");
		if (!"POST".equals(r.method) || !("image".equals(kind) || "video".equals(kind)))
			return refuse(400, "InvalidParameter", "POST kind=image|video");
		String[] c = credentials.get(String.valueOf(r.headers.get("x-vod-accesskeyid")));
		if (c == null) return refuse(403, "InvalidAccessKeyId.NotFound", "unknown AccessKeyId");
		if (!c[1].equals(r.headers.get("x-vod-securitytoken"))) return refuse(403, "InvalidSecurityToken", "unknown SecurityToken");
		String expected = sign(c[0], "POST\n" + kind + "\n" + r.headers.get("x-vod-date") + "\n" + r.body.length);
		if (!expected.equals(r.headers.get("x-vod-signature"))) return refuse(403, "SignatureDoesNotMatch", "bad signature");
		if (System.currentTimeMillis() > Long.parseLong(c[2])) return refuse(403, "SecurityTokenExpired", "the security token has expired");
		JsonObject o = new JsonObject();
		String id = UUID.randomUUID().toString().replace("-", "");
		files.put(id, new StoredFile(kind, r.body));
		if ("image".equals(kind)) o.addProperty("ImageURL", server.baseUrl() + "vod/file/" + id);
		else o.addProperty("VideoId", id);
		o.addProperty("RequestId", UUID.randomUUID().toString());
		return StandInServer.Reply.json(o);
	}

	private StandInServer.Reply file(StandInServer.Request r) {
		String id = r.path.substring("/vod/file/".length());
		StoredFile f = files.get(id);
		if (f == null) return StandInServer.Reply.status(404, "no file " + id);
		return StandInServer.Reply.bytes("image".equals(f.kind) ? "image/jpeg" : "video/mp4", f.bytes);
	}

	public synchronized StandInServer.Reply save(StandInServer.Request r) {
		if (!"NewAndSave".equals(r.param("ctAction"))) return error("不支持的操作");
		JsonObject user = AppModule.user(r);
		if (user == null) return error("请先登录");
		String userId = user.get("USERID").getAsString();
		if (!userId.equals(r.param("addparam_userId"))) return error("用户不符");
		String title = r.param("main.视频名称");
		if (title == null || title.isEmpty()) return error("请输入视频标题");
		StoredFile video = files.get(String.valueOf(r.param("main.阿里云视频编号")));
		if (video == null || !"video".equals(video.kind)) return error("视频不存在");
		String cover = r.param("main.视频封面链接");
		if (cover == null || cover.isEmpty()) return error("视频封面为空");
		String category = null;
		for (JsonObject t : categories()) {
			if (t.get("ID").getAsString().equals(r.param("addparam_typeId"))) category = t.get("名称").getAsString();
		}
		if (category == null) return error("视频分类不存在");
		String id = String.valueOf(nextWorkId++);
		JsonObject rec = new JsonObject();
		rec.addProperty("ID", id);
		rec.addProperty("视频名称", title);
		rec.addProperty("视频内容介绍", String.valueOf(r.param("main.视频内容介绍")));
		rec.addProperty("阿里云视频编号", r.param("main.阿里云视频编号"));
		rec.addProperty("视频封面链接", cover);
		rec.addProperty("分类", r.param("addparam_typeId"));
		rec.addProperty("分类名称", category);
		rec.addProperty("QID", String.valueOf(r.param("addparam_QID")));
		rec.addProperty("SQID", String.valueOf(r.param("addparam_SQID")));
		rec.addProperty("创建人", userId);
		rec.addProperty("创建者", user.has("用户名") ? user.get("用户名").getAsString() : user.get("ACCOUNTNAME").getAsString());
		rec.addProperty("社区名称", user.has("SQID") && user.get("SQID").getAsString().equals(r.param("addparam_SQID"))
				&& user.has("名称") ? user.get("名称").getAsString() : "");
		rec.addProperty("封面ID", "");
		rec.addProperty("票数", "0");
		rec.addProperty("状态", "1");
		rec.addProperty("作品编号", "V" + id);
		rec.addProperty("审核结果", "");
		records.add(rec);
		DarenModule daren = DarenModule.of(server);
		if (daren != null) daren.addVideo(rec.deepCopy());
		JsonObject o = AppModule.answer("0", null);
		o.addProperty("ID", id);
		return StandInServer.Reply.json(o);
	}

	private List<JsonObject> categories() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("categories")) l.add(e.getAsJsonObject());
		return l;
	}

	private static StandInServer.Reply refuse(int status, String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Message", message);
		return new StandInServer.Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static StandInServer.Reply error(String msg) {
		return StandInServer.Reply.json(AppModule.answer("1", msg));
	}

	private static String sign(String secret, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		StringBuilder sb = new StringBuilder();
		for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
