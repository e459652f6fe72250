package com.lorrazo.sq_daren;

import android.app.Activity;
import android.content.Intent;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import cn.selritro.aisq.main.AppTests;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Helpers of the expert screens' tests: sign-in at the stand-in server, its data, starting a screen. */
public class DarenTestSupport {
	private static final OkHttpClient HTTP = new OkHttpClient();

	/** Signs in at the stand-in server as the login screen does and keeps the user in the app. */
	@SuppressWarnings("unchecked")
	public static void signIn(String account, String password) throws Exception {
		Request rq = new Request.Builder().url(AppTests.server().baseUrl() + "ct/ctlogin.nx?isWM=1&isPost=1")
				.post(new FormBody.Builder().add("account", account).add("password", password).build()).build();
		try (Response r = HTTP.newCall(rq).execute()) {
			UserApp.getInstance().setUserData((Map<String, Object>) DataConvertUtil.fromJson(r.body().string()).get("userInfo"));
		}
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
