/*
 * Stand-in for the in-app billing helper's result, part of the billing service that is not
 * rebuilt here.
 */
package com.ln.billing;

public class IabResult {

	private final boolean success;
	private final String message;

	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	public String getMessage() {
		return message;
	}
}
