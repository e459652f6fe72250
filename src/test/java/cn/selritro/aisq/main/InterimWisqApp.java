package cn.selritro.aisq.main;

import android.app.ProgressDialog;
import android.content.Context;

import com.lorrazo.account.LoginActivity;
import com.lorrazo.account.RegisterActivity;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.sq_account.WisqLoginActivity;
import com.lorrazo.sq_account.WisqRegisterActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import cn.selritro.wygl.R;
import stubs.server.StandInServer;

/**
 * Until WisqApp compiles (it needs every part): a UserApp that sets what WisqApp sets for the framework, and
 * counts its after-login and sign-out calls. The tests' stand-in server is set through the server setting.
 */
public class InterimWisqApp extends UserApp {
	private static StandInServer server;
	public int userDataLoaded, resetUser;
	public String clientCall;

	/** The stand-in server (started once), the app pointed at it by ba.server.url before the app starts. */
	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
			System.setProperty(UserApp.SERVER_URL_PROPERTY, server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper until done holds (loads answer on a worker thread). */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	@Override
	protected void loadLibLoaders() {
		try {
			for (Class<?> c : ClassScanner.findClasses(this, "com.lorrazo.ba.lib_loader.", AppLibLoader.class))
				libLoaders.add((AppLibLoader) c.newInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void initAppSettings() {
		super.initAppSettings();
		loginPath = "ct/ctlogin.nx?isWM=1&isPost=1";
		LoginActivity.loginClass = WisqLoginActivity.class;
		RegisterActivity.registerClass = WisqRegisterActivity.class;
		setConfigValue("APP_SETTINGS.MAIN_ACT_URL", "act://cn.selritro.aisq.main.MainActivity/");
		setConfigValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL", "act://cn.selritro.aisq.main.MainActivity/?checkLogin=6");
	}

	@Override
	protected void initServerUrls() {
		mainServerUrl = "http://portal.example:82/ba_life/";
		serverUrlList = "http://portal.example\n203.0.113.10/ba_app";
		super.initServerUrls();
	}

	@Override
	public void initUserParams() {
		super.initUserParams();
		userParams.put("USERID", 10001);
		userParams.put("ROLETYPE", "");
		userParams.put("BLUETOOTH_KEY", "");
	}

	@Override
	public android.app.AlertDialog.Builder newAlertDialogBuilder(Context context) {
		return new com.lorrazo.alert.CtAlertDialog.Builder(context, R.style.MyAppTheme_AlertDialog);
	}

	@Override
	public ProgressDialog newLoadingDialog(Context context) {
		ProgressDialog d = new ProgressDialog(context, R.style.MyAppTheme_TransparentDialog);
		d.setMessage("正在加载");
		return d;
	}

	@Override
	public void onUserDataLoaded(boolean reLoadSrv) {
		super.onUserDataLoaded(reLoadSrv);
		userDataLoaded++;
	}

	@Override
	public String handleClientCall(Context context, String clientData, String paramStr, String callBackId) {
		clientCall = clientData + ":" + paramStr;
		return "[CANCELED]";
	}

	@Override
	public void onResetUser() {
		super.onResetUser();
		resetUser++;
	}
}
