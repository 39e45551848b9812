/*
 * Checks an account against one precompiled mobile-number pattern; null fails instead of throwing.
 */
package com.solmetia.driver.util;

import java.util.regex.Pattern;

public class LLBMapUtil {

	/** 大陆手机号：1开头，第二位3-9，共11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 账号（手机号）是否合法
	 */
	public static boolean isAcountLegal(String account) {
		return account != null && MOBILE.matcher(account).matches();
	}
}
