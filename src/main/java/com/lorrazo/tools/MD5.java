/*
 * Returns the MD5 digest of the string's UTF-8 bytes as lowercase hex, always 32 characters long.
 */
package com.lorrazo.tools;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的MD5，小写十六进制
	 * @param source
	 * @return
	 * @throws Exception
	 */
	public static String getStringMD5String(String source) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking turns the signed byte into 0..255, and %02x keeps leading zeros. Example:
			// byte -1 gives "ff" and byte 10 gives "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
