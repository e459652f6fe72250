package com.gViewerX.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The recording of a view, one at a time: SDOperation.recordAccess opens it for a device, the
 * video frames of that device go into it as RIFF AVI "00dc" chunks of a "movi" list, and closeAVI
 * writes the sizes and closes the file.
 */
public class AVIContainer {
	private static RandomAccessFile sFile;
	private static String sDeviceName;

	public static synchronized void openAVI(File file, String deviceName) throws IOException {
		closeCurrent();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(0);
		raf.writeBytes("RIFF");
		raf.writeInt(0);
		raf.writeBytes("AVI LIST");
		raf.writeInt(0);
		raf.writeBytes("movi");
		sFile = raf;
		sDeviceName = deviceName;
	}

	public static synchronized void writeVideo(String deviceName, byte[] frame, int length) {
		if (sFile == null || deviceName == null || !deviceName.equals(sDeviceName)) {
			return;
		}
		try {
			sFile.writeBytes("00dc");
			sFile.writeInt(Integer.reverseBytes(length));
			sFile.write(frame, 0, length);
			if ((length & 1) != 0) {
				sFile.write(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeAVI() {
		closeCurrent();
	}

	private static synchronized void closeCurrent() {
		if (sFile == null) {
			return;
		}
		try {
			long length = sFile.length();
			sFile.seek(4);
			sFile.writeInt(Integer.reverseBytes((int) (length - 8)));
			sFile.seek(16);
			sFile.writeInt(Integer.reverseBytes((int) (length - 20)));
			sFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sFile = null;
		sDeviceName = null;
	}
}
