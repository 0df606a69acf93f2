/*
 * STAND-IN for Google's in-app billing helper (Play Billing v3 sample code), which cannot be had here.
 * The purchases that the account owns, as a query found them.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
