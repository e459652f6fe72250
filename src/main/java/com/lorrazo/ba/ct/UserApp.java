package com.lorrazo.ba.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorrazo.account.LoginActivity;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.lib_loader.AppLibLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.selritro.wygl.R;

/**
 * The app framework's Application: settings, server address, signed-in user, URL opening (act://, cmd://) and
 * the dialogs the framework shows. One name per member:
 * getInstance; openUrl; executeCmdUrl; createDialogBuilder; showMessageDialog; showToast;
 * getServerBaseUrl (with the trailing slash) and getServerRoot (without); getDataVersion/updateDataVersion;
 * getAppVersion; getUserIdStr.
 *
 * Server setting: the setting SERVER_URL (saveSetting) or, when that is empty, the JVM system property
 * ba.server.url overrides mainServerUrl/serverUrlList; the URL getters read it on each call.
 */
public class UserApp extends Application {
	public static final String SERVER_URL_SETTING = "SERVER_URL";
	public static final String SERVER_URL_PROPERTY = "ba.server.url";
	private static final String SETTINGS_NAME = "ba_settings";
	private static final String USER_DATA_SETTING = "USER_DATA";

	private static UserApp instance;

	public static int loginRequestCode = 1001;
	public static int changeAccountRequestCode = 1002;

	protected String loginPath = "ct/ctlogin.nx";
	protected String mainServerUrl = "";
	protected String serverUrlList = "";
	protected List<AppLibLoader> libLoaders = new ArrayList<AppLibLoader>();
	protected Map<String, Object> appParams = new HashMap<String, Object>();
	protected Map<String, Object> userParams = new HashMap<String, Object>();
	private final Map<String, Object> configValues = new HashMap<String, Object>();
	private boolean loggedIn = false;
	private WeakReference<Context> pendingLoginContext;
	private String pendingLoginUrl;

	public static UserApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initAppSettings();
		initServerUrls();
		initAppConfig();
		initUserParams();
		loadLibLoaders();
		for (AppLibLoader l : libLoaders)
			l.onAppCreate(this);
		restoreUser();
	}

	public void log(String msg) {
		Log.i("UserApp", msg);
	}

	// ====== start-up steps (the app overrides them) ======

	public void initAppSettings() {
		configValues.clear();
	}

	protected void initServerUrls() {
		String s = getServerOverride();
		if (s != null) {
			mainServerUrl = s;
			serverUrlList = s;
		}
	}

	protected void initAppConfig() {
	}

	public void initUserParams() {
		userParams.clear();
		userParams.put("USERID", 0);
		userParams.put("USERTAG", "");
		userParams.put("ACCOUNTNAME", "");
		userParams.put("ROLENAMES", "");
	}

	/** The app adds its AppLibLoader instances to libLoaders; each is told of the app's creation. */
	protected void loadLibLoaders() {
	}

	// ====== settings and configuration ======

	public void saveSetting(String key, String value) {
		getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public String getSetting(String key, String def) {
		return getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).getString(key, def);
	}

	public void setConfigValue(String key, Object value) {
		configValues.put(key, value);
	}

	public Object getConfigValue(String key) {
		return configValues.get(key);
	}

	/** A named value: the user's first, then the app's, then the configuration's. */
	public Object getValue(String name) {
		if (userParams.containsKey(name))
			return userParams.get(name);
		if (appParams.containsKey(name))
			return appParams.get(name);
		return configValues.get(name);
	}

	public String getKeyPrefix() {
		return getPackageName();
	}

	public String getKeySuffix() {
		return getAppType();
	}

	/** The key that signs requests made with needVerifyCode. */
	public String getFullKey() {
		return getKeyPrefix() + getKeySuffix();
	}

	/** A mark that changes whenever updateDataVersion(key) is called; screens put it in their reload keys. */
	public String getDataVersion(String key) {
		return getSetting("DATAVER_" + key, "0");
	}

	public void updateDataVersion(String key) {
		String old = getDataVersion(key);
		String now = String.valueOf(System.currentTimeMillis());
		saveSetting("DATAVER_" + key, now.equals(old) ? now + "_1" : now);
	}

	/** the login request's path under the server (the app sets loginPath) */
	public String getLoginPath() {
		return loginPath;
	}

	// ====== server ======

	private static String getServerOverride() {
		String s = instance == null ? null : instance.getSetting(SERVER_URL_SETTING, null);
		if (s == null || s.length() == 0)
			s = System.getProperty(SERVER_URL_PROPERTY);
		return s == null || s.length() == 0 ? null : s;
	}

	/** The server's address with the trailing slash, e.g. http://127.0.0.1:8080/ba_life/ */
	public static String getServerBaseUrl() {
		String s = getServerOverride();
		if (s == null)
			s = instance.mainServerUrl;
		return s.endsWith("/") ? s : s + "/";
	}

	/** The server's address without the trailing slash. */
	public String getServerRoot() {
		String s = getServerBaseUrl();
		return s.substring(0, s.length() - 1);
	}

	// ====== app and device ======

	public static String getAppType() {
		return instance.getResources().getString(R.string.app_type);
	}

	public static String getAppId() {
		return instance.getPackageName();
	}

	public static String getAppName() {
		return instance.getResources().getString(R.string.app_name);
	}

	public static String getAppVersion() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** the device's ANDROID_ID (Context.getDeviceId is another thing: the virtual device, an int) */
	public String getAndroidDeviceId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	// ====== the signed-in user ======

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public Map<String, Object> getUserInfo() {
		return userParams;
	}

	public int getUserId() {
		return DataConvertUtil.toInt(userParams.get("USERID"));
	}

	public String getUserIdStr() {
		return String.valueOf(getUserId());
	}

	public String getUserTag() {
		return DataConvertUtil.toNonNullString(userParams.get("USERTAG"));
	}

	public String getAccountName() {
		return DataConvertUtil.toNonNullString(userParams.get("ACCOUNTNAME"));
	}

	/** Keeps the user the server answered at sign-in and runs the app's after-login work. */
	public void setUserData(Map<String, Object> user) {
		userParams.putAll(user);
		loggedIn = true;
		saveSetting(USER_DATA_SETTING, DataConvertUtil.toJson(user));
		onUserDataLoaded(true);
	}

	/** The user signed in before the app's restart: the app's after-login work runs once its start is done. */
	private void restoreUser() {
		Map<String, Object> user = DataConvertUtil.fromJson(getSetting(USER_DATA_SETTING, ""));
		if (user != null && !user.isEmpty()) {
			userParams.putAll(user);
			loggedIn = true;
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					onUserDataLoaded(false);
				}
			});
		}
	}

	/** The user's data is at hand (reLoadSrv: it came from the server just now). */
	public void onUserDataLoaded(boolean reLoadSrv) {
	}

	/** Signs the user out. */
	public void resetUser() {
		loggedIn = false;
		saveSetting(USER_DATA_SETTING, "");
		onResetUser();
		initUserParams();
	}

	public void onResetUser() {
	}

	/** Called after a sign-in that a checkLogin URL asked for: the URL goes on. */
	public void onCheckLogin(int type, String editpassword, Map<String, Object> runParams) {
		Context c = pendingLoginContext == null ? null : pendingLoginContext.get();
		String url = pendingLoginUrl;
		pendingLoginContext = null;
		pendingLoginUrl = null;
		if (url != null && isLoggedIn())
			openUrl(c != null ? c : this, url);
	}

	/** Opens the login screen; the url runs once the user is signed in. */
	public void openLogin(Context context, String url) {
		pendingLoginContext = new WeakReference<Context>(context);
		pendingLoginUrl = url;
		Intent it = new Intent(context, LoginActivity.loginClass);
		it.putExtra(LoginActivity.EXTRA_CHECK_LOGIN, DataConvertUtil.toInt(ParamParser.parse(url).get("checkLogin")));
		int requestCode = isLoggedIn() ? changeAccountRequestCode : loginRequestCode;
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(it, requestCode);
		} else {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		}
	}

	// ====== URLs ======

	/**
	 * Checks a URL before it is opened: with checkLogin=N (N not 0) and nobody signed in, it opens the login
	 * screen and answers null. Otherwise it answers the URL to open.
	 */
	public String checkOpenUrl(Context context, View v, String uri) {
		if (uri == null || uri.length() == 0)
			return null;
		int checkLogin = DataConvertUtil.toInt(ParamParser.parse(uri).get("checkLogin"));
		if (checkLogin != 0 && !isLoggedIn()) {
			openLogin(context, uri);
			return null;
		}
		return uri;
	}

	/** Opens act:// (an activity, the query as extras), cmd:// (executeCmdUrl) or a web address. */
	public static void openUrl(Context context, String url) {
		if (url != null && url.startsWith("cmd://")) {
			executeCmdUrl(context, url);
			return;
		}
		url = instance.checkOpenUrl(context, null, url);
		if (url == null)
			return;
		Intent it;
		if (url.startsWith("act://")) {
			it = AppUrlManager.getActivityIntent(context, url);
			if (it == null) {
				showToast("无法打开: " + url);
				return;
			}
		} else {
			it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		if (!(context instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * Runs a cmd:// URL: first the screen's CtActEnvHelper.OnCtViewUrlExecEvent, then the framework's own
	 * commands (return, logout, client).
	 */
	public static void executeCmdUrl(Context context, String url) {
		executeCmdUrl(context, null, url);
	}

	/** executeCmdUrl for a tapped view v (handed to the screen's listener). */
	public static void executeCmdUrl(Context context, View v, String url) {
		url = instance.checkOpenUrl(context, v, url);
		if (url == null)
			return;
		if (context instanceof Activity && CtActEnvHelper.execUrl((Activity) context, v, url))
			return;
		Map<String, Object> p = ParamParser.parse(url);
		if (url.startsWith("cmd://return/")) {
			if (context instanceof Activity)
				((Activity) context).finish();
		} else if (url.startsWith("cmd://logout/")) {
			instance.resetUser();
			Object main = instance.getConfigValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL");
			if (main != null)
				openUrl(context, main.toString());
		} else if (url.startsWith("cmd://client/")) {
			instance.handleClientCall(context, DataConvertUtil.toNonNullString(p.get("clientData")),
					DataConvertUtil.toStrOrNull(p.get("paramStr")), DataConvertUtil.toStrOrNull(p.get("callBackId")));
		}
	}

	/** A command of the client (cmd://client/?clientData=...&paramStr=...); answers its result. */
	public String handleClientCall(Context context, String clientData, String paramStr, String callBackId) {
		log("client call not handled: " + clientData);
		return "";
	}

	// ====== dialogs and messages ======

	public AlertDialog.Builder newAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	public ProgressDialog newProgressDialog(Context context, String extraParam) {
		ProgressDialog d = new ProgressDialog(context);
		d.setMessage("...");
		return d;
	}

	/** The dialog shown while a loader fetches (CtUrlDataLoader.showProgress). */
	public ProgressDialog newLoadingDialog(Context context) {
		return newProgressDialog(context, null);
	}

	public static AlertDialog.Builder createDialogBuilder(Context context) {
		return instance.newAlertDialogBuilder(context);
	}

	public static void showDialog(Dialog dialog) {
		dialog.show();
	}

	public static void showMessageDialog(Context context, String msg) {
		showMessageDialog(context, "提示", msg);
	}

	public static void showMessageDialog(Context context, String title, String msg) {
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		showDialog(createDialogBuilder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).create());
	}

	public static void showToast(String msg) {
		showToast(instance, msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
