package com.melsatra.jnisdk;

/**
 * One video or audio frame from a device's view.
 */
public class InfoMediaData {
	public byte[] pRawData;
}
