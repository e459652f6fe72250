package com.lorrazo.ba.ct;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions of the loosely typed values the server answers (JSON numbers, strings, lists, maps).
 */
public class DataConvertUtil {
	/** integral JSON numbers become Long, so "ID" 12 reads as "12", not "12.0" */
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.serializeNulls().create();

	/** The value as text; null gives "". */
	public static String toNonNullString(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** The value as text; null stays null. */
	public static String toStrOrNull(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	public static int toInt(Object o) {
		return toInt(o, 0);
	}

	/** The value as a whole number; def when it is none. */
	public static int toInt(Object o, int def) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o == null)
			return def;
		String s = o.toString().trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static double toDouble(Object o, double def) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o == null)
			return def;
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The rows of a list in the data: at path (dot-separated keys into nested maps; null or "" for the data
	 * itself), the list under itemKey. With colKey naming a column list (colNameList), each row is a list of
	 * values in that column order; otherwise each row already is a map.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> toRowList(Map<String, Object> data, String path, String itemKey, String colKey) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Object node = data;
		if (path != null && path.length() > 0) {
			for (String k : path.split("\\.")) {
				node = node instanceof Map ? ((Map<String, Object>) node).get(k) : null;
			}
		}
		if (!(node instanceof Map))
			return rows;
		Map<String, Object> m = (Map<String, Object>) node;
		Object items = m.get(itemKey);
		Object cols = colKey == null || colKey.length() == 0 ? null : m.get(colKey);
		if (!(items instanceof List))
			return rows;
		for (Object item : (List<Object>) items) {
			if (cols instanceof List && item instanceof List) {
				List<Object> names = (List<Object>) cols;
				List<Object> values = (List<Object>) item;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 0; i < names.size(); i++)
					row.put(String.valueOf(names.get(i)), i < values.size() ? values.get(i) : null);
				rows.add(row);
			} else if (item instanceof Map) {
				rows.add((Map<String, Object>) item);
			}
		}
		return rows;
	}

	/** A list of maps (a JSON array of objects); anything else gives an empty list. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> toMapList(Object o) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (o instanceof List) {
			for (Object e : (List<Object>) o)
				if (e instanceof Map)
					list.add((Map<String, Object>) e);
		}
		return list;
	}

	public static String toJson(Object o) {
		return GSON.toJson(o);
	}

	/** A JSON object as a map; null when the text is empty or not a JSON object. */
	public static Map<String, Object> fromJson(String json) {
		if (json == null || json.trim().length() == 0)
			return null;
		try {
			return GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
			}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
