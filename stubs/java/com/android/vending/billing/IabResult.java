/*
 * STAND-IN for Google's in-app billing helper (Play Billing v3 sample code), which cannot be had here.
 * The result of a billing operation: a response code (0 is success) and a message.
 */
package com.android.vending.billing;

public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
