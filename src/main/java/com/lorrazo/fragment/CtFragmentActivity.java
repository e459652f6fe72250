package com.lorrazo.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity whose layout holds fragments; findCtFragment finds one by its container id.
 */
public class CtFragmentActivity extends FragmentActivity {

	public Fragment findCtFragment(int id) {
		return getSupportFragmentManager().findFragmentById(id);
	}
}
