/*
 * A pass-through to android.util.Base64.encodeToString with the caller's flags.
 */
package com.lorrazo.tools;

/**
 * Base64编码
 */
public class Base64 {

	/**
	 * 编码为Base64字符串
	 * @param input 字节
	 * @param flags android.util.Base64的标志（0为DEFAULT：每76个字符换行）
	 * @return
	 */
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
