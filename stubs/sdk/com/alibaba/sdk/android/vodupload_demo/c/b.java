package com.alibaba.sdk.android.vodupload_demo.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the VOD upload demo's network watcher (not served here): tells its listener when the network comes
 * back (and whether it is Wi-Fi) or goes away, from the system's connectivity broadcasts.
 */
public class b {
	public interface b_2 {
		/** the network is up */
		void a(boolean isWifiMode);

		/** the network is gone */
		void a();
	}

	private final Context context;
	private b_2 listener;
	private BroadcastReceiver receiver;

	public b(Context context) {
		this.context = context.getApplicationContext();
	}

	public void a(b_2 listener) {
		this.listener = listener;
	}

	/** Starts watching. */
	@SuppressWarnings("deprecation")
	public void a() {
		if (receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (listener == null)
					return;
				ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
				if (info != null && info.isConnected())
					listener.a(info.getType() == ConnectivityManager.TYPE_WIFI);
				else
					listener.a();
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
