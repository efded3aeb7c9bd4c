package com.pridebex.LighthouseDA.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * Like isEmpty, and also true for the text "null" that a server writes for a missing value.
	 */
	public static boolean isEmptyWithNull(String input) {
		return isEmpty(input) || "null".equalsIgnoreCase(input);
	}

	/**
	 * Reads the whole stream as UTF-8 text. The stream is left open.
	 */
	public static String InputStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}
}
