package com.lorrazo.ba.lib_loader;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;

import java.io.File;

/**
 * Gives CtWebImageLoader its disk cache in the app's cache folder.
 */
public class ImageCacheLibLoader extends AppLibLoader {

	@Override
	public void onAppCreate(UserApp app) {
		CtWebImageLoader.cacheDir = new File(app.getCacheDir(), "ct_img");
		CtWebImageLoader.cacheDir.mkdirs();
	}
}
