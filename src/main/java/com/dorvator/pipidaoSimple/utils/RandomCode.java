/*
 * Draws 100000 plus a value from 0 to 899999, so the result is always between 100000 and 999999.
 */
package com.dorvator.pipidaoSimple.utils;

import java.util.Random;

/** 随机验证码: six digits. */
public class RandomCode {

	public static String getSecurityCode() {
		return String.valueOf(100000 + new Random().nextInt(900000));
	}
}
