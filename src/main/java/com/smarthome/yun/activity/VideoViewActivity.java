/*
 * onCreate checks for a device and a completed Dong account, registers the device and setting
 * callbacks, then starts playback on the surface and asks for the live stream of channel 0. The
 * device callback shows video start or failure in the state text, and the setting callback only
 * logs the door reply. Hanging up finishes the activity, and onDestroy then asks the SDK to stop
 * the device.
 */
package com.smarthome.yun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.gViewerX.util.LogUtils;
import com.melsatra.configuration.DongConfiguration;
import com.melsatra.dongsdk.AbstractDongCallbackProxy;
import com.melsatra.dongsdk.DeviceInfo;
import com.melsatra.dongsdk.DongSDKProxy;

import cn.selritro.wygl.R;

/**
 * The intercom's video screen for an incoming call: plays DongConfiguration.mDeviceInfo on its
 * SurfaceView, opens the door on request, and stops the device when it closes.
 */
public class VideoViewActivity extends Activity implements View.OnClickListener {

	private DeviceInfo mDeviceInfo;
	private TextView mState;

	private final AbstractDongCallbackProxy.DongDeviceCallbackImp mDeviceCallback = new AbstractDongCallbackProxy.DongDeviceCallbackImp() {
		@Override
		public int onAuthenticate(int errorCode) {
			LogUtils.i("VideoViewActivity.clazz--->>>onAuthenticate errorCode:" + errorCode);
			return 0;
		}

		@Override
		public int onViewError(int errorCode) {
			LogUtils.i("VideoViewActivity.clazz--->>>onViewError errorCode:" + errorCode);
			mState.setText(R.string.dong_video_failed);
			return 0;
		}

		@Override
		public int onVideoSucc() {
			mState.setText(R.string.dong_video_playing);
			return 0;
		}
	};

	private final AbstractDongCallbackProxy.DongDeviceSettingCallbackImp mSettingCallback = new AbstractDongCallbackProxy.DongDeviceSettingCallbackImp() {
		@Override
		public int onOpenDoor(int errorCode) {
			LogUtils.i("VideoViewActivity.clazz--->>>onOpenDoor errorCode:" + errorCode);
			return 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dong_video_view);
		mDeviceInfo = DongConfiguration.mDeviceInfo;
		mState = (TextView) findViewById(R.id.dong_video_state);
		findViewById(R.id.dong_video_unlock).setOnClickListener(this);
		findViewById(R.id.dong_video_hangup).setOnClickListener(this);
		// Without a device or a completed account there is nothing to play, so the screen closes
		// before any SDK call.
		if (mDeviceInfo == null || !DongSDKProxy.initCompleteDongAccount()) {
			finish();
			return;
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.dong_video_surface);
		// Device callbacks are set before playback starts, and the setting callback, which gets
		// the door replies, is set before the unlock button can be used.
		DongSDKProxy.initDongDevice(mDeviceCallback);
		DongSDKProxy.requestStartPlayDevice(this, surfaceView, mDeviceInfo);
		DongSDKProxy.initDongDeviceSetting(mSettingCallback);
		DongSDKProxy.requestRealtimePlayWithChannelId(mDeviceInfo.dwDeviceID, 0);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.dong_video_unlock) {
			DongSDKProxy.requestUnlock(mDeviceInfo.dwDeviceID);
		} else if (view.getId() == R.id.dong_video_hangup) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when DongConfiguration held no device, since onCreate then started nothing.
		if (mDeviceInfo != null) {
			DongSDKProxy.requestStopDeice();
		}
	}
}
