/*
 * Activity that only shows the mtsdk_activity_main layout from the imported resource class when
 * created.
 */
package com.mt.mtsdk;

import android.app.Activity;
import android.os.Bundle;

import cn.selritro.wygl.R;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtsdk_activity_main);
	}
}
