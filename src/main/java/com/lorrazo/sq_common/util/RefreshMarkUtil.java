package com.lorrazo.sq_common.util;

import com.lorrazo.ba.ct.UserApp;

/**
 * Builds the part of a list's reload key that holds data-version marks: "NAME=mark&NAME2=mark2".
 * A list keeps the key it last loaded with; when a mark was renewed (UserApp.updateDataVersion)
 * the key differs and the list reloads.
 */
public class RefreshMarkUtil {

	public static String buildMarks(String[] names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(name).append('=').append(UserApp.getInstance().getDataVersion(name));
		}
		return sb.toString();
	}
}
