/*
 * Hashes text with MD5 over its UTF-8 bytes and writes each byte as two lower-case hex digits.
 */
package com.dorvator.pipidaoSimple.utils;

import java.security.MessageDigest;

/** 密码加密: 32 lower-case hex digits of the text's MD5 (UTF-8). */
public class MD5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte such as -1 into 255, so it prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
