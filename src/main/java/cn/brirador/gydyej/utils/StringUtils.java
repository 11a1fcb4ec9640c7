/*
 * Blank checks in which null, "" and whitespace-only text such as "  " all count as empty.
 */
package cn.brirador.gydyej.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白时为空
	 */
	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean notEmpty(String str) {
		return !empty(str);
	}
}
