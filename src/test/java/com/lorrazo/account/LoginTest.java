/*
 * Runs the login and registration screens against the shared server from AppTests. submit() fills
 * the account and password fields and clicks the button; the tests then wait for the screen to
 * finish or for a message dialog. They check what a sign-in keeps on the app, the after-login work
 * at sign-in and again at the next app start, and the XG push binding. They also check server
 * error messages, an empty-field refusal made before any request, and that a registered account
 * can sign in.
 */
package com.lorrazo.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_account.WisqLoginActivity;
import com.lorrazo.sq_account.WisqRegisterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.selritro.aisq.main.AppTests;
import cn.selritro.aisq.main.WisqApp;
import cn.selritro.wygl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTests.server();
	}

	private WisqApp app() {
		return (WisqApp) RuntimeEnvironment.getApplication();
	}

	/** the latest alert that is not the loading dialog */
	private static AlertDialog messageDialog() {
		// The loading dialog is also an AlertDialog, being a ProgressDialog, so it is filtered
		// out; while it is the latest, this returns null and the waits keep going.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof android.app.ProgressDialog ? null : d;
	}

	/**
	 * Takes the view ids as parameters so the same helper fills both the login and the register
	 * screen.
	 */
	private void submit(Activity act, int account, int password, int button, String a, String p) throws Exception {
		((EditText) act.findViewById(account)).setText(a);
		((EditText) act.findViewById(password)).setText(p);
		act.findViewById(button).performClick();
	}

	@Test
	public void signInKeepsTheUserAndRunsTheAfterLoginWork() throws Exception {
		final WisqLoginActivity act = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		submit(act, R.id.ba_login_account, R.id.ba_login_password, R.id.ba_login_submit, "zhangsan", "123456");
		AppTests.waitUntil(() -> act.isFinishing());
		assertTrue(app().isLoggedIn());
		assertEquals(20001, app().getUserId());
		assertEquals("zhangsan", app().getAccountName());
		assertEquals("U20001", app().getUserTag());
		assertEquals("居民", app().getUserInfo().get("ROLENAMES"));
		// WisqApp's after-login work ran
		assertFalse(app().getSetting("REFRESH_TIME_MILLIS", "").isEmpty());
		// isNewUser is expected to be reset to an empty string rather than removed, since removal
		// would return the null default here.
		assertEquals("", app().getSharedPreferences("newUser", 0).getString("isNewUser", null));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// and bound the account to XG push, whose callback logs the device token
		AppTests.waitUntil(() -> !ShadowLog.getLogsForTag("TPush").isEmpty());
		// The token is whatever the push binding stored under stub_xg; the log message must embed
		// that same token.
		String token = app().getSharedPreferences("stub_xg", 0).getString("token", "");
		assertEquals("zhangsan", app().getSharedPreferences("stub_xg", 0).getString("account", null));
		assertEquals("注册成功，设备token为：" + token, ShadowLog.getLogsForTag("TPush").get(0).msg);
		// the next login screen offers the last account
		WisqLoginActivity again = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		// A fresh activity reads the last account back, so it must have been persisted, not just
		// held by the finished activity.
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.ba_login_account)).getText().toString());
	}

	@Test
	public void aUserKeptFromTheLastRunGetsTheAfterLoginWorkAtTheNextStart() throws Exception {
		final WisqLoginActivity act = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		submit(act, R.id.ba_login_account, R.id.ba_login_password, R.id.ba_login_submit, "zhangsan", "123456");
		AppTests.waitUntil(() -> act.isFinishing());
		// Clearing the marker and calling onCreate again mimics a new app start with the user
		// still kept, so the marker can only come back from the start-up path.
		app().saveSetting("REFRESH_TIME_MILLIS", "");
		app().onCreate();
		assertTrue(app().isLoggedIn());
		AppTests.waitUntil(() -> !app().getSetting("REFRESH_TIME_MILLIS", "").isEmpty());
		assertFalse(app().getSetting("REFRESH_TIME_MILLIS", "").isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		final WisqLoginActivity act = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		submit(act, R.id.ba_login_account, R.id.ba_login_password, R.id.ba_login_submit, "zhangsan", "bad");
		AppTests.waitUntil(() -> messageDialog() != null);
		AlertDialog d = messageDialog();
		assertEquals("账号或密码错误", shadowOf(d).getMessage().toString());
		assertFalse(app().isLoggedIn());
		assertFalse(act.isFinishing());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		WisqLoginActivity act = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		submit(act, R.id.ba_login_account, R.id.ba_login_password, R.id.ba_login_submit, "zhangsan", "");
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		// waitUntil(() -> false) just runs the full wait, about five seconds, so any request
		// started by mistake would have time to raise its dialog.
		AppTests.waitUntil(() -> false);
		// Asserting null on the latest alert covers the loading dialog too, so it shows no request
		// was started.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(app().isLoggedIn());
	}

	@Test
	public void registerCreatesAnAccountThatCanSignIn() throws Exception {
		final WisqRegisterActivity reg = Robolectric.buildActivity(WisqRegisterActivity.class).setup().get();
		submit(reg, R.id.ba_reg_account, R.id.ba_reg_password, R.id.ba_reg_submit, "zhaoliu", "pw1");
		AppTests.waitUntil(() -> reg.isFinishing());
		// On success the register screen hands the account back through EXTRA_ACCOUNT in its
		// result intent.
		assertEquals("zhaoliu", shadowOf(reg).getResultIntent().getStringExtra(RegisterActivity.EXTRA_ACCOUNT));
		// the same account again is refused
		final WisqRegisterActivity reg2 = Robolectric.buildActivity(WisqRegisterActivity.class).setup().get();
		submit(reg2, R.id.ba_reg_account, R.id.ba_reg_password, R.id.ba_reg_submit, "zhaoliu", "pw2");
		AppTests.waitUntil(() -> messageDialog() != null);
		assertEquals("该账号已注册", shadowOf(messageDialog()).getMessage().toString());

		final WisqLoginActivity act = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		submit(act, R.id.ba_login_account, R.id.ba_login_password, R.id.ba_login_submit, "zhaoliu", "pw1");
		AppTests.waitUntil(() -> act.isFinishing());
		assertTrue(UserApp.getInstance().isLoggedIn());
		assertEquals("zhaoliu", UserApp.getInstance().getAccountName());
	}
}
