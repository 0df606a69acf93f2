package com.rentevo.lib.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.security.GvSecurity;
import com.rentevo.lib.utils.GvUtils;

/**
 * Who the game is: the profile that the DRM start hands to the game in the intent extra "profileBundle".
 */
public class GvProfileData {

	// Options, disabled by the bundle's "disabled_options" bit mask
	public static final int OPT_PHONE_NUMBER			= 0x01;
	public static final int OPT_GV_AUTH					= 0x02;
	public static final int OPT_GV_AUTH_SMS				= 0x04;
	public static final int OPT_CIH_CHECK				= 0x08;
	public static final int OPT_CIH_NETCHECK_PASS		= 0x10;
	public static final int OPT_SERVER_PUSH_MESSAGE		= 0x20;
	public static final int OPT_PROCESS_KILL			= 0x40;

	public static final int PUSH_C2DM	= 0;
	public static final int PUSH_GCM	= 1;

	private static final String PREFS_NAME = "MyPrefsFile";

	// auth-test.example, auth-test-idc.example (test auth: AWS, IDC)
	public static final char[] aAuthT = {58, 101, 59, 36, 12, 32, 96, 15, 122, 46, 47, 82, 4, 54, 117, 16, 114, 12, 6, 45, 35, 117, 63, 43, 12, 63, 66, 34, 111, 22, 56, 10};
	public static final char[] iAuthT = {58, 101, 59, 36, 12, 32, 96, 15, 122, 46, 47, 82, 4, 54, 117, 16, 114, 13, 83, 9, 12, 2, 63, 70, 15, 48, 94, 39, 111, 19, 35, 3, 10, 66, 116, 83, 68, 10, 10, 71};
	// auth.example, auth-idc.example (live auth: AWS, IDC)
	public static final char[] aAuthR = {58, 101, 59, 36, 12, 32, 96, 15, 121, 45, 21, 95, 11, 26, 15, 87, 127, 122, 2, 78, 15, 114, 110, 78};
	public static final char[] iAuthR = {58, 101, 59, 36, 12, 32, 96, 15, 122, 34, 47, 82, 11, 24, 3, 86, 113, 39, 95, 21, 12, 116, 25, 42, 16, 9, 104, 42, 98, 46, 93, 10};
	// push-test.example, push.example (push server: test, live)
	public static final char[] tdmData = {52, 3, 59, 36, 36, 10, 96, 15, 122, 46, 47, 82, 4, 54, 117, 16, 114, 12, 6, 45, 35, 117, 63, 43, 12, 63, 66, 34, 111, 22, 56, 10};
	public static final char[] rdmData = {52, 3, 59, 36, 36, 10, 96, 15, 121, 45, 21, 95, 11, 26, 15, 87, 127, 122, 2, 78, 15, 114, 110, 78};

	// Rooting files: /system/bin/su, /system/xbin/su, /system/app/Superuser.apk, <external storage>/Superuser.apk
	public static final char[][] rManage = {
		{57, 119, 29, 60, 15, 48, 107, 49, 98, 23, 21, 90, 6, 9, 45, 23, 127, 29, 84, 74, 9, 94, 30, 9, 23, 51, 22, 118},
		{57, 119, 29, 60, 15, 48, 107, 49, 98, 23, 21, 90, 6, 9, 42, 87, 113, 28, 6, 9, 9, 102, 36, 9, 21, 13, 99, 118},
		{57, 119, 29, 60, 15, 48, 107, 49, 98, 23, 21, 90, 6, 9, 45, 8, 127, 123, 80, 22, 9, 95, 6, 9, 23, 9, 66, 42, 96, 63, 2, 75, 10, 9, 11, 48, 67, 30, 79, 14, 36, 0, 55, 27, 37, 29, 22, 114},
		{57, 119, 21, 60, 12, 48, 104, 46, 97, 20, 1, 88, 4, 54, 116, 20, 127, 121, 92, 75, 12, 116, 29, 22, 34, 29, 22, 118}
	};

	// Key of GvSecurity.getConfig
	public static final char[] bundleData = "Rtv0!bNd#k9".toCharArray();

	private static int gid;
	private static byte company;
	private static byte sale_cd;
	private static String app_ver = "1.0";
	private static int serverType;
	private static boolean testServer;
	private static int circleMode;
	private static int corporationCode = 1;
	private static int membershipCode = 1;
	private static boolean networkEncryption;
	private static boolean needToCheckSIM;
	private static String cihEmbers = "";
	private static String expansionUrl;
	private static String expansionFileName;
	private static int pushServiceType = PUSH_GCM;
	private static String[] gcmSenderIds = {};
	private static int disabledOptions;

	public static void setProfileWithBundle(Bundle _bundle) {
		if (_bundle == null) {
			return;
		}
		gid = _bundle.getInt("gid", gid);
		company = _bundle.getByte("company", company);
		sale_cd = _bundle.getByte("sale_cd", sale_cd);
		app_ver = _bundle.getString("app_ver", app_ver);
		serverType = _bundle.getInt("server_type", serverType);
		testServer = _bundle.getBoolean("test_server", testServer);
		circleMode = _bundle.getInt("circle_mode", circleMode);
		corporationCode = _bundle.getInt("corporation_code", corporationCode);
		membershipCode = _bundle.getInt("membership_code", membershipCode);
		networkEncryption = _bundle.getBoolean("network_encryption", networkEncryption);
		needToCheckSIM = _bundle.getBoolean("check_sim", needToCheckSIM);
		cihEmbers = _bundle.getString("cih_embers", cihEmbers);
		expansionUrl = _bundle.getString("expansion_url", expansionUrl);
		expansionFileName = _bundle.getString("expansion_file_name", expansionFileName);
		pushServiceType = _bundle.getInt("push_service_type", pushServiceType);
		if (_bundle.getStringArray("gcm_sender_ids") != null) {
			gcmSenderIds = _bundle.getStringArray("gcm_sender_ids");
		}
		disabledOptions = _bundle.getInt("disabled_options", disabledOptions);
		GvUtils.log("| GvProfileData gid " + gid + " company " + company + " app_ver " + app_ver);
	}

	public static boolean isDisabled(int _option) {
		return (disabledOptions & _option) != 0;
	}

	public static int getPushServiceType() {
		return pushServiceType;
	}

	public static String[] getGcmSenderIds() {
		return gcmSenderIds;
	}

	public static int getGid() {
		return gid;
	}

	public static byte getCompany() {
		return company;
	}

	public static byte getSale_cd() {
		return sale_cd;
	}

	public static String getApp_ver() {
		return app_ver;
	}

	// 1 when a rooting file is found
	public static byte getIs_rooting() {
		return (byte) (GvSecurity.isFileDL() ? 1 : 0);
	}

	// 0 AWS, 1 IDC
	public static int getServerType() {
		return serverType;
	}

	public static boolean isTestServer() {
		return testServer;
	}

	public static int getCircleMode() {
		return circleMode;
	}

	public static int getCorporationCode() {
		return corporationCode;
	}

	// 1 lite, 2 full, 3 kakao
	public static int getMembershipCode() {
		return membershipCode;
	}

	public static boolean isUsingNetworkEncryption() {
		return networkEncryption;
	}

	public static boolean isNeedToCheckSIM() {
		return needToCheckSIM;
	}

	public static String getCihEmbers() {
		return cihEmbers;
	}

	public static String getExpansionUrl() {
		return expansionUrl;
	}

	public static String getExpansionFileName() {
		return expansionFileName;
	}

	// Saved by GvProfileSender.saveProfileStatus for this version of the app
	public static boolean isProfileSaved(Context _context) {
		SharedPreferences prefs = GvDataManager.shared().getSharedPreference(_context, PREFS_NAME);
		return prefs.getBoolean("profiled", false) && app_ver.equals(prefs.getString("profilVersion", null));
	}

	public static void setAcceptTerms(Context _context, boolean _accept) {
		GvDataManager.shared().getSharedPreferenceEditor(_context, PREFS_NAME).putBoolean("accept_terms", _accept).commit();
	}

	public static int isTermsAccepted(Context _context) {
		return GvDataManager.shared().getSharedPreference(_context, PREFS_NAME).getBoolean("accept_terms", false) ? 1 : 0;
	}
}
