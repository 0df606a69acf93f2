package com.rentevo.lib.news;

import android.os.AsyncTask;

import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvNetUtils;
import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the news server: "NEWS_CONNECT" (is there news, carries the impression log) and
 * "NEWS_DATA_REQUEST" (the banners). The answer goes to GvNewsDataManager.setNewsData (null on failure).
 */
public class GvNewsNet extends AsyncTask<String, Void, String> {

	private static final String NEWS_CONNECT = "NEWS_CONNECT";
	private static final String NEWS_DATA_REQUEST = "NEWS_DATA_REQUEST";

	@Override
	protected String doInBackground(String... _params) {
		String result = null;

		if (NEWS_CONNECT.equals(_params[0])) {
			String url = GvSecurity.getIMEISV(GvSecurity.getNetAlive(GvNews.ns_data));
			result = post(url, GvNewsDataManager.shared().makeConnectParam());
			if (result != null) {
				// the server has the impression log now
				GvNewsDataManager.shared().removeStringData(GvNewsDataManager.GV_TOTAL_IMPRESSION);
			}
		} else if (NEWS_DATA_REQUEST.equals(_params[0])) {
			String url = GvSecurity.getIMEISV(GvSecurity.getNetAlive(GvNews.nsr_data));
			result = post(url, GvNewsDataManager.shared().makeRequestParam());
		}

		return result;
	}

	@Override
	protected void onPostExecute(String _result) {
		GvNewsDataManager.shared().setNewsData(_result);
	}

	private String post(String _url, String _param) {
		if (_url == null)
			return null;

		// "KEY=value&KEY=value" -> form parameters
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : _param.split("&")) {
			int idx = pair.indexOf('=');
			if (idx > 0)
				params.put(pair.substring(0, idx), GvNetUtils.urlEncode(pair.substring(idx + 1)));
		}

		try {
			return GvNetUtils.httpPost(_url, params, "GvNewsNet");
		} catch (IOException e) {
			GvUtils.log("|GvNewsNet " + e);
		} catch (IllegalArgumentException e) {
			GvUtils.log("|GvNewsNet " + e);
		}
		return null;
	}
}
