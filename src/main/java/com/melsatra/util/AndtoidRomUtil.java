package com.melsatra.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the phone's ROM from its system properties: EMUI sets ro.build.version.emui, MIUI sets
 * ro.miui.ui.version.name.
 */
public class AndtoidRomUtil {

	public static boolean isEMUI() {
		return !TextUtils.isEmpty(getProp("ro.build.version.emui"));
	}

	public static boolean isMIUI() {
		return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
	}

	private static String getProp(String key) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			return null;
		}
	}
}
