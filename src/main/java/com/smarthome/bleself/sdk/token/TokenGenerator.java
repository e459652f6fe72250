package com.smarthome.bleself.sdk.token;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 限时开门密码：由种子和有效时段（秒）算出的 len 位数字
 */
public class TokenGenerator {

	/**
	 * The same seed and window always give the same digits; another window gives others.
	 */
	public static String generate(String seed, long startSec, long endSec, int len) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((seed + ":" + startSec + ":" + endSec).getBytes(Charset.forName("UTF-8")));
			String digits = new BigInteger(1, hash).mod(BigInteger.TEN.pow(len)).toString();
			StringBuilder password = new StringBuilder();
			for (int i = digits.length(); i < len; i++) {
				password.append('0');
			}
			return password.append(digits).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
