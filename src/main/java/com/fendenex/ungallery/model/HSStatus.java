/*
 * The status part of every server reply: code 1 is success, 2 means the requested language is not
 * available, any other code is an error; message is the text to show for it.
 */
package com.fendenex.ungallery.model;

public class HSStatus {
	private final int code;
	private final String message;

	public HSStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
