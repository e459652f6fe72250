package com.alibaba.sdk.android.vod.upload.common.a;

/** Stand-in for the VOD upload SDK's string helper (the SDK is not served here). */
public class c {
	/** true when s is null or empty */
	public static boolean a(String s) {
		return s == null || s.length() == 0;
	}
}
