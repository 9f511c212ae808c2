package com.bd.data;

/**
 * 终端数据的显示辅助
 */
public class ZdUtils {

	/**
	 * 把原始数据的十六进制串按字节分开显示，如"2442444d" → "24 42 44 4D"
	 */
	public static String format(String rawValue) {
		String hex = rawValue.replace(" ", "").toUpperCase();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(hex.substring(i, Math.min(i + 2, hex.length())));
		}
		return sb.toString();
	}
}
