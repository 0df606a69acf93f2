package com.rentevo.lib.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

/**
 * Registration with Google's push service (GCM): the REGISTER / UNREGISTER intents go to Google's service,
 * its REGISTRATION answer comes to GCMBroadcastReceiver, which stores the id here.
 */
public final class GCMRegistrar {

	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	public static String getRegistrationId(Context _context) {
		return GvDataManager.shared().getSharedPreference(_context, PREFS_NAME).getString("regId", "");
	}

	public static void setRegistrationId(Context _context, String _regId) {
		GvDataManager.shared().getSharedPreferenceEditor(_context, PREFS_NAME).putString("regId", _regId).commit();
	}

	public static void register(Context _context, String... _senderIds) {
		StringBuilder senders = new StringBuilder();
		for (String id : _senderIds) {
			if (senders.length() > 0) {
				senders.append(',');
			}
			senders.append(id);
		}
		GvUtils.log("|GCM register senders " + senders);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(_context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", senders.toString());
		_context.startService(intent);
	}

	public static void unregister(Context _context) {
		GvUtils.log("|GCM unregister");
		setRegisteredOnServer(_context, false);
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(_context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		_context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context _context) {
		return GvDataManager.shared().getSharedPreference(_context, PREFS_NAME).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context _context, boolean _flag) {
		GvDataManager.shared().getSharedPreferenceEditor(_context, PREFS_NAME).putBoolean("onServer", _flag).commit();
	}

	// The receiver is the manifest's: nothing was registered at run time that must be released here.
	public static void onDestroy(Context _context) {
		GvUtils.log("|GCM onDestroy " + _context.getClass().getName());
	}
}
