package com.lorrazo.ba.lib_loader;

import com.lorrazo.ba.ct.UserApp;

/**
 * A part of the app set going when the app starts. UserApp.loadLibLoaders finds the subclasses in this package
 * (cn.selritro.aisq.main.ClassScanner) and calls onAppCreate on each.
 */
public abstract class AppLibLoader {

	public abstract void onAppCreate(UserApp app);
}
