package com.prinetia.horn.utils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String lowFirst(String str) {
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
		if (value == null || String.class == type || Object.class == type) {
			return value;
		}
		if (isEmpty(value.trim())) {
			return null;
		}
		value = value.trim();
		if (int.class == type || Integer.class == type) {
			return Integer.valueOf(value);
		} else if (long.class == type || Long.class == type) {
			return Long.valueOf(value);
		} else if (boolean.class == type || Boolean.class == type) {
			return Boolean.valueOf(value);
		} else if (double.class == type || Double.class == type) {
			return Double.valueOf(value);
		} else if (float.class == type || Float.class == type) {
			return Float.valueOf(value);
		} else if (short.class == type || Short.class == type) {
			return Short.valueOf(value);
		} else if (byte.class == type || Byte.class == type) {
			return Byte.valueOf(value);
		} else if (char.class == type || Character.class == type) {
			return value.charAt(0);
		}
		throw new IllegalArgumentException("can not cast the value to " + type.getName());
	}
}
