/*
 * STAND-IN for Google's in-app billing helper (Play Billing v3 sample code); Google Play is not here.
 * It answers as a store where nothing is paid: set-up succeeds (unless a test makes it fail), every purchase flow fails
 * (billing unavailable), and the inventory is empty. Only a test may put an owned purchase in
 * (addTestPurchase); consuming it removes it. Listeners are called back directly.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// purchases the account owns; empty unless a test adds one
	private static final List<Purchase> sOwned = new CopyOnWriteArrayList<Purchase>();

	// For tests only: set-up fails (a store without billing); default: set-up succeeds
	public static boolean failSetupForTest = false;

	boolean mDebugLog = false;
	boolean mSetupDone = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// Google's helper binds the Play billing service through ctx; there is none here.
	public IabHelper(Context ctx) {
	}

	// For tests only: the account now owns this purchase.
	public static void addTestPurchase(Purchase purchase) {
		sOwned.add(purchase);
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (failSetupForTest) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mSetupDone = true;
		logDebug("Setup successful.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		logDebug("Purchase of " + sku + " failed: Google Play billing is not here.");
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable: cannot buy " + sku), null);
	}

	// No purchase screen is ever started, so no result is this helper's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		Inventory inv = new Inventory();
		inv.mPurchases.addAll(sOwned);
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		IabResult result;
		if (purchase != null && sOwned.remove(purchase)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume.");
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming: item not owned.");
		}
		listener.onConsumeFinished(purchase, result);
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d("IabHelper", msg);
	}
}
