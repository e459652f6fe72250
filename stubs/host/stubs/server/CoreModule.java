package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's community part (the real server can't be had), seeded from stubs/data/core.json:
 * <ul>
 * <li>sq/userRoles.nx?qId&sqId: the roles of the signed-in user (ctLoginToken) in community sqId,
 * {resultCode "0", ROLES: comma list}; nobody signed in has none.</li>
 * <li>sq/selectModelList.nx: the pick list of SelectModelActivity (ID, 名称) as colNameList/itemList.</li>
 * </ul>
 * Paged lists (PagedDataLoader) take pageNo (from 1) and pageSize: {@link #page} answers one page.
 */
public class CoreModule implements StandInServer.Module {
	private final List<JsonObject> roles = new ArrayList<>();
	private final List<JsonObject> selectModels = new ArrayList<>();

	@Override
	public void install(StandInServer s) {
		JsonObject data = StandInServer.loadData("core.json");
		for (JsonElement e : data.getAsJsonArray("roles")) roles.add(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("selectModels")) selectModels.add(e.getAsJsonObject());
		s.route("/sq/userRoles.nx", this::userRoles);
		s.route("/sq/selectModelList.nx", r -> StandInServer.Reply.json(AppModule.rows(new String[]{"ID", "名称"}, selectModels)));
	}

	private StandInServer.Reply userRoles(StandInServer.Request r) {
		JsonObject user = AppModule.user(r);
		String list = "";
		if (user != null) {
			String userId = user.get("USERID").getAsString();
			for (JsonObject role : roles) {
				if (role.get("USERID").getAsString().equals(userId) && role.get("SQID").getAsString().equals(r.param("sqId")))
					list = role.get("ROLES").getAsString();
			}
		}
		JsonObject o = AppModule.answer("0", null);
		o.addProperty("ROLES", list);
		return StandInServer.Reply.json(o);
	}

	/** One page of rows: pageNo (from 1, default 1) and pageSize (default 10) of the request; colNameList/itemList. */
	public static Map<String, Object> page(List<Map<String, String>> all, StandInServer.Request req) {
		int pageNo = toInt(req.param("pageNo"), 1);
		int pageSize = toInt(req.param("pageSize"), 10);
		int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
		int to = Math.min(all.size(), from + pageSize);
		List<String> cols = new ArrayList<>();
		for (Map<String, String> r : all) {
			for (String k : r.keySet()) {
				if (!cols.contains(k))
					cols.add(k);
			}
		}
		List<List<String>> items = new ArrayList<>();
		for (Map<String, String> r : all.subList(from, to)) {
			List<String> values = new ArrayList<>();
			for (String c : cols)
				values.add(r.get(c));
			items.add(values);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultCode", "0");
		m.put("pageNo", pageNo);
		m.put("pageSize", pageSize);
		m.put("colNameList", cols);
		m.put("itemList", items);
		return m;
	}

	/** The request's parameter name, whatever its case (addparam_darenId, addparam_darenid). */
	public static String paramIgnoreCase(StandInServer.Request req, String name) {
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name))
				return e.getValue();
		}
		return null;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}
}
