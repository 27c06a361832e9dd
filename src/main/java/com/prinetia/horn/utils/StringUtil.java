/*
 * Null-tolerant string helpers, plus conversion of a string into a target type through Spring's
 * SimpleTypeConverter.
 */
package com.prinetia.horn.utils;

import org.springframework.beans.SimpleTypeConverter;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String lowFirst(String str) {
		// Null and empty strings come back unchanged, so charAt(0) is never reached on them.
		if (isEmpty(str)) {
			return str;
		}
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}

	public static String upperFirst(String str) {
		if (isEmpty(str)) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * 把字符串转换为String、基本类型或其包装类型
	 */
	public static Object cast(String value, Class<?> type) {
		return new SimpleTypeConverter().convertIfNecessary(value, type);
	}
}
