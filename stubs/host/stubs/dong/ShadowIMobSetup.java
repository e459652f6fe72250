package stubs.dong;

import com.melsatra.jnisdk.IMobSetup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the platform client's setup object (IMobSetup's natives): the settings of the
 * device its view plays (realtimePlayWithChannelId takes the device id as the channel). The device
 * stand-in keeps each setting and answers through the IMobSetup's sink methods; without a device
 * in play every call answers onSetupError(ERR_NO_DEVICE).
 */
@Implements(value = IMobSetup.class, isInAndroidSdk = false)
public class ShadowIMobSetup {
	@RealObject
	private IMobSetup real;

	private static DongPlatform p() {
		return DongPlatform.get();
	}

	private static DongPlatform.Setup setup(int handle) {
		return p().setup(handle);
	}

	private static DongPlatform.Device device(int handle) {
		DongPlatform.Setup st = setup(handle);
		return st == null ? null : p().deviceOf(st);
	}

	@Implementation
	protected int nativeCreateSetup(int viewHandle) {
		return p().createSetup(real, viewHandle);
	}

	@Implementation
	protected int nativeDestroySetup(int handle) {
		return p().destroySetup(handle);
	}

	@Implementation
	protected int nativeRealtimePlayWithChannelId(int handle, int deviceId, int streamType) {
		DongPlatform.Setup st = setup(handle);
		return st == null ? DongPlatform.ERR_HANDLE : p().play(st.view, deviceId);
	}

	@Implementation
	protected int nativeStop(int handle, int type) {
		DongPlatform.Setup st = setup(handle);
		return st == null ? DongPlatform.ERR_HANDLE : p().stop(st);
	}

	@Implementation
	protected int nativeGetQuality(int handle, int channelId) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			real.onGetQuality(real, channelId, d.quality);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSetQuality(int handle, int channelId, int quality) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.quality = quality;
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetBCHS(int handle) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			real.onGetBCHS(real, d.bchs[0], d.bchs[1], d.bchs[2], d.bchs[3]);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSetBCHS(int handle, int brightness, int contrast, int hue, int saturation) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.bchs = new int[] {brightness, contrast, hue, saturation};
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetAudioQuality(int handle) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			real.onGetAudioQuality(real, d.audioQuality[0], d.audioQuality[1]);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSetAudioQuality(int handle, short mouthInput, short headPhoneOutput) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.audioQuality = new short[] {mouthInput, headPhoneOutput};
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSystemCommand(int handle, short command, int value) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.lastCommand = command;
			d.lastCommandParam = value;
		}
		return DongPlatform.OK;
	}

	/** The old password (the device's) and the new one, as DongSDKProxy.requestSetPassword passes them. */
	@Implementation
	protected int nativeSetPassword(int handle, String oldPassword, String newPassword) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			if (d.password.equals(oldPassword) && newPassword != null && !newPassword.isEmpty()) {
				d.password = newPassword;
			} else {
				real.onSetupError(real, DongPlatform.ERR_PASSWORD);
			}
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSetDeviceName(int handle, String deviceName) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.name = deviceName;
		}
		return DongPlatform.OK;
	}

	/** Opens the device's door output; answers onOpenDo. */
	@Implementation
	protected int nativeDOControl(int handle, int type) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.lastDoOutput = type;
			d.doorOpens++;
			real.onOpenDo(real, DongPlatform.OK);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetDayInfo(int handle) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			real.onGetDayInfo(real, p().days(d));
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetHourInfo(int handle, int day) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			setup(handle).day = day;
			real.onGetHourInfo(real, day, p().hours(d, day));
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetMinuteInfo(int handle, int day, int hour) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			DongPlatform.Setup st = setup(handle);
			st.day = day;
			st.hour = hour;
			real.onGetMinuteInfo(real, day, hour, p().minutes(d, day, hour));
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativePlaybackPlay(int handle, int minute) {
		DongPlatform.Setup st = setup(handle);
		return st == null ? DongPlatform.ERR_HANDLE : p().playback(st, minute);
	}

	@Implementation
	protected int nativePause(int handle) {
		DongPlatform.Setup st = setup(handle);
		if (st == null) {
			return DongPlatform.ERR_HANDLE;
		}
		st.view.paused = true;
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeResume(int handle) {
		DongPlatform.Setup st = setup(handle);
		if (st == null) {
			return DongPlatform.ERR_HANDLE;
		}
		st.view.paused = false;
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSeek(int handle, int second) {
		DongPlatform.Setup st = setup(handle);
		if (st == null) {
			return DongPlatform.ERR_HANDLE;
		}
		st.view.seek = second;
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativePlayMotion(int handle, int mode) {
		DongPlatform.Setup st = setup(handle);
		if (st == null) {
			return DongPlatform.ERR_HANDLE;
		}
		st.view.motion = mode;
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativePlaySpeed(int handle, byte speed) {
		DongPlatform.Setup st = setup(handle);
		if (st == null) {
			return DongPlatform.ERR_HANDLE;
		}
		st.view.speed = speed;
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetWifiList(int handle) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			real.onWifiList(real, p().wifiList(d));
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSetPlatformWifi(int handle, String ssid, String password, String auth, String encryption) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			boolean seen = d.wifiSeen.contains(ssid);
			if (seen) {
				d.wifi = ssid;
			}
			real.onSetPlatformWifi(real, seen ? DongPlatform.OK : DongPlatform.ERR_PARAM);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeForgetPlatformWifi(int handle, String ssid, String auth, String encryption) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			boolean current = ssid != null && ssid.equals(d.wifi);
			if (current) {
				d.wifi = null;
			}
			real.onForgetPlatformWifi(real, current ? DongPlatform.OK : DongPlatform.ERR_PARAM);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSetDeviceAP(int handle, String name, String password) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.apSSID = name;
			real.onSetAP(real, DongPlatform.OK);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetDeviceInfo(int handle) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			real.onDeviceInfo(real, d.toInfo());
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeGetRegisterInfo(int handle) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			real.onGetRegisterInfo(real, d.registerInfo);
		}
		return DongPlatform.OK;
	}

	@Implementation
	protected int nativeSetRegisterInfo(int handle, String register) {
		DongPlatform.Device d = device(handle);
		if (d != null) {
			d.registerInfo = register;
			real.onSetRegisterInfo(real, DongPlatform.OK);
		}
		return DongPlatform.OK;
	}
}
