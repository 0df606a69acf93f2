package com.rentevo.lib.news;

import android.os.AsyncTask;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

import org.json.JSONObject;

/**
 * Builds the banners from the news JSON (GvBannerManager fetches their images, so off the main thread),
 * then shows each banner that was asked to show before the data was there.
 */
public class GvNewsTask extends AsyncTask<JSONObject, Void, String[]> {

	// The ids of this initialize: a later task may already be filling the manager's next list
	@Override
	protected String[] doInBackground(JSONObject... _newsData) {
		GvBannerManager.shared().initialize(_newsData[0]);
		return GvBannerManager.shared().bannerAddressIdNames;
	}

	@Override
	protected void onPostExecute(String[] addressIds) {
		if (addressIds == null)
			return;

		for (int i = 0; i < addressIds.length; i++) {
			GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView(Integer.parseInt(addressIds[i]));
			if (newsView != null && newsView.needToDisplay) {
				GvUtils.log("|GvNewsTask show banner " + addressIds[i]);
				newsView.show();
			}
		}
	}
}
