package stubs.dong;

import com.melsatra.jnisdk.IMobUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the platform client's user object (IMobUser's natives): each call goes to the
 * platform stand-in, which answers through the IMobUser's sink methods. The arguments are read as
 * the Java side passes them (login: "", 0, user name, password, 2, push info).
 */
@Implements(value = IMobUser.class, isInAndroidSdk = false)
public class ShadowIMobUser {
	@RealObject
	private IMobUser real;

	private static DongPlatform p() {
		return DongPlatform.get();
	}

	@Implementation
	protected int nativeCreateUser() {
		return p().createUser(real);
	}

	@Implementation
	protected int nativeDestroyUser(int handle) {
		return p().destroyUser(handle);
	}

	@Implementation
	protected int nativeLogin(int handle, String uid, int uidType, String userName, String password, int type,
			int pushUserId, int pushOS, int languageType, String pushToken) {
		return p().login(handle, userName, password, pushOS, pushToken);
	}

	@Implementation
	protected int nativeDirectLogin(int handle, String userName, int loginType) {
		return p().directLogin(handle, userName);
	}

	@Implementation
	protected int nativeSetPushInfo(int handle, int type, int pushUserId, int pushOS, int languageType, String token) {
		return p().setPushInfo(handle, type, pushOS, token);
	}

	@Implementation
	protected int nativeGetList(int handle) {
		return p().getList(handle);
	}

	@Implementation
	protected int nativeGetListCache(int handle) {
		return handle;
	}

	@Implementation
	protected int nativeAddDevice(int handle, String serial, String name, String user) {
		return p().addDevice(handle, serial, name);
	}

	@Implementation
	protected int nativeSetDeviceName(int handle, int deviceId, String name) {
		return p().setDeviceName(handle, deviceId, name);
	}

	@Implementation
	protected int nativeAddDeviceUser(int handle, String userName, int deviceId) {
		return p().addDeviceUser(handle, userName, deviceId);
	}

	@Implementation
	protected int nativeGetDeviceUserInfo(int handle, int deviceId) {
		return p().getDeviceUsers(handle, deviceId);
	}

	@Implementation
	protected int nativeDelDevice(int handle, int deviceId, int delType) {
		// delType is ignored.
		return p().delDevice(handle, deviceId);
	}

	@Implementation
	protected int nativeSdkTunnel(int handle, int deviceId, byte[] data) {
		return p().tunnel(handle, deviceId, data);
	}

	@Implementation
	protected int nativeGetDownloadUrls(int handle, int kind) {
		return p().getDownloadUrls(handle, kind);
	}

	@Implementation
	protected int nativeGetDownloadUrlsWithParams(int handle, int kind, int first, int second) {
		// The two extra parameters are ignored, so this answers as nativeGetDownloadUrls does.
		return p().getDownloadUrls(handle, kind);
	}

	@Implementation
	protected int nativeLanExploreLogin(int handle, int deviceId, String user, String password) {
		return p().lanLogin(handle, deviceId, user, password);
	}

	@Implementation
	protected int nativeLanExploreStart(int handle) {
		return p().lanStart(handle);
	}

	@Implementation
	protected int nativeLanExploreStop(int handle) {
		return p().lanStop(handle);
	}

	@Implementation
	protected int nativeLanExploreFlush(int handle) {
		return p().lanFlush(handle);
	}

	@Implementation
	protected int nativeAddDeviceUser2(int handle, String userName, int deviceId, String key) {
		return p().addDeviceUser2(handle, userName, deviceId, key);
	}

	@Implementation
	protected int nativeIndoorBindDevice(int handle, int deviceId, String code) {
		return p().indoorBind(handle, deviceId, code);
	}
}
