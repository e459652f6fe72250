/*
 * Serves the expert endpoints from lists copied out of daren.json, so deletes, votes, likes,
 * follows, reviews and videos added through addVideo live only in this module and are never
 * written back. Follows are kept as "from>to" strings and hits as "user:item:type" strings, which
 * is how a second vote or like by the same user is refused or ignored; fan, follow and work counts
 * are counted afresh from these on each profile request. Most handlers are synchronized on the
 * module, and of(s) finds the instance installed on a given server for other modules.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's expert ("daren") part (the real backend can't be had): experts, their articles and
 * videos, follows, likes/collects/votes and the review of new works. Seeded from stubs/data/daren.json; the
 * acting user is the one signed in with the request's ctLoginToken (AppModule.user).
 * <ul>
 * <li>cvId 711151 an article by itemId (with REL_ATT, its related articles); 12001 deletes article addparam_LID;
 * 711172 votes for article addparam_wxId (once a user); 710516 and 11337 the cover picture itemId (PNG).</li>
 * <li>cvId 711167 the profile of addparam_darenid (粉丝数, 关注数, 作品数); 711168 follows (state 1) or unfollows
 * (2) it, not oneself; 711169 RES "1" when the user follows it.</li>
 * <li>cvtId 17763 the passed works of addparam_darenid (TYPE 1 video, 2 article); 17663/17664 the follows/fans of
 * addparam_darenId (关注: whether the user follows that row; rows in
 * layout act_daren_attentlist_item); 17647 the videos (addparam_LType 2: articles) in
 * review state addparam_state (0 waiting, 1 passed, 2 failed); 711171 sets
 * the state of addparam_videoid, with the reason addparam_memo (reviewers only: ROLENAMES 达人视频审核员).
 * Lists are paged by pageNo/pageSize (CoreModule.page).</li>
 * <li>ctweixun.nx?action=hit (itemId = an article's WXID, hitType 1/-1 like/unlike, 2/-2 collect/uncollect) and
 * action=getHit (hitCount "1" when the user made that hit); ctuser.nx?action=getUserPortrait&amp;userId= (PNG).</li>
 * </ul>
 */
public class DarenModule implements StandInServer.Module {
	private static final String REVIEWER_ROLE = "达人视频审核员";
	private static final Map<StandInServer, DarenModule> INSTALLED = new java.util.WeakHashMap<>();

	private final List<JsonObject> darens = new ArrayList<>();
	private final List<JsonObject> articles = new ArrayList<>();
	private final List<JsonObject> videos = new ArrayList<>();
	/** "from>to" */
	private final Set<String> follows = new HashSet<>();
	/** "userId:wxId:hitType" (1 like, 2 collect, 3 vote) */
	private final Set<String> hits = new HashSet<>();
	/** this server's address, for the picture links */
	private String base;

	@Override
	public void install(StandInServer s) {
		base = s.baseUrl();
		synchronized (DarenModule.class) {
			INSTALLED.put(s, this);
		}
		JsonObject data = StandInServer.loadData("daren.json");
		copy(data.getAsJsonArray("darens"), darens);
		copy(data.getAsJsonArray("articles"), articles);
		copy(data.getAsJsonArray("videos"), videos);
		for (JsonElement e : data.getAsJsonArray("follows"))
			follows.add(e.getAsJsonObject().get("FROM").getAsString() + ">" + e.getAsJsonObject().get("TO").getAsString());
		AppModule.cv(s, "711151", this::article);
		AppModule.cv(s, "12001", this::deleteArticle);
		AppModule.cv(s, "711172", this::vote);
		AppModule.cv(s, "710516", this::cover);
		AppModule.cv(s, "11337", this::cover);
		AppModule.cv(s, "711167", this::profile);
		AppModule.cv(s, "711168", this::follow);
		AppModule.cv(s, "711169", r -> res(follows.contains(uid(r) + ">" + r.param("addparam_darenid")) ? "1" : "0"));
		AppModule.cv(s, "711171", this::review);
		AppModule.cvt(s, "17763", this::works);
		AppModule.cvt(s, "17663", r -> followList(r, false));
		AppModule.cvt(s, "17664", r -> followList(r, true));
		AppModule.cvt(s, "17647", this::reviewList);
		s.route("/ctweixun.nx", this::weixun);
		s.route("/ctuser.nx", this::portrait);
	}

	/** The module installed on s (the video part's cvId 711126 adds the uploaded videos here). */
	public static synchronized DarenModule of(StandInServer s) {
		return INSTALLED.get(s);
	}

	/** Adds a video work (the keys of daren.json's videos; 视频封面链接, when set, is its cover's URL). */
	public synchronized void addVideo(JsonObject video) {
		videos.add(video);
	}

	private synchronized StandInServer.Reply article(StandInServer.Request r) {
		JsonObject a = find(articles, r.param("itemId"));
		if (a == null) return error("该文章不存在");
		JsonObject o = a.deepCopy();
		JsonArray rel = new JsonArray();
		for (JsonElement id : a.getAsJsonArray("相关文章")) {
			JsonObject b = find(articles, id.getAsString());
			if (b != null) {
				JsonObject row = new JsonObject();
				row.add("ID", b.get("ID"));
				row.add("课程名", b.get("课程名"));
				rel.add(row);
			}
		}
		o.remove("相关文章");
		o.add("REL_ATT", rel);
		o.addProperty("resultCode", "0");
		return StandInServer.Reply.json(o);
	}

	private synchronized StandInServer.Reply deleteArticle(StandInServer.Request r) {
		if (AppModule.user(r) == null) return error("请先登录");
		JsonObject a = find(articles, r.param("addparam_LID"));
		if (a == null) return error("该文章不存在");
		articles.remove(a);
		return res("OK");
	}

	private synchronized StandInServer.Reply vote(StandInServer.Request r) {
		if (AppModule.user(r) == null) return error("请先登录");
		JsonObject a = byWxId(r.param("addparam_wxId"));
		if (a == null) return error("该文章不存在");
		if (!hits.add(uid(r) + ":" + r.param("addparam_wxId") + ":3")) return error("您已投过票");
		a.addProperty("票数", String.valueOf(a.get("票数").getAsInt() + 1));
		return res("OK");
	}

	private synchronized StandInServer.Reply weixun(StandInServer.Request r) {
		if (AppModule.user(r) == null) return error("请先登录");
		String itemId = r.param("itemId");
		int hitType = Integer.parseInt(r.param("hitType"));
		String key = uid(r) + ":" + itemId + ":" + Math.abs(hitType);
		if ("getHit".equals(r.param("action"))) {
			JsonObject o = AppModule.answer("0", null);
			o.addProperty("hitCount", hits.contains(key) ? "1" : "0");
			return StandInServer.Reply.json(o);
		}
		JsonObject a = byWxId(itemId);
		if (a == null) return error("该文章不存在");
		boolean changed = hitType > 0 ? hits.add(key) : hits.remove(key);
		if (changed && Math.abs(hitType) == 1)
			a.addProperty("点赞数", String.valueOf(a.get("点赞数").getAsInt() + Integer.signum(hitType)));
		return res("OK");
	}

	private synchronized StandInServer.Reply profile(StandInServer.Request r) {
		String id = r.param("addparam_darenid");
		JsonObject d = find(darens, id);
		if (d == null) return error("该达人不存在");
		JsonObject o = d.deepCopy();
		o.addProperty("粉丝数", String.valueOf(related(id, true).size()));
		o.addProperty("关注数", String.valueOf(related(id, false).size()));
		o.addProperty("作品数", String.valueOf(works(id).size()));
		o.addProperty("resultCode", "0");
		return StandInServer.Reply.json(o);
	}

	private synchronized StandInServer.Reply follow(StandInServer.Request r) {
		if (AppModule.user(r) == null) return error("请先登录");
		String id = r.param("addparam_darenid");
		if (find(darens, id) == null) return error("该达人不存在");
		if (id.equals(uid(r))) return error("自己不可以关注自己");
		if ("1".equals(r.param("addparam_state"))) follows.add(uid(r) + ">" + id);
		else follows.remove(uid(r) + ">" + id);
		return res("OK");
	}

	private synchronized StandInServer.Reply review(StandInServer.Request r) {
		JsonObject user = AppModule.user(r);
		if (user == null || !user.has("ROLENAMES") || !user.get("ROLENAMES").getAsString().contains(REVIEWER_ROLE))
			return error("没有审核权限");
		JsonObject item = find("2".equals(r.param("addparam_LType")) ? articles : videos, r.param("addparam_videoid"));
		if (item == null) return error("该作品不存在");
		String state = r.param("addparam_state");
		item.addProperty("状态", state);
		item.addProperty("审核结果", "2".equals(state) ? r.param("addparam_memo") : "");
		return res("OK");
	}

	private synchronized StandInServer.Reply works(StandInServer.Request r) {
		return StandInServer.Reply.json(CoreModule.page(works(r.param("addparam_darenid")), r));
	}

	private List<Map<String, String>> works(String darenId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (int type = 1; type <= 2; type++) {
			for (JsonObject w : type == 1 ? videos : articles) {
				if (!w.get("创建人").getAsString().equals(darenId) || !"1".equals(w.get("状态").getAsString())) continue;
				Map<String, String> row = new LinkedHashMap<>();
				row.put("ID", w.get("ID").getAsString());
				row.put("TYPE", String.valueOf(type));
				row.put("名称", w.get(type == 1 ? "视频名称" : "课程名").getAsString());
				row.put("社区名称", w.get("社区名称").getAsString());
				row.put("票数", w.get("票数").getAsString());
				row.put("创建者", w.get("创建者").getAsString());
				row.put("创建人编号", darenId);
				row.put("作品编号", w.get("作品编号").getAsString());
				row.put("封面链接", coverUrl(w));
				out.add(row);
			}
		}
		return out;
	}

	private synchronized StandInServer.Reply followList(StandInServer.Request r, boolean fans) {
		String id = CoreModule.paramIgnoreCase(r, "addparam_darenId");
		List<Map<String, String>> out = new ArrayList<>();
		for (String other : related(id, fans)) {
			JsonObject d = find(darens, other);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("人员编号", other);
			row.put("名称", d == null ? "" : d.get("姓名").getAsString());
			row.put("关注", follows.contains(uid(r) + ">" + other) ? "1" : "0");
			out.add(row);
		}
		Map<String, Object> page = CoreModule.page(out, r);
		page.put("itemLayout", "res://layout/act_daren_attentlist_item");
		return StandInServer.Reply.json(page);
	}

	private synchronized StandInServer.Reply reviewList(StandInServer.Request r) {
		boolean isArticle = "2".equals(r.param("addparam_LType"));
		List<Map<String, String>> out = new ArrayList<>();
		for (JsonObject w : isArticle ? articles : videos) {
			if (!w.get("状态").getAsString().equals(r.param("addparam_state"))) continue;
			Map<String, String> row = new LinkedHashMap<>();
			row.put("ID", w.get("ID").getAsString());
			row.put(isArticle ? "课程名" : "视频名称", w.get(isArticle ? "课程名" : "视频名称").getAsString());
			row.put(isArticle ? "封面链接" : "视频封面链接", coverUrl(w));
			row.put("创建人编号", w.get("创建人").getAsString());
			row.put("创建者", w.get("创建者").getAsString());
			row.put("审核结果", w.get("审核结果").getAsString());
			out.add(row);
		}
		return StandInServer.Reply.json(CoreModule.page(out, r));
	}

	private synchronized StandInServer.Reply cover(StandInServer.Request r) {
		String id = r.param("itemId");
		for (List<JsonObject> list : java.util.Arrays.asList(articles, videos)) {
			for (JsonObject w : list) {
				if (w.get("封面ID").getAsString().equals(id))
					return StandInServer.Reply.bytes("image/png", EventsModule.png(48, 32, 0x404040 + (id.hashCode() & 0x7f7f7f)));
			}
		}
		return StandInServer.Reply.status(404, "no cover " + id);
	}

	private synchronized StandInServer.Reply portrait(StandInServer.Request r) {
		JsonObject d = find(darens, r.param("userId"));
		if (d == null) return StandInServer.Reply.status(404, "no portrait " + r.param("userId"));
		return StandInServer.Reply.bytes("image/png", EventsModule.png(16, 16, Integer.parseInt(d.get("头像颜色").getAsString().substring(1), 16)));
	}

	/** the followers (fans) or the followed of id */
	private List<String> related(String id, boolean fans) {
		List<String> out = new ArrayList<>();
		for (String f : follows) {
			String[] p = f.split(">");
			if (fans && p[1].equals(id)) out.add(p[0]);
			else if (!fans && p[0].equals(id)) out.add(p[1]);
		}
		java.util.Collections.sort(out);
		return out;
	}

	private String coverUrl(JsonObject w) {
		if (w.has("视频封面链接")) return w.get("视频封面链接").getAsString();
		return base + "ct/utf8cv.nx?cvId=710516&sizeType=2&itemId=" + w.get("封面ID").getAsString();
	}

	private JsonObject byWxId(String wxId) {
		for (JsonObject a : articles) {
			if (a.get("WXID").getAsString().equals(wxId)) return a;
		}
		return null;
	}

	private static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject o : list) {
			String key = o.has("ID") ? "ID" : "人员编号";
			if (o.get(key).getAsString().equals(id)) return o;
		}
		return null;
	}

	private static String uid(StandInServer.Request r) {
		JsonObject u = AppModule.user(r);
		return u == null ? "" : u.get("USERID").getAsString();
	}

	private static StandInServer.Reply res(String res) {
		JsonObject o = AppModule.answer("0", null);
		o.addProperty("RES", res);
		return StandInServer.Reply.json(o);
	}

	private static StandInServer.Reply error(String msg) {
		return StandInServer.Reply.json(AppModule.answer("1", msg));
	}

	private static void copy(JsonArray from, List<JsonObject> into) {
		for (JsonElement e : from) into.add(e.getAsJsonObject().deepCopy());
	}
}
