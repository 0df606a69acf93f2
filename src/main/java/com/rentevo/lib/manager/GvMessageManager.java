package com.rentevo.lib.manager;

import android.os.Handler;
import android.os.Message;

public class GvMessageManager {

	private static GvMessageManager instance;

	private Handler mHandler;

	public static GvMessageManager shared() {
		if (instance == null) {
			instance = new GvMessageManager();
		}
		return instance;
	}

	public void setMessageHandler(Handler _handler) {
		mHandler = _handler;
	}

	public void sendMessage(int _what, Object _obj, int _arg1, int _arg2) {
		if (mHandler != null) {
			mHandler.sendMessage(Message.obtain(mHandler, _what, _arg1, _arg2, _obj));
		}
	}
}
