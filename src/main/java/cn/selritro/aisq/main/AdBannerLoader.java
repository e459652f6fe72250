/*
 * Fetches the advertisement list from the server, turns each row into a map of strings, saves the
 * list as JSON in the app settings, and caches each ad image as a JPEG in the app's external
 * pictures directory. loadAdList creates one CtUrlDataLoader on first use and reuses it on later
 * calls, and its load callback rebuilds the shared adList. Cached image files are named by a hex
 * digest of the full image URL. getAdImagePath builds the same name, so readers can find the files
 * written here only if both sides pass the URL through toFullUrl the same way.
 */
package cn.selritro.aisq.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.sq_common.core.CommunityInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdBannerLoader {

	private Activity activity;
	/**
	 * Rebuilt in place by each load callback, so a reader holding this list sees it emptied and
	 * then refilled.
	 */
	public List<Map<String,String>> adList = new ArrayList<>();
	public CtUrlDataLoader adLoader;

	public AdBannerLoader(Activity activity) {
		this.activity = activity;
	}

	public void loadAdList () {
		// Only the URL and the progress flag are fixed when the loader is created; the expiry and
		// parameters below are set again on every call.
		if(adLoader == null) {
			adLoader = new CtUrlDataLoader();
			adLoader.custDataUrl =  UserApp.getServerBaseUrl()+ "sq/sqAdList.nx?";
			adLoader.showProgress = false;
		}
		// 3600000 ms is one hour.
		adLoader.cacheExpireTm = 3600000;

		adLoader.needVerifyCode = true;
		adLoader.extraParams = "&addparam_P_APPTYPE=" + UserApp.getAppType()
				+ "&addparam_P_CURVER=" + UserApp.getAppVersion();

		// Without a selected community, QID and SQID are both sent as 0.
		if (CommunityInfo.getSqid()!=null)
			adLoader.extraParams += "&addparam_QID=" + CommunityInfo.getQid()
					+ "&addparam_SQID=" + CommunityInfo.getSqid();
		else
			adLoader.extraParams += "&addparam_QID=0&addparam_SQID=0";

		CtDataLoader.OnCtDataEvent l = new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataCanceled() {

			}

			@Override
			public void onDataLoaded(CtDataLoader loader) {
				// Cleared before the colNameList check, so a response without that key leaves the
				// list empty and saves {"data":[]} under AD_DATA_LIST.
				adList.clear();
				if (loader.dataMap.containsKey("colNameList")){
					List<Map<String,Object>> aList = DataConvertUtil.toRowList(loader.dataMap, null, "itemList", "colNameList");

					for(int i=0;i<aList.size();i++) {
						Map<String,String> itemMap = new HashMap<>();
						Iterator<String> it = aList.get(i).keySet().iterator();
						while (it.hasNext()) {
							String key = it.next();
							// Each value passes through toNonNullString, so the list holds only
							// String values.
							itemMap.put(key, DataConvertUtil.toNonNullString(aList.get(i).get(key)));
						}
						adList.add(itemMap);
					}
				}
				Map<String, Object> appDataListMap = new HashMap<>();
				appDataListMap.put("data", adList);
				String json = DataConvertUtil.toJson(appDataListMap);
				UserApp.getInstance().saveSetting("AD_DATA_LIST", json);

				// 下载广告图片
				File photoDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				if (photoDir!=null) {
					if (!photoDir.exists()){
						photoDir.mkdirs();
					}
					for (Map<String,String> ad:adList) {
						String imageUrl = toFullUrl(ad.get("AD_IMAGE_URL"));
						// The digest of the full URL gives a stable file name, e.g. the same
						// AD_IMAGE_URL always maps to the same .jpg.
						String fileName = CryptoUtil.digestHex(imageUrl.getBytes());
						String imagePath = photoDir+"/"+fileName+".jpg";
						File imageFile = new File(imagePath);
						// 已缓存的图片跳过
						if (imageFile==null || !imageFile.exists()){
							CtWebImageLoader wl = new CtWebImageLoader();
							wl.dataEvt = new CtDataLoader.OnCtDataEvent() {
								@Override
								public void onDataLoaded(CtDataLoader loader) {
									// The image is read back from the web loader's cache and
									// re-encoded to imagePath; if the cache has nothing, no file
									// is written.
									Drawable d = CtWebImageLoader.loadImageOfUrlFromCache(imageUrl, null);
									if (d!=null) {
										try {
											saveBitmap(toBitmap(d), imagePath);
										}catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onDataError(String loadError) {

								}

								@Override
								public void onDataCanceled() {

								}

								@Override
								public void afterFetchData() {

								}
							};
							wl.init(activity, null, imageUrl);
						}
					}
				}
			}

			@Override
			public void onDataError(String loadError) {

			}

			@Override
			public void afterFetchData() {

			}
		};

		adLoader.setCtDataEvt(l);
		adLoader.loadData();
	}

	/**
	 * Writes JPEG at quality 90; the finally block closes the stream even when compress throws,
	 * and the exception still reaches the caller.
	 */
	private void saveBitmap(Bitmap bm, String imagePath) throws Exception {
		File f = new File(imagePath);
		FileOutputStream fOut = new FileOutputStream(f);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
		} finally {
			fOut.close();
		}
	}


	/**
	 * Draws the drawable at its intrinsic size; ARGB_8888 keeps alpha for non-opaque images, and
	 * RGB_565 uses 2 bytes per pixel instead of 4 for opaque ones.
	 */
	private Bitmap toBitmap(Drawable drawable){
		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	/**
	 * Returns null when external storage is unavailable or any exception occurs; it computes the
	 * path only and does not check that the file exists.
	 */
	public static String getAdImagePath(Context context, String imageUrl){
		String imagePath = null;
		try {
			File photoDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (photoDir!=null) {
				imageUrl = toFullUrl(imageUrl);
				String fileName = CryptoUtil.digestHex(imageUrl.getBytes());
				imagePath = photoDir+"/"+fileName+".jpg";
			}
		}catch (Exception e) {}
		return imagePath;
	}

	public static String toFullUrl(String imageUrl) {
		// An input with no scheme is resolved against the server base URL: "/img/a.jpg" and
		// "img/a.jpg" both become base + "img/a.jpg", while a URL containing "://" is returned
		// unchanged.
		if (!imageUrl.contains("://")) {
			if (imageUrl.startsWith("/"))
				imageUrl = imageUrl.substring(1);
			imageUrl = UserApp.getServerBaseUrl() + imageUrl;
		}
		return imageUrl;
	}
}
