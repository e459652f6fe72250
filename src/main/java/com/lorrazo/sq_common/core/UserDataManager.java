package com.lorrazo.sq_common.core;

import android.util.SparseArray;

import java.util.Map;

/**
 * The in-memory copy of the signed-in user's cached data, one map for each LocalCache kind
 * (USER_DATA, ORG_DATA, APP_DATA). LocalCache fills it from storage and writes it back.
 */
public class UserDataManager {
	private static final UserDataManager instance = new UserDataManager();

	private final SparseArray<Map<String, Object>> data = new SparseArray<Map<String, Object>>();

	public static UserDataManager getInstance() {
		return instance;
	}

	/** The map of one kind, or null while that kind is not loaded. */
	synchronized Map<String, Object> getData(int kind) {
		return data.get(kind);
	}

	synchronized void setData(int kind, Map<String, Object> map) {
		if (map == null)
			data.remove(kind);
		else
			data.put(kind, map);
	}

	/** Drops every kind from memory. */
	public synchronized void clear() {
		data.clear();
	}
}
