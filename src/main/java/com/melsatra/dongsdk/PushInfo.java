/*
 * Builds a push-info record from a push type and message id, tagged with a language code taken
 * from the default locale's country.
 */
package com.melsatra.dongsdk;

import com.melsatra.jnisdk.InfoPush;

import java.util.Locale;

public class PushInfo extends InfoPush {
	InfoPush mInfoPush;

	PushInfo(int pushType, String msgid) {
		mInfoPush = new InfoPush(pushType, 1, getLanguageType(), msgid);

	}

	public static int getLanguageType() {
		String lang = Locale.getDefault().getCountry();
		int languagetype = 0;
		// Tests the country, not the language: "CN" gives 0, "TW" or "HK" gives 1, and "US" or an
		// empty country gives 2.
		if (lang.endsWith("CN")) {
			languagetype = 0;
		} else if (lang.endsWith("TW") || lang.endsWith("HK")) {
			languagetype = 1;
		} else {
			languagetype = 2;
		}
		return languagetype;
	}

}
