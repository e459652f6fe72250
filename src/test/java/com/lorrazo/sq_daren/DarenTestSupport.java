package com.lorrazo.sq_daren;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_account.WisqLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.selritro.aisq.main.AppTests;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Helpers of the expert screens' tests: sign-in, the stand-in server's data, starting a screen. */
public class DarenTestSupport {
	private static final OkHttpClient HTTP = new OkHttpClient();

	/** Signs in on the login screen, as a user does. */
	public static void signIn(String account, String password) throws Exception {
		final WisqLoginActivity act = Robolectric.buildActivity(WisqLoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.ba_login_account)).setText(account);
		((EditText) act.findViewById(R.id.ba_login_password)).setText(password);
		act.findViewById(R.id.ba_login_submit).performClick();
		waitFor(act::isFinishing);
	}

	/** The server's answer to ct/utf8cv.nx?query (or ct/cvt.nx when query starts with cvtId), as the signed-in user. */
	public static Map<String, Object> ask(String query) throws Exception {
		String url = AppTests.server().baseUrl() + (query.startsWith("cvtId") ? "ct/cvt.nx?" : "ct/utf8cv.nx?") + query
				+ "&ctLoginToken=" + DataConvertUtil.toNonNullString(UserApp.getInstance().getValue("LOGIN_TOKEN"));
		try (Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
			return DataConvertUtil.fromJson(r.body().string());
		}
	}

	/** One value of the server's answer (ask). */
	public static String server(String query, String key) {
		try {
			return DataConvertUtil.toNonNullString(ask(query).get(key));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the screen as the launcher does (act:// with the extras), shown. */
	public static <T extends Activity> T start(Class<T> cls, String... extras) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2)
			it.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		AppTests.waitUntil(done);
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
