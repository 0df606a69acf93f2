/*
 * Receives GiftNet outcomes: gift JSON or an error label.
 */
package com.rentevo.nexus2.cpi;

import org.json.JSONObject;

public interface RentevoGiftListener {

	public void onGetGift(JSONObject giftData);

	public void onGetGiftFailed(String error);
}
