package com.lorrazo.common.welcome;

/**
 * The welcome (splash) pages' settings, set by the app at start.
 */
public class WelcomeConfig {
	public static boolean enabled = true;
	public static int mode = 0;
}
