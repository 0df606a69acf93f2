package com.rentevo.nexus2.live;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RentevoLive {

	// events of the Live pages (LiveWebView.sendEvent)
	public static final int EVENT_LOGIN = 1;
	public static final int EVENT_LOGIN_DISMISSED = -2;

	private static final String LIVE_HOME_URL = "http://live.example/";
	private static final String LIVE_LOGIN_URL = LIVE_HOME_URL + "login.php";
	private static final String LIVE_STARTUP_URL = "home.php";

	private static RentevoLive _instance = null;

	public static RentevoLive shared() {
		if(_instance == null){
			_instance = new RentevoLive();
		}
		return _instance;
	}

	public interface RentevoLiveEventListener {
		public void onLiveEvent(int _event);
	}

	// 1 : Live without the category bar
	public int mLiveType = 0;

	private Context mContext;
	private RentevoLiveLoginDialog mLoginDialog;

	private RentevoLiveEventListener mLiveEventListener = new RentevoLiveEventListener() {
		@Override
		public void onLiveEvent(int _event) {
			System.out.println("+-------------------------------");
			System.out.println("|"+"\tRentevoLive event : "+"\t "+_event);
			System.out.println("+-------------------------------");

			if(_event == EVENT_LOGIN && isLogined()){
				if(mLoginDialog != null){
					mLoginDialog.dismiss();
					mLoginDialog = null;
				}
				openRentevoLive(getLoginStartupUrl());
			}else if(_event == EVENT_LOGIN_DISMISSED){
				mLoginDialog = null;
			}
		}
	};

	public void setContext(Context _context) {
		mContext = _context;
	}

	public boolean isLogined() {
		String key = readKey();
		String session = readSession();
		return key != null && key.length() > 0 && session != null && session.length() > 0;
	}

	public void openRentevoLive(String _url) {
		Intent intent = new Intent(mContext, RentevoLiveActivity.class);
		intent.putExtra("url", _url);
		mContext.startActivity(intent);
	}

	public String getLoginStartupUrl() {
		return LIVE_STARTUP_URL;
	}

	public void showLoginDialogue() {
		mLoginDialog = new RentevoLiveLoginDialog(mContext);
		mLoginDialog.show();
	}

	public RentevoLiveEventListener getLiveEventListener() {
		return mLiveEventListener;
	}

	public String getLoginUrl() {
		return LIVE_LOGIN_URL;
	}

	public String getHomeUrl() {
		return LIVE_HOME_URL;
	}

	// query of the login page: who asks (package) and the key kept from an earlier login
	public String getLoginHeader() {
		return "pkg=" + encode(mContext.getPackageName()) + "&key=" + encode(readKey());
	}

	// post data of the Live pages: the key and session kept by the login
	public String getHeaderData() {
		return getLoginHeader() + "&session=" + encode(readSession());
	}

	private String readKey() {
		LiveDatabase db = new LiveDatabase(mContext);
		db.open();
		String key = db.readKey();
		db.close();
		return key;
	}

	private String readSession() {
		LiveDatabase db = new LiveDatabase(mContext);
		db.open();
		String session = db.readSession();
		db.close();
		return session;
	}

	private static String encode(String _text) {
		if(_text == null)
			return "";
		try {
			return URLEncoder.encode(_text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
