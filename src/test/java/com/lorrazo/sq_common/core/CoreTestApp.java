package com.lorrazo.sq_common.core;

import cn.selritro.aisq.main.InterimWisqApp;

/**
 * Until WisqApp compiles: InterimWisqApp plus WisqApp's own after-login and sign-out lines for the
 * community core (LocalCache reload, RoleState refresh; clearing them on sign-out).
 */
public class CoreTestApp extends InterimWisqApp {

	@Override
	public void onUserDataLoaded(boolean reLoadSrv) {
		super.onUserDataLoaded(reLoadSrv);
		LocalCache.clear(this, LocalCache.USER_DATA);
		LocalCache.clear(this, LocalCache.ORG_DATA);
		LocalCache.clear(this, LocalCache.APP_DATA);
		LocalCache.load(this, LocalCache.USER_DATA);
		LocalCache.load(this, LocalCache.ORG_DATA);
		LocalCache.load(this, LocalCache.APP_DATA);
		if (CommunityInfo.getQid()!=null && CommunityInfo.getSqid()!=null) {
			RoleState.getInstance().refresh(CommunityInfo.getQid(), CommunityInfo.getSqid(), this, true);
		}
	}

	@Override
	public void onResetUser() {
		super.onResetUser();
		LocalCache.clear(this, LocalCache.USER_DATA);
		LocalCache.clear(this, LocalCache.ORG_DATA);
		LocalCache.clear(this, LocalCache.APP_DATA);
		RoleState.getInstance().clearRoles();
		RoleState.getInstance().clearCache();
		UserDataManager.getInstance().clear();
	}
}
