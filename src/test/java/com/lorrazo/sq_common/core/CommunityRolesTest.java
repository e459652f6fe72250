/*
 * Checks how signing in, picking a community and signing out change CommunityInfo and RoleState.
 * signIn and pickCommunity work through the real login and community screens. Roles load
 * asynchronously after those steps, so the tests wait on RoleState before reading them. Before
 * each test the in-memory user data and roles are cleared, the same pair of calls the first test
 * uses to act like a restart.
 */
package com.lorrazo.sq_common.core;

import android.widget.EditText;
import android.widget.ListView;

import com.lorrazo.sq_account.WisqLoginActivity;
import com.lorrazo.sq_common.util.RefreshMarkUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.selritro.aisq.main.ChooseCommunityActivity;
import cn.selritro.aisq.main.AppTests;
import cn.selritro.aisq.main.WisqApp;
import cn.selritro.wygl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommunityRolesTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	@Before
	public void freshProcess() {
		// Both must be cleared: user data and roles are held separately, and either one left over
		// would leak the previous test's user.
		UserDataManager.getInstance().clear();
		RoleState.getInstance().clearRoles();
	}

	private static WisqApp app() {
		return (WisqApp) RuntimeEnvironment.getApplication();
	}

	private static void signIn(String account, String password) throws Exception {
		final WisqLoginActivity act = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.ba_login_account)).setText(account);
		((EditText) act.findViewById(R.id.ba_login_password)).setText(password);
		act.findViewById(R.id.ba_login_submit).performClick();
		AppTests.waitUntil(() -> act.isFinishing());
	}

	/** picks the community by its name in ChooseCommunityActivity's list */
	private static void pickCommunity(String name) throws Exception {
		final ChooseCommunityActivity act = Robolectric.buildActivity(ChooseCommunityActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.ba_community_list);
		AppTests.waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are compared with the name itself, and every matching position
			// is clicked.
			if (list.getAdapter().getItem(i).equals(name))
				list.performItemClick(null, i, i);
		}
	}

	@Test
	public void signInMakesCommunityAndRolesKnownUntilSignOut() throws Exception {
		assertNull(CommunityInfo.getSqid());
		signIn("lisi", "abcdef");
		// Roles arrive after the login screen has finished, so the test waits for them.
		AppTests.waitUntil(() -> RoleState.getInstance().isCityAdmin());
		assertEquals("3002", CommunityInfo.getSqid());
		assertEquals("110108", CommunityInfo.getQid());
		// getRegionIds is read at indexes 1 to 3, giving "11", "1101" and "110108", each a longer
		// prefix of the Qid "110108".
		assertEquals("11", CommunityInfo.getRegionIds(app()).get(1));
		assertEquals("1101", CommunityInfo.getRegionIds(app()).get(2));
		assertEquals("110108", CommunityInfo.getRegionIds(app()).get(3));
		assertTrue(RoleState.getInstance().isAreaAdmin());

		// a restart: memory gone, the stored data read again without asking the server
		UserDataManager.getInstance().clear();
		RoleState.getInstance().clearRoles();
		// There is no wait here: the roles must be available again as soon as they are asked for.
		assertTrue(RoleState.getInstance().isCityAdmin());
		assertEquals("3002", CommunityInfo.getSqid());

		app().resetUser();
		// After resetUser, the stored USER_DATA_20002 entry in sq_local_cache must no longer
		// contain CITY_ADMIN.
		assertFalse(app().getSharedPreferences("sq_local_cache", 0).getString("USER_DATA_20002", "").contains("CITY_ADMIN"));
		assertNull(CommunityInfo.getSqid());
		assertNull(CommunityInfo.getSelectedOrg());
		assertFalse(RoleState.getInstance().isCityAdmin());
		assertFalse(RoleState.getInstance().isAreaAdmin());
	}

	@Test
	public void aPickedCommunityWinsRenewsTheListMarkAndReloadsTheRoles() throws Exception {
		signIn("lisi", "abcdef");
		AppTests.waitUntil(() -> RoleState.getInstance().isCityAdmin());
		// Snapshot of the REFRESH_CUR_ORG marks before the pick, so the next assertions can show
		// the pick renewed them.
		String marks = RefreshMarkUtil.buildMarks(new String[]{"REFRESH_CUR_ORG"});

		pickCommunity("阳光花园社区");
		assertEquals("3001", CommunityInfo.getSqid());
		assertEquals("110105", CommunityInfo.getQid());
		assertNotEquals(marks, RefreshMarkUtil.buildMarks(new String[]{"REFRESH_CUR_ORG"}));
		// The pick reloads the roles for community 3001, where lisi is an area admin but not a
		// city admin.
		AppTests.waitUntil(() -> !RoleState.getInstance().isCityAdmin());
		assertFalse(RoleState.getInstance().isCityAdmin());
		assertTrue(RoleState.getInstance().isAreaAdmin());

		// the pick is the user's: it comes back with the next sign-in, not for a signed-out user
		app().resetUser();
		assertNull(CommunityInfo.getSqid());
		signIn("lisi", "abcdef");
		// There is no wait: the user's picked community is already in place when the login screen
		// finishes.
		assertEquals("3001", CommunityInfo.getSqid());
	}

	@Test
	public void rolesAreTheUsersInTheCurrentCommunityOnly() throws Exception {
		// a signed-out user may pick a community but has no roles in it
		pickCommunity("丰台南苑社区");
		// A signed-out user can pick 3003, and no province role comes with it.
		assertEquals("3003", CommunityInfo.getSqid());
		assertFalse(RoleState.getInstance().isProvinceAdmin());

		signIn("zhangsan", "123456");
		// zhangsan has no role in his own community 3001
		assertEquals("3001", CommunityInfo.getSqid());
		// Picking 3003 while signed in as zhangsan loads his province role there and no other
		// role.
		pickCommunity("丰台南苑社区");
		AppTests.waitUntil(() -> RoleState.getInstance().isProvinceAdmin());
		assertFalse(RoleState.getInstance().isCountryAdmin());
		assertFalse(RoleState.getInstance().isCityAdmin());
		assertFalse(RoleState.getInstance().isAreaAdmin());
	}
}
