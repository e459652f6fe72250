package stubs.dong;

import com.melsatra.jnisdk.IMobListCache;
import com.melsatra.jnisdk.InfoDevice;
import com.melsatra.jnisdk.InfoGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the platform client's list cache (IMobListCache's natives): reads the lists the
 * platform stand-in filled for the user handle.
 */
@Implements(value = IMobListCache.class, isInAndroidSdk = false)
public class ShadowIMobListCache {

	@Implementation
	protected ArrayList<InfoDevice> nativeGetDeviceList(int handle, int firstIndex, int size, boolean isChangeVersion) {
		return DongPlatform.get().cachedDevices(handle, firstIndex, size);
	}

	@Implementation
	protected ArrayList<InfoGroup> nativeGetGroupList(int handle, int firstIndex, int size, boolean isChangeVersion) {
		return DongPlatform.get().cachedGroups(handle, firstIndex, size);
	}
}
