package com.lorrazo.sq_account;

import com.lorrazo.account.RegisterActivity;

/**
 * The app's registration screen (the framework's registration).
 */
public class WisqRegisterActivity extends RegisterActivity {
}
