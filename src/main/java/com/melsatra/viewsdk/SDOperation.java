package com.melsatra.viewsdk;

import android.graphics.Bitmap;
import android.os.Environment;

import com.gViewerX.util.AVIContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a view's snapshots (JPEG) and recordings (AVI) as files. Recordings go to
 * DongRecord/ of the external storage.
 */
public class SDOperation {

	private static String timeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/**
	 * Saves the picture as path/serial_time.jpg and returns that file's path, or null without a
	 * picture.
	 */
	public static String captureAccess(String path, String serial, Bitmap bitmap) throws IOException {
		return save(new File(path, serial + "_" + timeStamp() + ".jpg"), bitmap);
	}

	/**
	 * Saves the picture as path/serial.jpg, replacing the one saved before.
	 */
	public static String captureOnePicture(String path, String serial, Bitmap bitmap) throws IOException {
		return save(new File(path, serial + ".jpg"), bitmap);
	}

	private static String save(File file, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return null;
		}
		File dir = file.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can not create " + dir);
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Opens the recording of the device's video in DongRecord/deviceName_time.avi and returns that
	 * file's path, or null when the folder can't be made.
	 */
	public static String recordAccess(String deviceName) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DongRecord");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, deviceName + "_" + timeStamp() + ".avi");
		AVIContainer.openAVI(file, deviceName);
		return file.getAbsolutePath();
	}
}
