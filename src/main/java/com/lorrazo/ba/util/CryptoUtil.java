package com.lorrazo.ba.util;

import java.security.MessageDigest;

/**
 * digestHex: an MD5 digest in hex (names of cached files).
 * decryptHex: the app's hidden strings are not decoded in this project; it always fails.
 */
public class CryptoUtil {

	public static String digestHex(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new CtRuntimeException("MD5: " + e);
		}
	}

	public static String decryptHex(String hex) {
		throw new CtRuntimeException("hidden strings are not decoded");
	}
}
