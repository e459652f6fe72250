package stubs.dong;

import com.melsatra.jnisdk.MobClientSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the global calls of the Dong platform client library (MobClientSDK's natives):
 * starts the platform stand-in for the app id. It also stands in the phone's mic for the
 * intercom: a silent mic that gives its 20 ms frames in real time, as a phone's does.
 */
@Implements(value = MobClientSDK.class, isInAndroidSdk = false)
public class ShadowMobClientSDK {

	@Implementation
	protected static boolean mobClientSDKInit(String address, int version) {
		return DongPlatform.get().reInit();
	}

	@Implementation
	protected static int mobClientSDKInitV2(String appId, String packageName) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(sizeInBytes / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
				return sizeInBytes;
			}
		});
		return DongPlatform.get().init(appId);
	}

	@Implementation
	protected static boolean mobClientSDKReInit() {
		return DongPlatform.get().reInit();
	}

	@Implementation
	protected static void mobClientSDKFinish() {
		DongPlatform.get().finish();
	}

	@Implementation
	protected static int mobGetDeviceIDBySN(String deviceSN) {
		return DongPlatform.get().deviceIdBySerial(deviceSN);
	}

	@Implementation
	protected static int mobGetDeviceTypeBySN(String deviceSN) {
		return DongPlatform.get().deviceTypeBySerial(deviceSN);
	}
}
