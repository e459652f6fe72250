/*
 * Shows a panel of buttons that each send one request to a single device through the SDK tunnel,
 * and logs whatever comes back. onCreate binds every button to this activity as its click listener
 * and records whether the application holds a non-zero device id. onClick builds a request with a
 * packer method on the shared YunElecSdk instance, logs it as hex and sends it with
 * DongSDKProxy.requestSdkTunnel. Replies reach onSdkTunnel in the account callback, which logs
 * them and hands the raw bytes to yun.parseTunnelData. The alarm, ehome and gateway callbacks set
 * on that same yun instance in onResume only log their arguments and return 0. onResume and
 * onPause must stay paired so the account callback is registered exactly while the activity is in
 * the foreground.
 */
package com.smarthome.yun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.dongsdk.AbstractDongCallbackProxy;
import com.melsatra.dongsdk.DongSDKProxy;
import com.melsatra.jnisdk.InfoUser;
import com.gViewerX.util.LogUtils;
import com.isq.view1.R;
import com.smarthome.yun.GViewerXApplication;
import com.smarthome.yunctrl.sdk.YunCallbacks;
import com.smarthome.yunctrl.sdk.YunElecSdk;
import com.smarthome.yunctrl.sdk.entity.YunElecDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunElecDevState;
import com.smarthome.yunctrl.sdk.entity.YunEnvirDevInfo;
import com.smarthome.yunctrl.sdk.entity.YunEnvirDevState;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevData;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevNo;
import com.smarthome.yunctrl.sdk.entity.YunIntercomDevUse;

import java.util.ArrayList;

public class ElecControlActivity extends Activity implements OnClickListener{

	private LinearLayout mBack;
	private TextView mConfigSet,mConfigGet,mEhomeOpen,mEhomeClose,mSceneOpen,mStateMode,mEnvirState;
	private TextView mEnvirDev,mStateGet,mIndoorBind,mIndoorInfo,mAlarmCtrl,mAlarmState;
	private TextView mElevatorActive,mElevatorPassive,mIntercomList,mIntercomMonitor,mIntercomVideoSet;
	private TextView mIntercomVideoGet,mIntercomEnableSet,mIntercomEnableInfo,mIntercomCallinInfo;
	/**
	 * Fixed once in onCreate; when false, every button except back falls through its case without
	 * building or sending anything.
	 */
	private boolean isWx82=false;
	/**
	 * One instance both packs outgoing requests and parses incoming tunnel data, and it carries
	 * the callbacks set in onResume, so it must not be replaced while the activity is live.
	 */
	private YunElecSdk yun=new YunElecSdk();
	/**
	 * Created once so that the very same object passed to register in onResume is the one passed
	 * to unregister in onPause.
	 */
	private ElecControlActivityDongAccountCallbackImp mAccountCallBackImpl = new ElecControlActivityDongAccountCallbackImp();
	private ElecControlActivityAlarmCallbackImp mAlarmCallBackImpl = new ElecControlActivityAlarmCallbackImp();
	private ElecControlActivityEhomeCallbackImp mEhomeCallBackImpl = new ElecControlActivityEhomeCallbackImp();	
	private ElecControlActivityGatewayCallbackImp mGatewayCallBackImpl = new ElecControlActivityGatewayCallbackImp();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elec_control);
		mBack=(LinearLayout)findViewById(R.id.bt_back);
		mConfigSet=(TextView)findViewById(R.id.bt_elec_config_set);
		mConfigGet=(TextView)findViewById(R.id.bt_elec_config_get);
		mEhomeOpen=(TextView)findViewById(R.id.bt_elec_ehome_open);
		mEhomeClose=(TextView)findViewById(R.id.bt_elec_ehome_close);
		mSceneOpen=(TextView)findViewById(R.id.bt_elec_scene_open);
		mStateMode=(TextView)findViewById(R.id.bt_elec_state_mode);
		mStateGet=(TextView)findViewById(R.id.bt_elec_state_get);
		mEnvirDev=(TextView)findViewById(R.id.bt_elec_envirdev_get);
		mEnvirState=(TextView)findViewById(R.id.bt_elec_envirstate_get);
		mIndoorBind=(TextView)findViewById(R.id.bt_elec_indoor_bind);
		mIndoorInfo=(TextView)findViewById(R.id.bt_elec_indoor_info);
		mAlarmCtrl=(TextView)findViewById(R.id.bt_elec_alarm_ctrl);
		mAlarmState=(TextView)findViewById(R.id.bt_elec_alarm_state);
		mElevatorActive=(TextView)findViewById(R.id.bt_elec_elevator_active);
		mElevatorPassive=(TextView)findViewById(R.id.bt_elec_elevator_passive);
		mIntercomList=(TextView)findViewById(R.id.bt_elec_intercom_list);
		mIntercomMonitor=(TextView)findViewById(R.id.bt_elec_intercom_monitor);
		mIntercomVideoSet=(TextView)findViewById(R.id.bt_elec_intercom_video_set);
		mIntercomVideoGet=(TextView)findViewById(R.id.bt_elec_intercom_video_get);
		mIntercomEnableSet=(TextView)findViewById(R.id.bt_elec_intercom_enable_set);
		mIntercomEnableInfo=(TextView)findViewById(R.id.bt_elec_intercom_enable_info);
		mIntercomCallinInfo=(TextView)findViewById(R.id.bt_elec_intercom_callin_info);
		
		mBack.setOnClickListener(this);
		mConfigSet.setOnClickListener(this);
		mConfigGet.setOnClickListener(this);
		mEhomeOpen.setOnClickListener(this);
		mEhomeClose.setOnClickListener(this);
		mSceneOpen.setOnClickListener(this);
		mStateMode.setOnClickListener(this);
		mStateGet.setOnClickListener(this);
		mEnvirDev.setOnClickListener(this);
		mEnvirState.setOnClickListener(this);
		mIndoorBind.setOnClickListener(this);
		mIndoorInfo.setOnClickListener(this);
		mAlarmCtrl.setOnClickListener(this);
		mAlarmState.setOnClickListener(this);
		mElevatorActive.setOnClickListener(this);
		mElevatorPassive.setOnClickListener(this);
		mIntercomList.setOnClickListener(this);
		mIntercomMonitor.setOnClickListener(this);
		mIntercomVideoSet.setOnClickListener(this);
		mIntercomVideoGet.setOnClickListener(this);
		mIntercomEnableSet.setOnClickListener(this);
		mIntercomEnableInfo.setOnClickListener(this);
		mIntercomCallinInfo.setOnClickListener(this);
		
		// A device id of 0 is treated as "no device"; the id itself is read again from
		// GViewerXApplication on every click, but this flag is not recomputed if the id changes
		// later.
		if(GViewerXApplication.wx82_devid!=0){
			isWx82=true;
		}

	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Picks the LAN or the regular account channel, and onPause repeats the same query, so the
		// callback is removed from the channel it was added to as long as the query's answer
		// hasn't changed between the two calls.
		boolean isLan = DongSDKProxy.initCompleteDongAccountLan();
		if (isLan)
			DongSDKProxy.registerAccountLanCallback(mAccountCallBackImpl);
		else
			DongSDKProxy.registerAccountCallback(mAccountCallBackImpl);
		
		// These setters run on every resume, so the three callback objects created with the
		// activity are attached again each time it returns to the foreground.
		yun.setAlarmCallback(mAlarmCallBackImpl);
		yun.setEhomeCallback(mEhomeCallBackImpl);
		yun.setGatewayCallback(mGatewayCallBackImpl);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering here keeps tunnel replies from reaching this activity while it is paused;
		// only the account callback is detached, and the three callbacks on yun stay set.
		boolean isLan = DongSDKProxy.initCompleteDongAccountLan();
		if (isLan)
			DongSDKProxy.unRegisterAccountLanCallback(mAccountCallBackImpl);
		else
			DongSDKProxy.unRegisterAccountCallback(mAccountCallBackImpl);
	}
	
	@Override
	public void onClick(View view) {
		// Every request case follows the same steps: check isWx82, pack with yun, log the bytes as
		// hex, then send them to GViewerXApplication.wx82_devid through the tunnel.
		switch (view.getId()) {
		case R.id.bt_back:
			ElecControlActivity.this.finish();
			break;
		case R.id.bt_elec_config_set:
			if(isWx82){
				// The list holds exactly one YunElecDevInfo entry filled with fixed field values.
				ArrayList<YunElecDevInfo> list=new ArrayList<YunElecDevInfo>();
				YunElecDevInfo model=new YunElecDevInfo();
				model.setJdType((byte)0x00);
				model.setIndex((byte)1);
				model.setIsUsed((byte)1);
				model.setIsTune((byte)1);
				model.setAddr((byte)10);
				model.setReserver1((byte)0);
				model.setReserver2((short)2);
				// getBytes() with no charset uses the platform default, which is UTF-8 on Android,
				// so the stored name is the UTF-8 encoding of this text.
				model.setName("测试灯光".getBytes());
				list.add(model);
				byte[] result=yun.packElecConfigSet(0, 0, 0, 1, list);
				// Logging the packed frame before sending lets it be matched against the reply
				// that onSdkTunnel logs in the same hex format.
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_config_set", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_config_get:
			if(isWx82){
				// Only the packer and its arguments differ from the case above; the log-then-send
				// steps are identical.
				byte[] result=yun.packElecConfigGet(0,1,32);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_config_get", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_ehome_open:
			if(isWx82){
				byte[] result=yun.packEhomeOpen(0, 1, 100);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_ehome_open", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_ehome_close:
			if(isWx82){
				byte[] result=yun.packEhomeClose(0, 1, 255);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_ehome_close", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_scene_open:
			if(isWx82){
				byte[] result=yun.packSceneOpen(1, 1);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_scene_open", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_state_mode:
			if(isWx82){
				// This packer and the other argument-less ones below send requests that carry no
				// caller-supplied values.
				byte[] result=yun.packStateMode();
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_state_mode", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_envirdev_get:
			if(isWx82){
				// packEnvirDevGet and packEnvirStateGet receive identical arguments, so the two
				// buttons differ only in which packer builds the frame.
				byte[] result=yun.packEnvirDevGet("123456",11,255);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_envirdev_get", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_envirstate_get:
			if(isWx82){
				byte[] result=yun.packEnvirStateGet("123456",11,255);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_envirstate_get", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_state_get:
			if(isWx82){
				byte[] result=yun.packStateGet(2,1);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_state_get", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_indoor_bind:
			if(isWx82){
				// The packer takes an address string and a number as its two arguments; both are
				// fixed here rather than read from any input.
				byte[] result=yun.packIndoorBind("192.168.0.98",595864);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_indoor_bind", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_indoor_info:
			if(isWx82){
				byte[] result=yun.packIndoorInfo();
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_indoor_info", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_alarm_ctrl:
			if(isWx82){
				byte[] result=yun.packAlarmCtrl();
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_alarm_ctrl", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_alarm_state:
			if(isWx82){
				byte[] result=yun.packAlarmState();
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_alarm_state", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_elevator_active:
			if(isWx82){
				// The active and passive elevator buttons pass the same string and differ only in
				// the second argument, 0 here and 1 in the next case.
				byte[] result=yun.packElevatorCall("010101010",0);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_elevator_active", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_elevator_passive:
			if(isWx82){
				byte[] result=yun.packElevatorCall("010101010",1);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_elevator_passive", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_intercom_list:
			if(isWx82){
				// The same value 48 is passed here, to packIntercomMonitor below, and as the
				// device type in the enable-set case.
				byte[] result=yun.packIntercomList(48);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_intercom_list", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_intercom_monitor:
			if(isWx82){
				byte[] result=yun.packIntercomMonitor(48, 0);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_intercom_monitor", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_intercom_video_set:
			if(isWx82){
				byte[] result=yun.packVideoQualitySet(2);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_intercom_video_set", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_intercom_video_get:
			if(isWx82){
				byte[] result=yun.packVideoQualityGet();
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_intercom_video_get", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_intercom_enable_set:
			if(isWx82){
				ArrayList<YunIntercomDevData> list=new ArrayList<YunIntercomDevData>();
				YunIntercomDevData model=new YunIntercomDevData();
				model.setDevType((byte)48);
				// A single variable drives both setDevCount and the loop bound, so the declared
				// count always equals the number of YunIntercomDevUse entries; with count = 2 the
				// loop adds entries with index 0 and 1.
				byte count=2;
				model.setDevCount(count);
				ArrayList<YunIntercomDevUse> objs=new ArrayList<YunIntercomDevUse>();
				for(int i=0;i<count;i++){
					YunIntercomDevUse obj=new YunIntercomDevUse();
					obj.setType((byte)48);
					obj.setIndex((byte)i);
					obj.setIsUsed((byte)1);
					obj.setResver((byte)0);
					objs.add(obj);
				}
				model.setDevUseList(objs);
				list.add(model);
				// The outer list holds one YunIntercomDevData, whose inner list holds the two
				// entries built above.
				byte[] result=yun.packCallIsUseSet(list);
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_intercom_enable_set", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_intercom_enable_info:
			if(isWx82){
				byte[] result=yun.packCallIsUseGet();
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_intercom_enable_info", ""+bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		case R.id.bt_elec_intercom_callin_info:
			if (isWx82) {
				byte[] result = yun.packCallinInfoGet();
				LogUtils.i("ElecControlActivity.class--->>>bt_elec_intercom_callin_info",
						"" + bytesToHexString(result));
				DongSDKProxy.requestSdkTunnel(GViewerXApplication.wx82_devid, result);
			}
			break;
		}
		
	}
	
	/**
	 * Receives account-level events; only tunnel data is acted on, while the authentication and
	 * user-error hooks do nothing and return 0.
	 */
	private class ElecControlActivityDongAccountCallbackImp extends AbstractDongCallbackProxy.DongAccountCallbackImp
	{
		@Override
		public int onAuthenticate(InfoUser user) {	
			return 0;	
		}
		
		@Override
		public int onUserError(int errCode) {
			return 0;
		}
		
		@Override
		public int onSdkTunnel(int deviceId, byte[] data) {
			LogUtils.i("ElecControlActivity.class--->>>onSdkTunnel", "deviceId="+deviceId+":"+bytesToHexString(data));
			// Hands the raw reply to yun for parsing before the base class sees it.
			yun.parseTunnelData(data);
			// Calling super keeps whatever handling the base DongAccountCallbackImp does for
			// tunnel data, and its return value is passed back unchanged.
			return super.onSdkTunnel(deviceId, data);
		}		
	}
	
	/**
	 * Every handler here and in the two callback classes below only logs its arguments and returns
	 * 0; nothing updates the UI.
	 */
	private class ElecControlActivityAlarmCallbackImp extends YunCallbacks.AlarmCallback{

		@Override
		public int OnAlarmBf(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnAlarmBf", "result="+result);
			
			return 0;
		}

		@Override
		public int OnAlarmJf(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnAlarmJf", "result="+result);
			return 0;
		}

		@Override
		public int OnAlarmCf(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnAlarmCf", "result="+result);
			return 0;
		}

		@Override
		public int OnAlarmState(int result, int state) {
			LogUtils.i("ElecControlActivity.class--->>>OnAlarmState", "result="+result+"  state="+state);
			return 0;
		}
		
	}
	
	private class ElecControlActivityEhomeCallbackImp extends YunCallbacks.EhomeCallback{

		@Override
		public int OnEhomeConfigSet(int result, int res1) {
			// The second argument is logged under the label "type".
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeConfigSet", "result="+result+"  type="+res1);
			return 0;
		}

		@Override
		public int OnEhomeConfigSync(int result, int count, ArrayList<YunElecDevInfo> list) {
			// Only result and count are logged; the YunElecDevInfo list itself is not inspected.
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeConfigSync", "result="+result+"  count="+count);
			return 0;
		}

		@Override
		public int OnEhomeOpen(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeOpen", "result="+result);
			return 0;
		}

		@Override
		public int OnEhomeClose(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeClose", "result="+result);
			return 0;
		}

		@Override
		public int OnEhomeScene(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeScene", "result="+result);
			return 0;
		}

		@Override
		public int OnEhomeMode(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeMode", "result="+result);
			return 0;
		}

		@Override
		public int OnEhomeState(int result, int type, int mode, int count, ArrayList<YunElecDevState> list) {
			// Logs the type, mode and count but not the contents of the YunElecDevState list.
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeState", "result="+result+"    Type="+type+"   eMode="+mode+"   count"+count);
			return 0;
		}

		@Override
		public int OnEhomeElevatorCall(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeElevatorCall", "result="+result);
			return 0;
		}

		@Override
		public int OnEhomeEnvirDev(int result, int count, ArrayList<YunEnvirDevInfo> list) {
			// As in OnEhomeEnvirState below, only the count is logged and the list of entries is
			// ignored.
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeEnvirDev", "result="+result+"   count="+count);
			return 0;
		}

		@Override
		public int OnEhomeEnvirState(int result, int count,	ArrayList<YunEnvirDevState> list) {
			LogUtils.i("ElecControlActivity.class--->>>OnEhomeEnvirState", "result="+result+"   count="+count);
			return 0;
		}
		
	}
	
	private class ElecControlActivityGatewayCallbackImp extends YunCallbacks.GatewayCallback{

		@Override
		public int OnGatewayIndoorBind(int result, int res1) {
			// The second argument is logged under the label "bind".
			LogUtils.i("ElecControlActivity.class--->>>OnGatewayIndoorBind", "result="+result+"   bind="+res1);
			return 0;
		}

		@Override
		public int OnGatewayIndoorInfo(int result, String ip, int code,int bind) {
			// All four values are logged on one line under this method's own name.
			LogUtils.i("ElecControlActivity.class--->>>OnGatewayIndoorInfo",
					"result="+result+"   ip="+ip+"   code="+code+"   bind="+bind);
			return 0;
		}

		@Override
		public int OnGatewayQueryDevNo(int result, int count,ArrayList<YunIntercomDevNo> list) {
			// The YunIntercomDevNo list is not logged, only its reported count.
			LogUtils.i("ElecControlActivity.class--->>>OnGatewayQueryDevNo",
					"result="+result+"  count="+count);
			return 0;
		}

		@Override
		public int OnGatewayDevMonitor(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnGatewayDevMonitor", "result="+result);
			return 0;
		}

		@Override
		public int OnGatewaySetVideoQuality(int result) {
			LogUtils.i("ElecControlActivity.class--->>>OnGatewaySetVideoQuality", "result="+result);
			return 0;
		}

		@Override
		public int OnGatewayGetVideoQuality(int result, int res1) {
			// The second argument is logged under the label "mode".
			LogUtils.i("ElecControlActivity.class--->>>OnGatewayGetVideoQuality", "result="+result+"  mode="+res1);
			return 0;
		}

		@Override
		public int OnGatewaySetCallIsUse(int result) {
			// The log tag reads OnGatewaySetDeviceIsUse rather than the method name, so log
			// searches for this reply need that tag.
			LogUtils.i("ElecControlActivity.class--->>>OnGatewaySetDeviceIsUse", "result="+result);
			return 0;
		}

		@Override
		public int OnGatewayGetCallIsUse(int result, int count,ArrayList<YunIntercomDevData> list) {
			// Logged under the tag OnGatewayGetDeviceIsUse, which does not match the method name.
			LogUtils.i("ElecControlActivity.class--->>>OnGatewayGetDeviceIsUse",
					"result="+result+"  count="+count);
			return 0;
		}

		@Override
		public int OnGatewayGetCallinInfo(int result, int type, String name) {
			// Logs the type and name exactly as received from the parser.
			LogUtils.i("ElecControlActivity.class--->>>OnGatewayGetCallinInfo",
					"result="+result+"  type="+type+"  name="+name);
			return 0;
		}
		
	}
	
	// Formats bytes as upper-case two-digit hex values, each followed by a space
	private String bytesToHexString(byte[] src){   
	    // src must be non-null because its length is read at once; an empty array yields an empty
	    // string.
	    StringBuffer stringBuilder = new StringBuffer(src.length);  
	    for (int i = 0; i < src.length; i++) {
        	// Masking with 0xff turns a negative byte into 0 to 255 before conversion; for example
        	// byte -1 becomes 255, which gives "ff" and then "FF ".
        	String s= Integer.toHexString(src[i]&0xff);
        	// toHexString drops leading zeros, so a single digit gets a "0" prepended; for example
        	// byte 10 gives "a", which becomes "0A ".
        	if(s.length()<2){
	    		stringBuilder.append(0); 
	    	}
        	stringBuilder.append(s.toUpperCase()); 
        	// Every byte, including the last, is followed by a space, so the result ends with a
        	// trailing space.
        	stringBuilder.append(" "); 
		}
	    return stringBuilder.toString();
	}

}
