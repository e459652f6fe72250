package com.lorrazo.sq_common.core;

import android.content.Context;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user's roles in the current community. refresh loads them from the server
 * (sq/userRoles.nx answers ROLES, a comma list of COUNTRY_ADMIN, PROVINCE_ADMIN, CITY_ADMIN,
 * AREA_ADMIN) and keeps them in LocalCache.USER_DATA, so they are known again after a restart.
 */
public class RoleState {
	public static final String COUNTRY_ADMIN = "COUNTRY_ADMIN";
	public static final String PROVINCE_ADMIN = "PROVINCE_ADMIN";
	public static final String CITY_ADMIN = "CITY_ADMIN";
	public static final String AREA_ADMIN = "AREA_ADMIN";
	static final String ROLES = "ROLES";

	private static final RoleState instance = new RoleState();

	/** null until the roles are loaded or read from the cache */
	private Set<String> roles = null;

	public static RoleState getInstance() {
		return instance;
	}

	/** Loads the user's roles in community sqid (district qid) from the server (the callers always force it). */
	public void refresh(final String qid, final String sqid, final Context context, boolean force) {
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataLoaded(CtDataLoader ctDataLoader) {
				String list = DataConvertUtil.toNonNullString(ctDataLoader.dataMap.get(ROLES));
				Map<String, Object> entry = new LinkedHashMap<String, Object>();
				entry.put("QID", qid);
				entry.put("SQID", sqid);
				entry.put(ROLES, list);
				LocalCache.put(context, LocalCache.USER_DATA, ROLES, entry);
				setRoles(list);
			}

			@Override
			public void onDataError(String errMsg) {
			}

			@Override
			public void onDataCanceled() {
			}

			@Override
			public void afterFetchData() {
			}
		});
		loader.custDataUrl = UserApp.getServerBaseUrl() + "sq/userRoles.nx?qId=" + qid + "&sqId=" + sqid;
		loader.init(context, 1);
		loader.cacheExpireTm = 0L;
		loader.showProgress = false;
		loader.loadData();
	}

	/** Forgets the roles in memory; the next check reads the stored ones of the current user. */
	public synchronized void clearRoles() {
		roles = null;
	}

	/** Removes the stored roles. */
	public void clearCache() {
		LocalCache.put(UserApp.getInstance(), LocalCache.USER_DATA, ROLES, null);
	}

	public boolean isCountryAdmin() {
		return hasRole(COUNTRY_ADMIN);
	}

	public boolean isProvinceAdmin() {
		return hasRole(PROVINCE_ADMIN);
	}

	public boolean isCityAdmin() {
		return hasRole(CITY_ADMIN);
	}

	public boolean isAreaAdmin() {
		return hasRole(AREA_ADMIN);
	}

	private synchronized void setRoles(String list) {
		Set<String> set = new HashSet<String>();
		for (String r : list.split(",")) {
			if (r.trim().length() > 0)
				set.add(r.trim());
		}
		roles = set;
	}

	private synchronized boolean hasRole(String role) {
		if (roles == null) {
			String cached = cachedRoles(CommunityInfo.getQid(), CommunityInfo.getSqid());
			if (cached == null)
				return false;
			setRoles(cached);
		}
		return roles.contains(role);
	}

	/** The stored roles when they were loaded for this community, else null. */
	@SuppressWarnings("unchecked")
	private String cachedRoles(String qid, String sqid) {
		Object o = LocalCache.get(UserApp.getInstance(), LocalCache.USER_DATA, ROLES);
		if (!(o instanceof Map))
			return null;
		Map<String, Object> entry = (Map<String, Object>) o;
		if (!DataConvertUtil.toNonNullString(entry.get("QID")).equals(DataConvertUtil.toNonNullString(qid))
				|| !DataConvertUtil.toNonNullString(entry.get("SQID")).equals(DataConvertUtil.toNonNullString(sqid)))
			return null;
		return DataConvertUtil.toNonNullString(entry.get(ROLES));
	}
}
