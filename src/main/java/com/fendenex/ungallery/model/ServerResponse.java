/*
 * Holds a request's HSStatus beside the raw JSON text of the reply. Both stay null until set, and
 * the class does no parsing or checks of its own.
 */
package com.fendenex.ungallery.model;

public class ServerResponse {

	private HSStatus status;
	private String strJsonResponse;

	public HSStatus getStatus() {
		return status;
	}

	public void setStatus(HSStatus status) {
		this.status = status;
	}

	public String getStrJsonResponse() {
		return strJsonResponse;
	}

	public void setStrJsonResponse(String strJsonResponse) {
		this.strJsonResponse = strJsonResponse;
	}

}
