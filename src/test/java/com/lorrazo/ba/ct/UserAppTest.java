package com.lorrazo.ba.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lorrazo.alert.CtAlertDialog;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.sq_account.WisqLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.widget.EditText;

import cn.selritro.wygl.R;
import cn.selritro.aisq.main.AppTests;
import cn.selritro.aisq.main.WisqApp;
import cn.selritro.aisq.main.ProductInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The server has to be running first, because later assertions compare the app's URLs with
		// this server's baseUrl and sign in against it.
		AppTests.server();
	}

	private WisqApp app() {
		// The cast holds only because the Robolectric application under test is a WisqApp; any
		// other application class would throw ClassCastException here.
		return (WisqApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void startRunsTheSettingsAndTheLibLoaders() throws Exception {
		assertEquals("act://cn.selritro.aisq.main.MainActivity/", app().getConfigValue("APP_SETTINGS.MAIN_ACT_URL"));
		// ClassScanner found ImageCacheLibLoader, which gave the image loader its disk cache
		assertTrue(CtWebImageLoader.cacheDir.isDirectory());
		assertEquals(10001, app().getUserId());
		assertFalse(app().isLoggedIn());
	}

	@Test
	public void theServerSettingOverridesTheAppsHosts() throws Exception {
		// ba.server.url was set before the start: it replaced WisqApp's hosts at initServerUrls
		String stand = AppTests.server().baseUrl();
		assertEquals(stand, UserApp.getServerBaseUrl());
		assertEquals(stand.substring(0, stand.length() - 1), app().getServerRoot());
		// the setting is read on each call and wins over the property
		app().saveSetting(UserApp.SERVER_URL_SETTING, "http://127.0.0.1:1/x");
		assertEquals("http://127.0.0.1:1/x/", UserApp.getServerBaseUrl());
		assertEquals("http://127.0.0.1:1/x", app().getServerRoot());
		// clearProperty returns the previous value, so the finally block can put it back for the
		// tests that run later in the same JVM.
		String prop = System.clearProperty(UserApp.SERVER_URL_PROPERTY);
		try {
			app().saveSetting(UserApp.SERVER_URL_SETTING, "");
			// With the property removed and the setting emptied, the base URL still equals the
			// server's, so the value set at start-up stays as the fallback; the setting is left
			// empty afterwards.
			assertEquals(stand, UserApp.getServerBaseUrl());
		} finally {
			System.setProperty(UserApp.SERVER_URL_PROPERTY, prop);
		}
	}

	@Test
	public void actUrlStartsTheActivityWithTheQueryAsExtras() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Each query pair becomes a string extra, and the percent-encoded "from" value must arrive
		// decoded, as the assertion on the next lines expects.
		UserApp.openUrl(act, "act://cn.selritro.aisq.main.ProductInfoActivity/?itemId=7&from=%E9%A6%96%E9%A1%B5");
		// getNextStartedActivity removes the Intent it returns, so each later call sees only the
		// start that follows it.
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(ProductInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("7", it.getStringExtra("itemId"));
		assertEquals("首页", it.getStringExtra("from"));
		// Short names such as sq_productinfo, videoDetails and choose_community have to resolve to
		// full activity classes in cn.selritro.aisq.main.
		UserApp.openUrl(act, "act://sq_productinfo/?itemId=8");
		assertEquals(ProductInfoActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		UserApp.openUrl(act, "act://videoDetails/?itemId=501");
		assertEquals("cn.selritro.aisq.main.VideoDetailsActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		UserApp.openUrl(act, "act://choose_community/");
		assertEquals("cn.selritro.aisq.main.ChooseCommunityActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cmdUrlGoesToTheScreensListenerThenToTheFramework() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> seen = new ArrayList<String>();
		CtActEnvHelper.createCtTagUI(act, null, new CtActEnvHelper.OnCtViewUrlExecEvent() {
			@Override
			public boolean doExecUrl(Activity a, View v, String url) {
				seen.add(url);
				return url.startsWith("cmd://mine/");
			}
		});
		UserApp.executeCmdUrl(act, "cmd://mine/?x=1");
		// The listener returned true, so the framework must not act on the URL, and the activity
		// keeps running.
		assertFalse(act.isFinishing());
		UserApp.openUrl(act, "cmd://return/");
		assertEquals(Arrays.asList("cmd://mine/?x=1", "cmd://return/"), seen);
		assertTrue(act.isFinishing());
		// WisqApp hands a downloaded APK to the installer through its FileProvider
		String apk = new java.io.File(app().getFilesDir(), "a.apk").getPath();
		// The path is URL-encoded because it travels as a query value. The install Intent is
		// expected from the application context, so it is read from shadowOf(app()), not from the
		// activity.
		UserApp.executeCmdUrl(act, "cmd://client/?clientData=AUTO_UPDATE_APK_INSTALL&paramStr=" + java.net.URLEncoder.encode(apk, "UTF-8"));
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.lorrazo.sq_common.fileProvider", install.getData().getAuthority());
	}

	@Test
	public void checkLoginOpensTheLoginScreenAndTheUrlGoesOnAfterSignIn() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Because the user is signed out, checkLogin=4 starts the login screen for a result
		// instead of the target, and the login Intent carries 4 as an int extra.
		UserApp.openUrl(act, "act://sq_productinfo/?itemId=8&checkLogin=4");
		Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(WisqLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(4, login.getIntExtra("checkLogin", 0));

		final WisqLoginActivity screen = Robolectric.buildActivity(WisqLoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.ba_login_account)).setText("lisi");
		((EditText) screen.findViewById(R.id.ba_login_password)).setText("abcdef");
		screen.findViewById(R.id.ba_login_submit).performClick();
		// Sign-in answers asynchronously, so the test blocks until the screen finishes before
		// reading what was started.
		AppTests.waitUntil(() -> screen.isFinishing());
		assertEquals("8", shadowOf(act).getNextStartedActivity().getStringExtra("itemId"));
		// A successful sign-in is expected to store a non-empty REFRESH_TIME_MILLIS setting.
		assertFalse(app().getSetting("REFRESH_TIME_MILLIS", "").isEmpty());

		UserApp.executeCmdUrl(act, "cmd://logout/");
		assertFalse(app().isLoggedIn());
		assertEquals(10001, app().getUserId());
	}

	@Test
	public void dialogsComeFromTheApp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// UserApp's builder has to be the library's CtAlertDialog.Builder, not a plain
		// AlertDialog.Builder.
		assertTrue(UserApp.createDialogBuilder(act) instanceof CtAlertDialog.Builder);
		UserApp.showMessageDialog(act, "错误", "出错了");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		assertEquals("出错了", shadowOf(d).getMessage().toString());
	}
}
