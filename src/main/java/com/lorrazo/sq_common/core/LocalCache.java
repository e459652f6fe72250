package com.lorrazo.sq_common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the app's cached data across restarts: USER_DATA (the user's own data, e.g. roles),
 * ORG_DATA (the community the user picked) and APP_DATA (data of the app, whoever is signed in).
 * USER_DATA and ORG_DATA are stored apart for each user id, so a signed-out user sees none of the
 * last user's data. load reads a kind from storage into memory (UserDataManager), clear drops it
 * from memory; put writes a value through to storage.
 */
public class LocalCache {
	public static final int USER_DATA = 1;
	public static final int ORG_DATA = 2;
	public static final int APP_DATA = 3;

	private static final String PREF_NAME = "sq_local_cache";

	private static String storeKey(int kind) {
		if (kind == APP_DATA)
			return "APP_DATA";
		return (kind == USER_DATA ? "USER_DATA_" : "ORG_DATA_") + UserApp.getInstance().getUserId();
	}

	public static void load(Context context, int kind) {
		String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(storeKey(kind), null);
		Map<String, Object> map = DataConvertUtil.fromJson(json);
		UserDataManager.getInstance().setData(kind, map != null ? map : new LinkedHashMap<String, Object>());
	}

	public static void clear(Context context, int kind) {
		UserDataManager.getInstance().setData(kind, null);
	}

	/** The value of key in a kind, loading the kind first when it is not in memory. */
	public static Object get(Context context, int kind, String key) {
		return data(context, kind).get(key);
	}

	/** Sets (or with a null value removes) key in a kind and stores the kind. */
	public static void put(Context context, int kind, String key, Object value) {
		Map<String, Object> map = data(context, kind);
		if (value == null)
			map.remove(key);
		else
			map.put(key, value);
		SharedPreferences.Editor edit = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(storeKey(kind), DataConvertUtil.toJson(map));
		edit.commit();
	}

	private static Map<String, Object> data(Context context, int kind) {
		Map<String, Object> map = UserDataManager.getInstance().getData(kind);
		if (map == null) {
			load(context, kind);
			map = UserDataManager.getInstance().getData(kind);
		}
		return map;
	}
}
