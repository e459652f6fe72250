package com.lorrazo.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialogs: an AlertDialog in the theme the app hands over.
 */
public class CtAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context, int themeResId) {
			super(context, themeResId);
		}
	}
}
