package com.melsatra.jnisdk;

/**
 * One download address of a device's files.
 */
public class InfoDownloadUrl {
	public String fileName;
	public String url;

	@Override
	public String toString() {
		return "(fileName:" + fileName + ",url:" + url + ")";
	}
}
