package com.lorrazo.sq_common.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measures for the list adapters.
 */
public class ScreenUtil {

	/** The screen size in pixels: x is the width, y the height. */
	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
