package com.melsatra.jnisdk;

import java.util.ArrayList;

/**
 * The platform client's cache of the signed-in account's device and group lists, read through
 * the cache handle IMobUser.getListCache sets.
 */
public class IMobListCache {
	private int mHandle = 0;

	public void SetHandle(int handle) {
		mHandle = handle;
	}

	public ArrayList<InfoDevice> getDeviceListFromCache(int firstIndex, int size, boolean isChangeVersion) {
		return nativeGetDeviceList(mHandle, firstIndex, size, isChangeVersion);
	}

	public ArrayList<InfoGroup> getGroupListFromCache(int firstIndex, int size, boolean isChangeVersion) {
		return nativeGetGroupList(mHandle, firstIndex, size, isChangeVersion);
	}

	private native ArrayList<InfoDevice> nativeGetDeviceList(int handle, int firstIndex, int size, boolean isChangeVersion);

	private native ArrayList<InfoGroup> nativeGetGroupList(int handle, int firstIndex, int size, boolean isChangeVersion);
}
