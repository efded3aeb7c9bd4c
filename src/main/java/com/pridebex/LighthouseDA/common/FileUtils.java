package com.pridebex.LighthouseDA.common;

public class FileUtils {

	/**
	 * The extension of the last path segment, without the dot; "" when it has none.
	 */
	public static String getFileFormat(String fileName) {
		String name = getFileName(fileName);
		int point = name.lastIndexOf('.');
		return point < 0 ? "" : name.substring(point + 1);
	}

	/**
	 * What follows the last "/".
	 */
	public static String getFileName(String filePath) {
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
