package com.lorrazo.sq_account;

import android.os.Bundle;

import com.lorrazo.account.LoginActivity;
import com.lorrazo.ba.ct.UserApp;

/**
 * The app's login screen: the framework's login, with the last signed-in account filled in.
 */
public class WisqLoginActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountInput.setText(UserApp.getInstance().getSetting("LAST_ACCOUNT", ""));
	}
}
