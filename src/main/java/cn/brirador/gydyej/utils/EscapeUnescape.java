/*
 * Decodes %XX and %uXXXX escapes by scanning for each '%', copying the text before it, and
 * replacing each valid escape with one char.
 */
package cn.brirador.gydyej.utils;

/**
 * 还原服务端用 JavaScript escape() 编码的文本（%XX 与 %uXXXX）
 */
public class EscapeUnescape {

	public static String unescape(String src) {
		StringBuilder tmp = new StringBuilder(src.length());
		int lastPos = 0;
		while (lastPos < src.length()) {
			int pos = src.indexOf('%', lastPos);
			if (pos == -1) {
				tmp.append(src.substring(lastPos));
				break;
			}
			tmp.append(src, lastPos, pos);
			// The %u form is tried first: "%u0041" gives 'A' and moves past six chars, while "%41"
			// gives 'A' and moves past three.
			if (pos + 1 < src.length() && src.charAt(pos + 1) == 'u' && isHex(src, pos + 2, 4)) {
				tmp.append((char) Integer.parseInt(src.substring(pos + 2, pos + 6), 16));
				lastPos = pos + 6;
			} else if (isHex(src, pos + 1, 2)) {
				tmp.append((char) Integer.parseInt(src.substring(pos + 1, pos + 3), 16));
				lastPos = pos + 3;
			} else {
				// 不成对的 % 原样保留
				tmp.append('%');
				lastPos = pos + 1;
			}
		}
		return tmp.toString();
	}

	private static boolean isHex(String src, int start, int count) {
		// The bounds check comes first, so a '%' near the end never reads past the string.
		if (start + count > src.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if (Character.digit(src.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
