package com.pridebex.LighthouseDA;

/**
 * Thrown when the server cannot be reached or its answer cannot be read.
 */
public class AppException extends Exception {

	public AppException(Throwable cause) {
		super(cause);
	}
}
