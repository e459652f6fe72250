package com.lorrazo.sq_common.core;

import android.content.Context;
import android.util.SparseArray;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The current community: the one the user picked (act://choose_community/ hands its row to
 * setSelectedOrg), else the one the signed-in user belongs to (the QID/SQID of the user's info).
 * A community row holds SQID (the community), QID (its district), PROVINCEID and CITYID, and 名称.
 * The pick is kept in LocalCache.ORG_DATA, so it survives a restart.
 */
public class CommunityInfo {
	static final String SELECTED_ORG = "SELECTED_ORG";
	/** the data-version mark of the current community, changed on each pick */
	public static final String REFRESH_CUR_ORG = "REFRESH_CUR_ORG";

	/** The current community's row, or null when the user neither picked nor belongs to one. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getSelectedOrg() {
		Object org = LocalCache.get(UserApp.getInstance(), LocalCache.ORG_DATA, SELECTED_ORG);
		if (org instanceof Map)
			return (Map<String, Object>) org;
		if (UserApp.getInstance().isLoggedIn()) {
			Map<String, Object> user = UserApp.getInstance().getUserInfo();
			if (user != null && DataConvertUtil.toNonNullString(user.get("SQID")).length() > 0)
				return user;
		}
		return null;
	}

	/** Makes org the current community, renews REFRESH_CUR_ORG and reloads the roles for it. */
	public static void setSelectedOrg(Context context, Map<String, Object> org) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : org.entrySet())
			row.put(e.getKey(), DataConvertUtil.toNonNullString(e.getValue()));
		LocalCache.put(context, LocalCache.ORG_DATA, SELECTED_ORG, row);
		UserApp.getInstance().updateDataVersion(REFRESH_CUR_ORG);
		if (UserApp.getInstance().isLoggedIn())
			RoleState.getInstance().refresh(getQid(), getSqid(), context, true);
	}

	public static String getQid() {
		return value("QID");
	}

	public static String getSqid() {
		return value("SQID");
	}

	/** The community's regions by level: 1 province, 2 city, 3 district (its QID). */
	public static SparseArray<String> getRegionIds(Context context) {
		SparseArray<String> ids = new SparseArray<String>();
		String v = value("PROVINCEID");
		if (v != null) ids.put(1, v);
		v = value("CITYID");
		if (v != null) ids.put(2, v);
		v = value("QID");
		if (v != null) ids.put(3, v);
		return ids;
	}

	private static String value(String key) {
		Map<String, Object> org = getSelectedOrg();
		if (org == null)
			return null;
		String v = DataConvertUtil.toNonNullString(org.get(key));
		return v.length() > 0 ? v : null;
	}
}
