/*
 * Answers the events, ads, details, notice and picture endpoints from events.json, which it loads
 * once and only reads; each row sent out is re-parsed with "{base}" replaced by this server's
 * address, so the loaded data stays untouched. Pictures, and the covers and portraits of the
 * expert part, are one-colour PNGs built in png from a width, height and RGB value, with one
 * filter byte per row, a deflated IDAT and CRC-checked chunks.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the backend's community events, home ads, event/coupon/product details and their pictures (the real
 * backend can't be had). Seeded from stubs/data/events.json; "{base}" in its texts becomes this server's address.
 * <ul>
 * <li>sq/sqHomeActivityList.nx: the events seen in a community: those its publisher (QID: "0" everywhere, a
 * community's SQID, or a region code, which prefixes the codes of the regions under it) covers the community's
 * sqId or district qId (with sqId "0", no community: all), and type
 * (addparam_typeId; empty, "null" or "0" = all), paged by pageNo with the data's pageSize.</li>
 * <li>sq/sqAdList.nx: the ads of the community (addparam_SQID) and app type, as colNameList/itemList.</li>
 * <li>sq/sqActivityInfo.nx, sq/sqCouponEventInfo.nx (kind 14), sq/sqProductInfo.nx (kind 30): one row by itemId.</li>
 * <li>sq/sqPicture.nx?name=: a PNG of the picture's size and colour; sq/sqNotice.nx?itemId=: a notice page.</li>
 * </ul>
 */
public class EventsModule implements StandInServer.Module {

	private final JsonObject data = StandInServer.loadData("events.json");
	private StandInServer server;

	@Override
	public void install(StandInServer s) {
		server = s;
		s.route("/sq/sqHomeActivityList.nx", this::eventList);
		s.route("/sq/sqAdList.nx", this::adList);
		s.route("/sq/sqActivityInfo.nx", r -> details(r, null));
		s.route("/sq/sqCouponEventInfo.nx", r -> details(r, "14"));
		s.route("/sq/sqProductInfo.nx", r -> details(r, "30"));
		s.route("/sq/sqPicture.nx", this::picture);
		s.route("/sq/sqNotice.nx", this::notice);
	}

	private StandInServer.Reply eventList(StandInServer.Request r) {
		String qId = String.valueOf(r.param("qId"));
		String sqId = String.valueOf(r.param("sqId"));
		String typeId = r.param("addparam_typeId");
		boolean allTypes = typeId == null || typeId.isEmpty() || "null".equals(typeId) || "0".equals(typeId);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("events")) {
			JsonObject row = e.getAsJsonObject();
			String from = row.get("QID").getAsString();
			boolean visible = sqId.equals("0") || from.equals("0") || from.equals(sqId) || qId.startsWith(from);
			if (visible && (allTypes || typeId.equals(row.get("类别ID").getAsString()))) {
				rows.add(withBase(row));
			}
		}
		int pageSize = data.get("pageSize").getAsInt();
		int pageNo = Math.max(1, parseInt(r.param("pageNo"), 1));
		JsonArray page = new JsonArray();
		for (int i = (pageNo - 1) * pageSize; i < rows.size() && i < pageNo * pageSize; i++) {
			page.add(rows.get(i));
		}
		JsonObject answer = ok();
		answer.addProperty("pageNo", pageNo);
		answer.addProperty("pageSize", pageSize);
		answer.addProperty("totalCount", rows.size());
		answer.add("itemList_WmList", page);
		return StandInServer.Reply.json(answer);
	}

	private StandInServer.Reply adList(StandInServer.Request r) {
		String sqId = r.param("addparam_SQID");
		String appType = r.param("addparam_P_APPTYPE");
		String[] cols = {"AD_ID", "AD_TITLE", "AD_IMAGE_URL", "AD_LINK"};
		JsonArray colNames = new JsonArray();
		for (String c : cols) colNames.add(c);
		JsonArray items = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("ads")) {
			JsonObject ad = withBase(e.getAsJsonObject());
			String adSq = ad.get("SQID").getAsString();
			String adApp = ad.get("APPTYPE").getAsString();
			if ((adSq.equals("0") || adSq.equals(sqId)) && (adApp.isEmpty() || adApp.equals(appType))) {
				JsonArray row = new JsonArray();
				for (String c : cols) row.add(ad.get(c).getAsString());
				items.add(row);
			}
		}
		JsonObject answer = ok();
		answer.add("colNameList", colNames);
		answer.add("itemList", items);
		return StandInServer.Reply.json(answer);
	}

	private StandInServer.Reply details(StandInServer.Request r, String kind) {
		JsonObject row = find(r.param("itemId"));
		if (row == null || (kind != null && !kind.equals(row.get("消息类别").getAsString()))) {
			JsonObject error = new JsonObject();
			error.addProperty("resultCode", "1");
			error.addProperty("errMsg", "该内容不存在");
			return StandInServer.Reply.json(error);
		}
		JsonObject answer = withBase(row);
		answer.addProperty("resultCode", "0");
		return StandInServer.Reply.json(answer);
	}

	private StandInServer.Reply notice(StandInServer.Request r) {
		JsonObject row = find(r.param("itemId"));
		if (row == null) return StandInServer.Reply.status(404, "no notice " + r.param("itemId"));
		String html = "<html><body><h3>" + row.get("标题").getAsString() + "</h3><p>"
				+ row.get("公告正文").getAsString() + "</p></body></html>";
		return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private StandInServer.Reply picture(StandInServer.Request r) {
		String name = r.param("name");
		JsonObject pictures = data.getAsJsonObject("pictures");
		if (name == null || !pictures.has(name)) return StandInServer.Reply.status(404, "no picture " + name);
		JsonArray p = pictures.getAsJsonArray(name);
		int rgb = Integer.parseInt(p.get(2).getAsString().substring(1), 16);
		return StandInServer.Reply.bytes("image/png", png(p.get(0).getAsInt(), p.get(1).getAsInt(), rgb));
	}

	private JsonObject find(String id) {
		for (JsonElement e : data.getAsJsonArray("events")) {
			if (e.getAsJsonObject().get("ID").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	private JsonObject withBase(JsonObject row) {
		String text = row.toString().replace("{base}", server.baseUrl());
		return StandInServer.GSON.fromJson(text, JsonObject.class);
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("resultCode", "0");
		return o;
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** A w x h PNG of one colour (8-bit RGB). */
	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] len = new byte[4];
		putInt(len, 0, body.length);
		out.write(len, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(body, 0, body.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}
}
