package com.privera.android.horque;

/**
 * The outcome of a billing operation: a response code and a message. Zero is success; the codes
 * of the billing service are positive and the helper's own failures are negative (-1005 is a
 * purchase cancelled by the user).
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// The code is kept with the text, so a logged or toasted result tells both.
		return "IabResult: " + message + " (response " + response + ")";
	}
}
