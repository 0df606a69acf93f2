package com.rentevo.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.rentevo.lib.utils.GvUtils;

import java.io.InputStream;

public class GvDataManager {

	private static final String PUSH_PREFS = "GvPushData";

	private static GvDataManager instance;

	public static GvDataManager shared() {
		if (instance == null) {
			instance = new GvDataManager();
		}
		return instance;
	}

	public SharedPreferences getSharedPreference(Context _context, String _name) {
		return _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getSharedPreferenceEditor(Context _context, String _name) {
		return getSharedPreference(_context, _name).edit();
	}

	// 사용자가 푸쉬를 거부하지 않았으면 true
	public boolean isUserAcceptC2dm(Context _context) {
		return getSharedPreference(_context, PUSH_PREFS).getBoolean("acceptPush", true);
	}

	public boolean isRegisrationIdSent(Context _context) {
		return getSharedPreference(_context, PUSH_PREFS).getBoolean("registrationIdSent", false);
	}

	public void setRegisrationIdSent(Context _context, boolean _sent) {
		getSharedPreferenceEditor(_context, PUSH_PREFS).putBoolean("registrationIdSent", _sent).commit();
	}

	public boolean isUnregisrationSent(Context _context) {
		return getSharedPreference(_context, PUSH_PREFS).getBoolean("unregistrationSent", false);
	}

	public void setUnRegisrationSent(Context _context, boolean _sent) {
		getSharedPreferenceEditor(_context, PUSH_PREFS).putBoolean("unregistrationSent", _sent).commit();
	}

	// The lib's images ship as class-path resources: images/<name>.png beside this class
	public Drawable getDrawable(String _name) {
		InputStream in = GvDataManager.class.getResourceAsStream("images/" + _name + ".png");
		if (in == null) {
			GvUtils.log("| GvDataManager no image " + _name);
			return null;
		}
		try {
			return Drawable.createFromStream(in, _name);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
