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
public class GvNewsTask extends AsyncTask<JSONObject, Void, Void> {

	@Override
	protected Void doInBackground(JSONObject... _newsData) {
		GvBannerManager.shared().initialize(_newsData[0]);
		return null;
	}

	@Override
	protected void onPostExecute(Void _result) {
		String[] addressIds = GvBannerManager.shared().bannerAddressIdNames;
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
