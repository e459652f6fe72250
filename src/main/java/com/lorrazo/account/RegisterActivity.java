/*
 * Registers a new account with the server and hands it back to the screen that opened
 * registration. It reuses LoginActivity.accountLoader, so an empty field stops with a toast before
 * any request is made, and server errors show under 注册失败.
 */
package com.lorrazo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import cn.selritro.wygl.R;

/**
 * The registration screen: posts a new account and password to the server (registerPath); on success it
 * hands the account back to the login screen. registerClass is the screen the framework opens.
 */
public class RegisterActivity extends Activity {
	/**
	 * LoginActivity starts whatever class this field holds, so an app can put its own subclass
	 * here.
	 */
	public static Class<?> registerClass = RegisterActivity.class;
	public static final String EXTRA_ACCOUNT = "account";
	static final String REGISTER_PATH = "ct/ctregister.nx?isWM=1&isPost=1";

	protected EditText accountInput;
	protected EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ba_register);
		accountInput = (EditText) findViewById(R.id.ba_reg_account);
		passwordInput = (EditText) findViewById(R.id.ba_reg_password);
		findViewById(R.id.ba_reg_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	protected void register() {
		// The account is trimmed but the password is sent as typed, the same as in
		// LoginActivity.login.
		final String account = accountInput.getText().toString().trim();
		CtUrlDataLoader loader = LoginActivity.accountLoader(this, account, passwordInput.getText().toString(), REGISTER_PATH);
		// A null loader means a field was empty and the toast has already been shown.
		if (loader == null)
			return;
		loader.setCtDataEvt(new CtDataLoader.AlertErrorEvent(this, "注册失败") {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				UserApp.showToast(RegisterActivity.this, "注册成功");
				// LoginActivity.onActivityResult reads the account back under EXTRA_ACCOUNT, fills
				// its account field and moves focus to its password field.
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
				finish();
			}
		});
		loader.loadData();
	}
}
