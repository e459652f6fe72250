package com.lorrazo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.HashMap;
import java.util.Map;

import cn.selritro.wygl.R;

/**
 * The login screen: posts account and password to the app's loginPath; the server's userInfo becomes the
 * signed-in user (UserApp.setUserData) and a pending checkLogin URL goes on (UserApp.onCheckLogin).
 * loginClass is the screen the framework opens (the app sets its own subclass).
 */
public class LoginActivity extends Activity {
	public static Class<?> loginClass = LoginActivity.class;
	/** the checkLogin value of the URL that asked for the login */
	public static final String EXTRA_CHECK_LOGIN = "checkLogin";
	static final int REGISTER_REQUEST = 11321;

	protected EditText accountInput;
	protected EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ba_login);
		accountInput = (EditText) findViewById(R.id.ba_login_account);
		passwordInput = (EditText) findViewById(R.id.ba_login_password);
		findViewById(R.id.ba_login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.ba_login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.registerClass), REGISTER_REQUEST);
			}
		});
	}

	protected void login() {
		final String account = accountInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		CtUrlDataLoader loader = accountLoader(this, account, password, UserApp.getInstance().getLoginPath());
		if (loader == null)
			return;
		loader.setCtDataEvt(new CtDataLoader.AlertErrorEvent(this, "登录失败") {
			@Override
			@SuppressWarnings("unchecked")
			public void onDataLoaded(CtDataLoader loader) {
				Object user = loader.dataMap.get("userInfo");
				if (!"0".equals(loader.resultCode) || !(user instanceof Map)) {
					UserApp.showMessageDialog(LoginActivity.this, "登录失败", "服务器没有返回用户信息");
					return;
				}
				UserApp app = UserApp.getInstance();
				app.saveSetting("LAST_ACCOUNT", account);
				app.setUserData((Map<String, Object>) user);
				setResult(RESULT_OK);
				finish();
				app.onCheckLogin(getIntent().getIntExtra(EXTRA_CHECK_LOGIN, 0), password, (Map<String, Object>) user);
			}
		});
		loader.loadData();
	}

	/** The loader that posts account and password to path on the server; null (and a toast) when a field is empty. */
	static CtUrlDataLoader accountLoader(Activity act, String account, String password, String path) {
		if (account.length() == 0 || password.length() == 0) {
			UserApp.showToast(act, "请输入账号和密码");
			return null;
		}
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.custDataUrl = UserApp.getServerBaseUrl() + path;
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("account", account);
		p.put("password", password);
		loader.postParams = p;
		loader.init(act, 1);
		return loader;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK && data != null) {
			accountInput.setText(data.getStringExtra(RegisterActivity.EXTRA_ACCOUNT));
			passwordInput.requestFocus();
		}
	}
}
