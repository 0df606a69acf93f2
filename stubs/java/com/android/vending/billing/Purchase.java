/*
 * STAND-IN for Google's in-app billing helper (Play Billing v3 sample code), which cannot be had here.
 * A purchase: the store's JSON text, its signature and the developer payload read from the JSON.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mDeveloperPayload = new JSONObject(jsonPurchaseInfo).optString("developerPayload");
	}

	public String orgString() {
		return mOriginalJson;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getSignature() {
		return mSignature;
	}
}
