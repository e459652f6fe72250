package com.alivc.player;

import android.util.Log;

/**
 * Stand-in for the log helper of the Aliyun player SDK (not served by any registry): writes to android.util.Log.
 */
public class VcPlayerLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
