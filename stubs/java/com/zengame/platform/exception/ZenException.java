/*
 * Stand-in for the ZenGame platform SDK's error (com.zengame.platform.exception.ZenException).
 */
package com.zengame.platform.exception;

public class ZenException extends Exception {

	public ZenException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
