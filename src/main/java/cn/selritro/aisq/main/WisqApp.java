/*
 * Application class that customises the shared UserApp base: it sets server URLs, config values,
 * login and register screens, dialog factories, gating of URLs that need a community, and default
 * user parameters. Once user data loads it rebuilds the local caches and role state, records the
 * refresh time and notifies dataListener. It then binds XG push, starts DongSDK push and logs in
 * to the Dong account, while onResetUser clears the same caches. The inner DongAccountCallback
 * handles the SDK's account events: it stores user info, requests devices, remembers the first
 * device id, retries account init on error and opens the video screen on a call.
 */
package cn.selritro.aisq.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melsatra.configuration.DongConfiguration;
import com.melsatra.dongsdk.AbstractDongCallbackProxy;
import com.melsatra.dongsdk.DeviceInfo;
import com.melsatra.dongsdk.DongSDK;
import com.melsatra.dongsdk.DongSDKProxy;
import com.melsatra.jnisdk.InfoPush;
import com.melsatra.jnisdk.InfoUser;
import com.melsatra.push.DongPushMsgManager;
import com.gViewerX.util.LogUtils;
import com.lorrazo.account.LoginActivity;
import com.lorrazo.account.RegisterActivity;
import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.ParamParser;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.common.welcome.WelcomeConfig;
import com.lorrazo.sq_account.WisqLoginActivity;
import com.lorrazo.sq_account.WisqRegisterActivity;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_common.core.LocalCache;
import com.lorrazo.sq_common.core.RoleState;
import com.lorrazo.sq_common.core.UserDataManager;
import com.smarthome.yun.GViewerXApplication;
import com.smarthome.yun.activity.VideoViewActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import cn.selritro.wygl.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class WisqApp extends UserApp {

	//====== 数据加载监听器，用于加载数据的后续处理 ======
	public static CtDataLoader.OnCtDataEvent dataListener = null;

	@Override
	protected void loadLibLoaders() {
		try {
			// Instantiates every class under the lib_loader package that is assignable to
			// AppLibLoader, through its no-arg constructor; because the catch is outside the loop,
			// one failure skips all classes after it.
			Class<?> [] m_libClazs = ClassScanner.findClasses(this, "com.lorrazo.ba.lib_loader.", AppLibLoader.class);
			for (Class<?> c:m_libClazs) {
				log("ba_lib_loader: "+c.getName());
				AppLibLoader m_libLdr = (AppLibLoader) c.newInstance();
				libLoaders.add(m_libLdr);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getFullKey() {
		return getInstance().getKeyPrefix()+getInstance().getKeySuffix();
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate() so that base initialisation sees mode 8.
		WelcomeConfig.mode = 8;
		super.onCreate();
		DongSDK.initDongSDK(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// be loaded.
		MultiDex.install(this);
	}

	@Override
	public void onUserDataLoaded(boolean reLoadSrv) {
		super.onUserDataLoaded(reLoadSrv);
		// Each cache is cleared before it is loaded, so data from a previous user or session is
		// not reused.
		LocalCache.clear(this, LocalCache.USER_DATA);
		LocalCache.clear(this, LocalCache.ORG_DATA);
		LocalCache.clear(this, LocalCache.APP_DATA);
		LocalCache.load(this, LocalCache.USER_DATA);
		LocalCache.load(this, LocalCache.ORG_DATA);
		LocalCache.load(this, LocalCache.APP_DATA);
		// Roles refresh only when both the quarter id and the community id are known.
		if (CommunityInfo.getQid()!=null && CommunityInfo.getSqid()!=null) {
			RoleState.getInstance().refresh(CommunityInfo.getQid(), CommunityInfo.getSqid(), this, true);
		}
		//记录刷新时间
		UserApp.getInstance().saveSetting("REFRESH_TIME_MILLIS", ""+System.currentTimeMillis());
		// Listeners are told only about server reloads, not about loads from local data.
		if (dataListener!=null && reLoadSrv){
			dataListener.onDataLoaded(null);
		}

		// Blanks the isNewUser flag; commit() writes synchronously before push setup starts.
		SharedPreferences pref= UserApp.getInstance().getBaseContext().getSharedPreferences("newUser", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("isNewUser", "");
		edit.commit();
		initXGPush();
		DongSDK.initializePush(this, DongPushMsgManager.PUSH_TYPE_GETUI);
		// The Dong account is initialised once, but login runs every time user data loads.
		if(!DongSDKProxy.initCompleteDongAccount()){
			DongSDKProxy.initDongAccount(accountCallback);
		}
		DongSDKProxy.login(UserApp.getInstance().getAccountName(), "DONG_ACCOUNT_PASSWORD");
	}

	@Override
	public void onResetUser() {
		super.onResetUser();
		// Mirrors the cache clearing in onUserDataLoaded, and also drops role and user-data state.
		LocalCache.clear(this, LocalCache.USER_DATA);
		LocalCache.clear(this, LocalCache.ORG_DATA);
		LocalCache.clear(this, LocalCache.APP_DATA);
		RoleState.getInstance().clearRoles();
		RoleState.getInstance().clearCache();
		UserDataManager.getInstance().clear();
	}
	
	@Override
	public void initAppSettings() {
		super.initAppSettings();
		loginPath = "ct/ctlogin.nx?isWM=1&isPost=1";
		// Distinct request codes let activity results for login and account change be told apart.
		UserApp.loginRequestCode = 11301;
		UserApp.changeAccountRequestCode = 11311;

		LoginActivity.loginClass = WisqLoginActivity.class;
		setConfigValue("APP_SETTINGS.MAIN_ACT_URL", "act://cn.selritro.aisq.main.MainActivity/");
		// checkLogin=6 makes this the main entry that requires a login, unlike MAIN_ACT_URL.
		setConfigValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL", "act://cn.selritro.aisq.main.MainActivity/?checkLogin=6");
		setConfigValue("APP_SETTINGS.MY_MESSAGES.CVID", "10105");

		WelcomeConfig.enabled = false;
		RegisterActivity.registerClass = WisqRegisterActivity.class;
		setConfigValue("ISBUSINESS", "1");
	}
	
	@Override
	protected void initServerUrls() {
		// Both fields are set before super.initServerUrls() so the base reads these values;
		// serverUrlList holds newline-separated candidates.
		mainServerUrl = "http://portal.example:82/ba_life/";
		serverUrlList = "http://portal.example\n203.0.113.10/ba_app\n203.0.113.11:8383/ba_app\n192.0.0.16:10080/ba_app";
		super.initServerUrls();
	}
	
	@Override
	protected void initAppConfig() {
		super.initAppConfig();
		// Clearing after super discards any entries the base added, leaving only those put below.
		appParams.clear();
		// The register and unregister URLs differ only in t=1 versus t=2, and keep ${USERID} and
		// ${PUSHID} as literal tokens.
		setConfigValue("APP_CONFIG.NETTED_JPUSH_REGTK_URL", this.getServerRoot()+"/wx_access_token.nx?t=1&intfver=2&clientType=0&userId=${USERID}&deviceId=${PUSHID}&appType="+getResources().getString(R.string.app_type));
		setConfigValue("APP_CONFIG.NETTED_JPUSH_UNREGTK_URL", this.getServerRoot()+"/wx_access_token.nx?t=2&intfver=2&clientType=0&userId=${USERID}&deviceId=${PUSHID}&appType="+getResources().getString(R.string.app_type));
		//定位有关的信息
		SharedPreferences sp = getSharedPreferences("CITY_INFO", Activity.MODE_PRIVATE);
		// City values come from the CITY_INFO preferences and fall back to Beijing defaults when
		// unset.
		appParams.put("CUR_CITYNAME", sp.getString("cur_city","北京"));
		appParams.put("CUR_CITYCODE", sp.getString("cur_code","1101"));
		appParams.put("CUR_SHORTNAME", sp.getString("cur_shortname","京"));
		appParams.put("CUR_PROVICENAME", sp.getString("cur_provicename","北京"));
		appParams.put("CUR_PROVICECODE", sp.getString("cur_provicecode","Beijing"));
		appParams.put("CUR_CITYGEOINFO", sp.getString("cur_cityGeoInfo","116397308,39916820,12"));
		appParams.put("CUR_LOCATIONCITY", getSetting("CUR_LOCATIONCITY", ""));
		appParams.put("LAST_MAPVIEWINFO", "");

		// 演示模式
		appParams.put("DEMO_MODE", getSetting("DEMO_MODE", "0"));

		// 当前APP版本
		appParams.put("APP_VER", getAppVersion());
		
		try {

			// Sharing credentials are decrypted at startup; if decryption throws, the error is
			// logged and none of the four share settings below are set.
			String la = CryptoUtil.decryptHex("72645019DE09BB4FCAAB0B39FC918D47A7B69310E2DE42FF794C41103B9FCD38B518CFAAF05191269E84370F8455A7D4C6246724106E49425273449350467657");
			String lb = CryptoUtil.decryptHex("5294A01927D4790D3458A04FF152D5CE436B61104A83A03836B58DB1C4A3CE2326C3453410366F395253410586386643");
			setConfigValue("APP_SETTINGS.SHARE_SECRET_WEIXIN", la);
			setConfigValue("APP_SETTINGS.SHARE_ID_WEIXIN", "WEIXIN_APP_ID_PLACEHOLDER");
			
			setConfigValue("APP_SETTINGS.SHARE_KEY_QQ", lb);
			setConfigValue("APP_SETTINGS.SHARE_ID_QQ", "QQ_APP_ID_PLACEHOLDER");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public android.app.AlertDialog.Builder newAlertDialogBuilder(Context context) {
		// Every dialog built through the app gets the custom builder and the themed alert style.
		return new com.lorrazo.alert.CtAlertDialog.Builder(context, R.style.MyAppTheme_AlertDialog);
	}
	
	@Override
	public ProgressDialog newProgressDialog(Context context, String extraParam) {
		// Both dialog factories need an Activity context and throw CtRuntimeException for null or
		// any other Context.
		if (context==null || !(context instanceof android.app.Activity)) {
			throw new CtRuntimeException("创建进度条的context必须是一个Activity");
		}
		ProgressDialog cpd = new ProgressDialog(context, R.style.MyAppTheme_TransparentDialog);
		cpd.setMessage("正在加载...");
		// Download-progress dialogs, marked by [FOR:AUTO_UPDATE_DOWNLOAD], show counts as kB.
		if (extraParam!=null && extraParam.contains("[FOR:AUTO_UPDATE_DOWNLOAD]")){
			cpd.setProgressNumberFormat("%1d/%2d kB");
		}
		return cpd;
	}
	
	@Override
	public ProgressDialog newLoadingDialog(Context context) {
		if (context==null || !(context instanceof android.app.Activity)) {
			throw new CtRuntimeException("创建进度条的context必须是一个Activity");
		}
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog,null);
		final TextView loadingTv = (TextView) dialogView.findViewById(R.id.message);
		// The subclass copies messages into the custom layout's TextView and records the progress
		// style on the view tag, so onShow can choose a layout.
		final ProgressDialog cpd = new ProgressDialog(context,R.style.MyAppTheme_TransparentDialog) {
			@Override
			public void setMessage(CharSequence message) {
				super.setMessage(message);
				loadingTv.setText(message);
			}

			@Override
			public void setProgressStyle(int style) {
				super.setProgressStyle(style);
				dialogView.setTag(style);
			}
		};
		cpd.setMessage("正在加载");
		cpd.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The custom layout replaces the content unless the style is STYLE_HORIZONTAL,
				// which keeps the standard progress bar.
				if(dialogView.getTag()==null || !(dialogView.getTag() instanceof Integer) || (Integer) dialogView.getTag() != ProgressDialog.STYLE_HORIZONTAL) {
					cpd.setContentView(dialogView);
				}
			}
		});

		return cpd;
	}
	
	@Override
	public String checkOpenUrl(Context context, View v, String uri) {
		String rc = super.checkOpenUrl(context, v, uri);
		if (rc!=null && rc.length()>0) {
			//分析是否需要选择社区信息
			Map<String, Object> m = ParamParser.parse(rc);
			// When the target has checkChooseOrg=1 and no community is selected, the user is asked
			// to choose one and null is returned so the URL is not opened.
			if (m!=null && "1".equals(DataConvertUtil.toNonNullString(m.get("checkChooseOrg"))) && CommunityInfo.getSelectedOrg()==null) {
				String msg = DataConvertUtil.toNonNullString(m.get("alertChooseOrgMsg"));
				// The target may supply its own prompt in alertChooseOrgMsg; if it is empty the
				// default text is used.
				if (msg==null || msg.length()==0)
					msg = "该功能需要选择社区后才能使用，请先选择社区";
				UserApp.createDialogBuilder(context).setTitle("提示").setMessage(msg).
						setPositiveButton("选社区", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							openUrl(context, "act://choose_community/");
						}
					}).setNegativeButton("取消", null).create().show();
				rc = null;
			}
		}
		return rc;
	}

	@Override
	public void initUserParams() {
		super.initUserParams();
		// Defaults for user fields, so the keys exist before real user data fills them.
		userParams.put("USERID", 10001);
		userParams.put("SIGNATURE", "");
		userParams.put("WISQTOKEN", "");
		userParams.put("WISQOPENID", "");
		userParams.put("ROLETYPE", "");
		userParams.put("ASQUNIONID", "");
		userParams.put("可创建优惠券", "");
		userParams.put("BLUETOOTH_KEY", "");
		userParams.put("用户积分", 0);
		userParams.put("新优惠券数", 0);
		userParams.put("礼包链接", null);
		userParams.put("ASQUNIONID", "");
		userParams.put("VIDEOMAXDURATION", 0);//视频最大时长
		userParams.put("USERIDHJJK", 0);
		userParams.put("JRID", 10001);
		userParams.put("LOGINJRID", 10001);
		userParams.put("USERSEX", "0");
		userParams.put("HEALTH", "");

		userParams.put("LOGIN_TOKEN", "");
		userParams.put("USERIDCARDNO", "");
		userParams.put("USERIDQMLD", 0);
		userParams.put("GXQM", "");
	}
	
	@Override
	public void onCheckLogin(int type, String editpassword, Map<String, Object> runParams) {
		super.onCheckLogin(type, editpassword, runParams);
	}

	private void initXGPush() {
		// 小米推送厂商通道初始化
		XGPushConfig.setMiPushAppId(getApplicationContext(), "MIPUSH_APP_ID_PLACEHOLDER");
		XGPushConfig.setMiPushAppKey(getApplicationContext(), "MIPUSH_APP_KEY_PLACEHOLDER");
		// Turns on the vendor push channels after setting the Mi credentials.
		XGPushConfig.enableOtherPush(getApplicationContext(), true);
		// 华为设备推送通道启用调试模式
		XGPushConfig.setHuaweiDebug(true);

		// Binds push to the account name; the callback only logs success or failure.
		XGPushManager.bindAccount(this,  UserApp.getInstance().getAccountName(),new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				android.util.Log.d("TPush", "注册成功，设备token为：" + data);
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				android.util.Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
	}



	/**
	 * One callback instance is shared by init and by the retry in onUserError.
	 */
	private DongAccountCallback accountCallback = new DongAccountCallback();
	private class DongAccountCallback extends AbstractDongCallbackProxy.DongAccountCallbackImp {
		@Override
		public int onAuthenticate(InfoUser tInfo) {
			// Stores the authenticated user globally, then requests push registration and the
			// device list.
			DongConfiguration.mUserInfo = tInfo;
			LogUtils.i("LoginActivity.clazz--->>>onAuthenticate........tInfo:" + tInfo);
			DongSDKProxy.requestSetPushInfo(InfoPush.PUSHTYPE_FORCE_ADD);
			DongSDKProxy.requestGetDeviceListFromPlatform();//获取设备列表
			return 0;
		}

		@Override
		public int onNewListInfo() {
			// the intercom device whose tunnel reaches the home gateway (ElecControlActivity)
			ArrayList<DeviceInfo> list = DongSDKProxy.requestGetDeviceListFromCache();
			// Only the first device's id is kept; an empty list leaves the previous id in place.
			if (list.size() > 0) {
				GViewerXApplication.wx82_devid = list.get(0).dwDeviceID;
			}
			return 0;
		}

		@Override
		public int onUserError(int nErrNo) {
			LogUtils.i("LoginActivity.clazz--->>>onUserError........nErrNo:" + nErrNo);
			// On any user error the account is initialised again with the same callback.
			DongSDKProxy.initDongAccount(accountCallback);
			return 0;
		}

		@Override
		public int onCall(ArrayList<DeviceInfo> list) {
			LogUtils.i("ListActivity.clazz--->>>onCall........list.size():" + list.size());
			if (list.size() > 0 ){
				DongConfiguration.mDeviceInfo = list.get(0);
				// NEW_TASK is needed because the activity is started from the Application context,
				// not from an Activity.
				startActivity(new Intent(getApplicationContext(), VideoViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			return 0;
		}
	}


	@Override
	public String handleClientCall(Context context, String clientData, String paramStr, String callBackId) {
		// APK installs get a content URI from FileProvider with read permission granted, then
		// return "[CANCELED]"; all other calls go to the base class.
		if ("AUTO_UPDATE_APK_INSTALL".equals(clientData)){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 安装程序需要读取FileProvider提供的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			String authority = "com.lorrazo.sq_common.fileProvider";
			// getUriForFile throws IllegalArgumentException unless this authority and the file's
			// directory are configured for the provider.
			Uri fileUri = FileProvider.getUriForFile(UserApp.getInstance().getBaseContext(), authority, new File(paramStr));
			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
			UserApp.getInstance().startActivity(intent);
		} else {
			return super.handleClientCall(context, clientData, paramStr, callBackId);
		}

		return "[CANCELED]";
	}
}
