package com.lorrazo.sq_common.util;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;

/**
 * Whether the app runs in review mode (the app setting APP_SETTINGS.REVIEW_MODE is "1"): then the
 * event lists ask a signed-out user to sign in before opening an item, the event detail is the
 * plain one and the article edit buttons are hidden. Otherwise the app runs in standard mode.
 */
public class ReviewModeChecker {
	public static final String REVIEW_MODE = "APP_SETTINGS.REVIEW_MODE";

	public static boolean isReviewMode() {
		return "1".equals(DataConvertUtil.toNonNullString(UserApp.getInstance().getConfigValue(REVIEW_MODE)));
	}

	public static boolean isStandardMode() {
		return !isReviewMode();
	}
}
