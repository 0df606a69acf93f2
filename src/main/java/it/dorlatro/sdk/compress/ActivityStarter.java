/*
 * Starts an activity from a stored Intent when run, using the static context held in DeviceInfo.
 */
package it.dorlatro.sdk.compress;

import android.content.Intent;

/**
 * 入力したintentを元にactivityを開始する。
 */
final class ActivityStarter implements Runnable {
	/**
	 * activity開始に使用するintent
	 */
	private final Intent intent;

	/**
	 * コンストラクタ
	 * 
	 * @param intent
	 *            activity開始に使用するintent
	 */
	ActivityStarter(Intent intent) {
		this.intent = intent;
	}

	/**
	 * activityの開始
	 */
	@Override
	public final void run() {
		// DeviceInfo.appContext must be assigned before this runs; if it is still null, a
		// NullPointerException is thrown.
		DeviceInfo.appContext.startActivity(intent);
	}
}
