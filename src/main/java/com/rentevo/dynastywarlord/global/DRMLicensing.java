package com.rentevo.dynastywarlord.global;

import GLRenderer.GLRenderer_2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.profile.GvProfileData;

/**
 * The app's launcher: the terms/auth screen with the game's profile, then HistoryOfThreeKingdoms.
 */
public class DRMLicensing extends GvDrmActivity {

	private static final int GID = 1302;			// the game's id at the publisher
	private static final String GCM_SENDER_ID = "130213021302";	// the game's GCM sender (its Google project number)
	private static final byte COMPANY = 4;			// market: Google Play (1-3 are the Korean carriers' stores)
	private static final byte SALE_CD = 1;
	private static final int SERVER_TYPE = 0;		// 0 AWS, 1 IDC
	private static final int CORPORATION_CODE = 2;	// 1 Korea, otherwise the global terms
	private static final int MEMBERSHIP_CODE = 1;	// 1 lite, 2 full, 3 kakao
	private static final String CIH_EMBERS = "dynastywarlord.xml";	// the game's anti-cheat list (GvTorchwood)

	@Override
	protected Class<? extends Activity> getGameActivityClass() {
		return HistoryOfThreeKingdoms.class;
	}

	@Override
	protected Bundle getProfileBundle() {
		Bundle profile = new Bundle();
		profile.putInt("gid", GID);
		profile.putByte("company", COMPANY);
		profile.putByte("sale_cd", SALE_CD);
		try {
			profile.putString("app_ver", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		profile.putInt("server_type", SERVER_TYPE);
		// the engine's servers 0 and 1 are the test servers, 2 the live one
		profile.putBoolean("test_server", GLRenderer_2.getSelectServer() != 2);
		profile.putInt("corporation_code", CORPORATION_CODE);
		profile.putInt("membership_code", MEMBERSHIP_CODE);
		profile.putInt("push_service_type", GvProfileData.PUSH_GCM);
		profile.putStringArray("gcm_sender_ids", new String[] { GCM_SENDER_ID });
		profile.putInt("disabled_options", 0);		// every option of the lib in use
		profile.putString("cih_embers", CIH_EMBERS);
		return profile;
	}
}
