package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's accounts and its generic data service (the real backend can't be had). Seeded from
 * stubs/data/app.json.
 * <ul>
 * <li>ct/ctlogin.nx (account, password): {resultCode "0", userInfo{..., LOGIN_TOKEN}} or {resultCode "1", errMsg}.</li>
 * <li>ct/ctregister.nx (account, password): a new user, or errMsg when the account exists.</li>
 * <li>ct/utf8cv.nx?cvId=N and ct/cvt.nx?cvtId=N: answered by the handler registered for N.</li>
 * </ul>
 * Adding data answers from another module (in its install): {@code AppModule.cv(s, "711151", this::article);}
 * or {@code AppModule.cvt(s, "17624", this::types);}. The app sends its user's token as ctLoginToken;
 * {@code AppModule.user(request)} gives that user's info (null when nobody is signed in). A row list answer
 * is {@code AppModule.rows(columns, rowObjects)} (colNameList/itemList, as DataConvertUtil.toRowList reads it).
 * This module's own cvIds: 710600 the community list (act://choose_community/), 710601 a video by itemId.
 */
public class AppModule implements StandInServer.Module {
	private static final Map<StandInServer, Map<String, StandInServer.Route>> HANDLERS = new WeakHashMap<>();
	/** token -> the signed-in user's info */
	private static final Map<String, JsonObject> SESSIONS = new ConcurrentHashMap<>();

	private final JsonObject data = StandInServer.loadData("app.json");
	private final List<JsonObject> users = new ArrayList<>();

	/** Registers the answer to ct/utf8cv.nx?cvId=cvId on server s. */
	public static synchronized void cv(StandInServer s, String cvId, StandInServer.Route handler) {
		HANDLERS.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).put("cv:" + cvId, handler);
	}

	/** Registers the answer to ct/cvt.nx?cvtId=cvtId on server s. */
	public static synchronized void cvt(StandInServer s, String cvtId, StandInServer.Route handler) {
		HANDLERS.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).put("cvt:" + cvtId, handler);
	}

	/** The user signed in with the request's ctLoginToken, or null. */
	public static JsonObject user(StandInServer.Request r) {
		String token = r.param("ctLoginToken");
		return token == null || token.isEmpty() ? null : SESSIONS.get(token);
	}

	/** {resultCode "0", colNameList: columns, itemList: each row's values in column order} */
	public static JsonObject rows(String[] columns, List<JsonObject> rows) {
		JsonArray cols = new JsonArray();
		for (String c : columns) cols.add(c);
		JsonArray items = new JsonArray();
		for (JsonObject row : rows) {
			JsonArray values = new JsonArray();
			for (String c : columns) values.add(row.has(c) ? row.get(c) : null);
			items.add(values);
		}
		JsonObject o = answer("0", null);
		o.add("colNameList", cols);
		o.add("itemList", items);
		return o;
	}

	public static JsonObject answer(String resultCode, String errMsg) {
		JsonObject o = new JsonObject();
		o.addProperty("resultCode", resultCode);
		if (errMsg != null) o.addProperty("errMsg", errMsg);
		return o;
	}

	@Override
	public void install(StandInServer s) {
		for (JsonElement e : data.getAsJsonArray("users")) users.add(e.getAsJsonObject().deepCopy());
		s.route("/ct/ctlogin.nx", this::login);
		s.route("/ct/ctregister.nx", this::register);
		s.route("/ct/utf8cv.nx", r -> dispatch(s, "cv:" + r.param("cvId"), r));
		s.route("/ct/cvt.nx", r -> dispatch(s, "cvt:" + r.param("cvtId"), r));
		cv(s, "710600", r -> StandInServer.Reply.json(rows(new String[]{"SQID", "QID", "PROVINCEID", "CITYID", "名称"},
				objects(data.getAsJsonArray("communities")))));
		cv(s, "710601", r -> byId(data.getAsJsonArray("videos"), r.param("itemId")));
	}

	private static StandInServer.Reply dispatch(StandInServer s, String key, StandInServer.Request r) throws Exception {
		StandInServer.Route h;
		synchronized (AppModule.class) {
			Map<String, StandInServer.Route> m = HANDLERS.get(s);
			h = m == null ? null : m.get(key);
		}
		if (h == null) return StandInServer.Reply.json(answer("1", "没有这项数据: " + key));
		return h.handle(r);
	}

	private synchronized StandInServer.Reply login(StandInServer.Request r) {
		String account = r.param("account");
		String password = r.param("password");
		if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
			return StandInServer.Reply.json(answer("1", "请输入账号和密码"));
		}
		for (JsonObject u : users) {
			if (u.get("account").getAsString().equals(account)) {
				if (!u.get("password").getAsString().equals(password)) break;
				String token = UUID.randomUUID().toString();
				JsonObject info = u.getAsJsonObject("userInfo").deepCopy();
				info.addProperty("LOGIN_TOKEN", token);
				SESSIONS.put(token, info);
				JsonObject o = answer("0", null);
				o.add("userInfo", info);
				return StandInServer.Reply.json(o);
			}
		}
		return StandInServer.Reply.json(answer("1", "账号或密码错误"));
	}

	private synchronized StandInServer.Reply register(StandInServer.Request r) {
		String account = r.param("account");
		String password = r.param("password");
		if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
			return StandInServer.Reply.json(answer("1", "请输入账号和密码"));
		}
		int maxId = 0;
		for (JsonObject u : users) {
			if (u.get("account").getAsString().equals(account)) return StandInServer.Reply.json(answer("1", "该账号已注册"));
			maxId = Math.max(maxId, u.getAsJsonObject("userInfo").get("USERID").getAsInt());
		}
		JsonObject info = new JsonObject();
		info.addProperty("USERID", maxId + 1);
		info.addProperty("ACCOUNTNAME", account);
		info.addProperty("USERTAG", "U" + (maxId + 1));
		info.addProperty("ROLETYPE", "");
		info.addProperty("ROLENAMES", "");
		info.addProperty("BLUETOOTH_KEY", "");
		JsonObject u = new JsonObject();
		u.addProperty("account", account);
		u.addProperty("password", password);
		u.add("userInfo", info);
		users.add(u);
		JsonObject o = answer("0", null);
		o.add("userInfo", info);
		return StandInServer.Reply.json(o);
	}

	private static StandInServer.Reply byId(JsonArray list, String id) {
		for (JsonElement e : list) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("ID").getAsString().equals(id)) {
				JsonObject o = row.deepCopy();
				o.addProperty("resultCode", "0");
				return StandInServer.Reply.json(o);
			}
		}
		return StandInServer.Reply.json(answer("1", "该内容不存在"));
	}

	private static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}
}
