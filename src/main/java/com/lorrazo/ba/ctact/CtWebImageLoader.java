package com.lorrazo.ba.ctact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.lorrazo.ba.ct.ParamParser;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CryptoUtil;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Request;
import okhttp3.Response;

import cn.selritro.wygl.R;

/**
 * Downloads images and keeps them in a memory cache and a disk cache (cacheDir, file named by the URL's
 * digest). loadImageUrlToView shows the cached image at once, else the placeholder that the URL names with
 * loadingImgRes=drawable_name, and the image when it has come.
 */
public class CtWebImageLoader extends CtDataLoader {
	public static boolean writeDebugLog = false;
	/** the disk cache (set at start by ImageCacheLibLoader) */
	public static File cacheDir;
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(64);

	private ImageView imageView;
	private String imageUrl;

	/** Starts loading url; when it has come it shows in imageView (when given) and dataEvt is told. */
	public void init(Context context, ImageView imageView, String url) {
		init(context, 1);
		this.showProgress = false;
		this.imageView = imageView;
		this.imageUrl = fullUrl(url);
		if (imageView != null)
			imageView.setTag(R.id.ct_image_url, imageUrl);
		loadData();
	}

	public static void loadImageUrlToView(Context context, ImageView view, String url) {
		if (view == null || url == null || url.length() == 0)
			return;
		Drawable d = loadImageOfUrlFromCache(url, null);
		if (d != null) {
			view.setTag(R.id.ct_image_url, fullUrl(url));
			view.setImageDrawable(d);
			return;
		}
		String placeholder = (String) ParamParser.parse(url).get("loadingImgRes");
		if (placeholder != null) {
			int res = context.getResources().getIdentifier(placeholder, "drawable", context.getPackageName());
			if (res != 0)
				view.setImageResource(res);
		}
		new CtWebImageLoader().init(context, view, url);
	}

	/** The image of url when it is cached (memory or disk); null otherwise. */
	public static Drawable loadImageOfUrlFromCache(String url, BitmapFactory.Options options) {
		String full = fullUrl(url);
		Bitmap b = MEMORY.get(full);
		if (b == null) {
			File f = cacheFile(full);
			if (f != null && f.exists())
				b = BitmapFactory.decodeFile(f.getPath(), options);
			if (b != null)
				MEMORY.put(full, b);
		}
		return b == null ? null : new BitmapDrawable(UserApp.getInstance().getResources(), b);
	}

	public static void removeImageCache(String url) {
		String full = fullUrl(url);
		MEMORY.remove(full);
		File f = cacheFile(full);
		if (f != null)
			f.delete();
	}

	private static String fullUrl(String url) {
		if (url.contains("://"))
			return url;
		return UserApp.getServerBaseUrl() + (url.startsWith("/") ? url.substring(1) : url);
	}

	private static File cacheFile(String fullUrl) {
		if (cacheDir == null)
			return null;
		return new File(cacheDir, CryptoUtil.digestHex(fullUrl.getBytes()));
	}

	@Override
	protected void fetchData() throws Exception {
		if (writeDebugLog)
			Log.d("CtWebImageLoader", "load " + imageUrl);
		byte[] bytes;
		try (Response r = CtUrlDataLoader.HTTP.newCall(new Request.Builder().url(imageUrl).build()).execute()) {
			if (!r.isSuccessful())
				throw new Exception("图片下载失败 " + r.code());
			bytes = r.body().bytes();
		}
		Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (b == null)
			throw new Exception("不是图片: " + imageUrl);
		File f = cacheFile(imageUrl);
		if (f != null) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(bytes);
			}
		}
		MEMORY.put(imageUrl, b);
		dataMap.put("imageUrl", imageUrl);
		resultCode = "0";
	}

	@Override
	public void loadData() {
		// the image shows before the listener hears of it
		final OnCtDataEvent evt = dataEvt;
		dataEvt = new OnCtDataEvent() {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				if (imageView != null && imageUrl.equals(imageView.getTag(R.id.ct_image_url))) {
					Drawable d = loadImageOfUrlFromCache(imageUrl, null);
					if (d != null)
						imageView.setImageDrawable(d);
				}
				if (evt != null)
					evt.onDataLoaded(loader);
			}

			@Override
			public void onDataError(String error) {
				if (writeDebugLog)
					Log.d("CtWebImageLoader", error);
				if (evt != null)
					evt.onDataError(error);
			}

			@Override
			public void onDataCanceled() {
				if (evt != null)
					evt.onDataCanceled();
			}

			@Override
			public void afterFetchData() {
				if (evt != null)
					evt.afterFetchData();
			}
		};
		super.loadData();
	}
}
