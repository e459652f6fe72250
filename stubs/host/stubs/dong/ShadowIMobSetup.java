package stubs.dong;

import com.melsatra.jnisdk.IMobSetup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.function.Consumer;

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

	/** Runs the call on the device the setup's view plays; none: onSetupError(ERR_NO_DEVICE). */
	private static int onDevice(int handle, Consumer<DongPlatform.Device> call) {
		DongPlatform.Setup st = setup(handle);
		DongPlatform.Device d = st == null ? null : p().deviceOf(st);
		if (d != null) {
			call.accept(d);
		}
		return DongPlatform.OK;
	}

	/** Runs the call on the setup's view; ERR_HANDLE for an unknown setup. */
	private static int onView(int handle, Consumer<DongPlatform.View> call) {
		DongPlatform.Setup st = setup(handle);
		if (st == null) {
			return DongPlatform.ERR_HANDLE;
		}
		call.accept(st.view);
		return DongPlatform.OK;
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
		return onDevice(handle, d -> real.onGetQuality(real, channelId, d.quality));
	}

	@Implementation
	protected int nativeSetQuality(int handle, int channelId, int quality) {
		// The channel id is ignored here: one quality value is kept per device.
		return onDevice(handle, d -> d.quality = quality);
	}

	@Implementation
	protected int nativeGetBCHS(int handle) {
		return onDevice(handle, d -> real.onGetBCHS(real, d.bchs[0], d.bchs[1], d.bchs[2], d.bchs[3]));
	}

	@Implementation
	protected int nativeSetBCHS(int handle, int brightness, int contrast, int hue, int saturation) {
		return onDevice(handle, d -> d.bchs = new int[] {brightness, contrast, hue, saturation});
	}

	@Implementation
	protected int nativeGetAudioQuality(int handle) {
		return onDevice(handle, d -> real.onGetAudioQuality(real, d.audioQuality[0], d.audioQuality[1]));
	}

	@Implementation
	protected int nativeSetAudioQuality(int handle, short mouthInput, short headPhoneOutput) {
		return onDevice(handle, d -> d.audioQuality = new short[] {mouthInput, headPhoneOutput});
	}

	@Implementation
	protected int nativeSystemCommand(int handle, short command, int value) {
		// Only the command is recorded; the value argument is dropped.
		return onDevice(handle, d -> d.lastCommand = command);
	}

	/** The old password (the device's) and the new one, as DongSDKProxy.requestSetPassword passes them. */
	@Implementation
	protected int nativeSetPassword(int handle, String oldPassword, String newPassword) {
		return onDevice(handle, d -> {
			if (d.password.equals(oldPassword) && newPassword != null && !newPassword.isEmpty()) {
				d.password = newPassword;
			} else {
				real.onSetupError(real, DongPlatform.ERR_PASSWORD);
			}
		});
	}

	@Implementation
	protected int nativeSetDeviceName(int handle, String deviceName) {
		return onDevice(handle, d -> d.name = deviceName);
	}

	/** Opens the device's door output; answers onOpenDo. */
	@Implementation
	protected int nativeDOControl(int handle, int type) {
		return onDevice(handle, d -> {
			d.doorOpens++;
			real.onOpenDo(real, DongPlatform.OK);
		});
	}

	@Implementation
	protected int nativeGetDayInfo(int handle) {
		return onDevice(handle, d -> real.onGetDayInfo(real, p().days(d)));
	}

	@Implementation
	protected int nativeGetHourInfo(int handle, int day) {
		return onDevice(handle, d -> {
			setup(handle).day = day;
			real.onGetHourInfo(real, day, p().hours(d, day));
		});
	}

	@Implementation
	protected int nativeGetMinuteInfo(int handle, int day, int hour) {
		return onDevice(handle, d -> {
			DongPlatform.Setup st = setup(handle);
			st.day = day;
			st.hour = hour;
			real.onGetMinuteInfo(real, day, hour, p().minutes(d, day, hour));
		});
	}

	@Implementation
	protected int nativePlaybackPlay(int handle, int minute) {
		DongPlatform.Setup st = setup(handle);
		return st == null ? DongPlatform.ERR_HANDLE : p().playback(st, minute);
	}

	@Implementation
	protected int nativePause(int handle) {
		return onView(handle, v -> v.paused = true);
	}

	@Implementation
	protected int nativeResume(int handle) {
		return onView(handle, v -> v.paused = false);
	}

	@Implementation
	protected int nativePlaySpeed(int handle, byte speed) {
		return onView(handle, v -> v.speed = speed);
	}

	@Implementation
	protected int nativeGetWifiList(int handle) {
		return onDevice(handle, d -> real.onWifiList(real, p().wifiList(d)));
	}

	@Implementation
	protected int nativeSetPlatformWifi(int handle, String ssid, String password, String auth, String encryption) {
		return onDevice(handle, d -> {
			// Success needs only that the SSID is in the device's seen list; the password, auth
			// and encryption are not checked.
			boolean seen = d.wifiSeen.contains(ssid);
			if (seen) {
				d.wifi = ssid;
			}
			real.onSetPlatformWifi(real, seen ? DongPlatform.OK : DongPlatform.ERR_PARAM);
		});
	}

	@Implementation
	protected int nativeForgetPlatformWifi(int handle, String ssid, String auth, String encryption) {
		return onDevice(handle, d -> {
			boolean current = ssid != null && ssid.equals(d.wifi);
			if (current) {
				d.wifi = null;
			}
			real.onForgetPlatformWifi(real, current ? DongPlatform.OK : DongPlatform.ERR_PARAM);
		});
	}

	@Implementation
	protected int nativeSetDeviceAP(int handle, String name, String password) {
		return onDevice(handle, d -> {
			// The AP password is not stored.
			d.apSSID = name;
			real.onSetAP(real, DongPlatform.OK);
		});
	}

	@Implementation
	protected int nativeGetDeviceInfo(int handle) {
		return onDevice(handle, d -> real.onDeviceInfo(real, d.toInfo()));
	}

	@Implementation
	protected int nativeGetRegisterInfo(int handle) {
		return onDevice(handle, d -> real.onGetRegisterInfo(real, d.registerInfo));
	}

	@Implementation
	protected int nativeSetRegisterInfo(int handle, String register) {
		return onDevice(handle, d -> {
			d.registerInfo = register;
			real.onSetRegisterInfo(real, DongPlatform.OK);
		});
	}
}
