package stubs.dong;

import com.melsatra.jnisdk.IMobRegister;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the platform client's registration object (IMobRegister's natives): query a user,
 * check the SMS code the platform stand-in sent, set the password.
 */
@Implements(value = IMobRegister.class, isInAndroidSdk = false)
public class ShadowIMobRegister {
	@RealObject
	private IMobRegister real;

	@Implementation
	protected int nativeCreateRegister() {
		return DongPlatform.get().createRegister(real);
	}

	@Implementation
	protected int nativeDestroyRegister(int handle) {
		return DongPlatform.get().destroyRegister(handle);
	}

	@Implementation
	protected int nativeQueryUser(int handle, String user) {
		return DongPlatform.get().queryUser(handle, user);
	}

	@Implementation
	protected int nativeSmsAuth(int handle, String user, String code) {
		return DongPlatform.get().smsAuth(handle, user, code);
	}

	@Implementation
	protected int nativeSetSecret(int handle, String user, String password, String repeat) {
		return DongPlatform.get().setSecret(handle, user, password, repeat);
	}
}
