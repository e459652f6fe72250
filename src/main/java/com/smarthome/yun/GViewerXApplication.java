package com.smarthome.yun;

/**
 * The intercom device whose tunnel reaches the home gateway: the first device of the signed-in
 * account's Dong device list, 0 until that list has arrived.
 */
public class GViewerXApplication {

	public static int wx82_devid;
}
