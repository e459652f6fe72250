package stubs.dong;

import com.melsatra.jnisdk.IMobView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the platform client's view object (IMobView's natives): a view of one device,
 * which the platform stand-in streams into through the IMobView's sink methods.
 */
@Implements(value = IMobView.class, isInAndroidSdk = false)
public class ShadowIMobView {
	@RealObject
	private IMobView real;

	@Implementation
	protected int nativeCreateView(int userHandle) {
		return DongPlatform.get().createView(real, userHandle);
	}

	@Implementation
	protected int nativeDestroyView(int viewHandle) {
		return DongPlatform.get().destroyView(viewHandle);
	}

	@Implementation
	protected int nativeViewCamera(int viewHandle, int deviceId, int channel) {
		DongPlatform.View v = view(viewHandle);
		return v == null ? DongPlatform.ERR_HANDLE : DongPlatform.get().play(v, deviceId);
	}

	@Implementation
	protected int nativeSendAudioData(int viewHandle, byte[] data, int dataLen) {
		return DongPlatform.get().sendAudio(viewHandle, dataLen);
	}

	private static DongPlatform.View view(int handle) {
		DongPlatform p = DongPlatform.get();
		synchronized (p) {
			return p.viewOf(handle);
		}
	}
}
