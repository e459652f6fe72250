package stubs.dong;

import com.melsatra.jnisdk.LibUIInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native side of LibUIInterface: hands the object to the platform stand-in,
 * which stores and reads its device-list XML through it.
 */
@Implements(value = LibUIInterface.class, isInAndroidSdk = false)
public class ShadowLibUIInterface {
	@RealObject
	private LibUIInterface real;

	@Implementation
	protected void nativeInitUIInterface() {
		DongPlatform.get().setUIInterface(real);
	}
}
