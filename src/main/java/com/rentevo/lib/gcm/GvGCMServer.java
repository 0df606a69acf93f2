package com.rentevo.lib.gcm;

import android.content.Context;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvNetUtils;
import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports the GCM registration id to the game's push server.
 */
public final class GvGCMServer {

	public static boolean sendGcmRegistrationId(Context _context, String _regId) {
		char[] server = GvProfileData.isTestServer() ? GvProfileData.tdmData : GvProfileData.rdmData;
		String url = "http://" + GvSecurity.getIMEISV(GvSecurity.getNetAlive(server)) + "/gcm/register";

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", GvNetUtils.urlEncode(_regId));
		params.put("gid", String.valueOf(GvProfileData.getGid()));
		params.put("company", String.valueOf(GvProfileData.getCompany()));
		params.put("app_ver", GvNetUtils.urlEncode(GvProfileData.getApp_ver()));
		params.put("device_id", GvNetUtils.urlEncode(GvUtils.getDeviceID(_context)));
		params.put("language", GvNetUtils.urlEncode(GvUtils.getLanguage(_context)));

		String result = null;
		try {
			result = GvNetUtils.httpPost(url, params, "GvGCMServer");
		} catch (IOException e) {
			e.printStackTrace();
		}
		GvUtils.log("|GCM sendGcmRegistrationId result " + result);

		if (result == null) {
			return false;
		}
		GCMRegistrar.setRegisteredOnServer(_context, true);
		return true;
	}
}
