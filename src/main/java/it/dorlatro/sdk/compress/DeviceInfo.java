/*
 * Holds usage-analysis data in static fields shared across the SDK. Model, OS version, country,
 * language and time-zone values are read once, when the class loads, so later locale or zone
 * changes are not reflected. The remaining fields start at fixed defaults and are assigned
 * elsewhere.
 */
package it.dorlatro.sdk.compress;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 利用解析用にアプリ内に存在するデータを格納するクラス
 */
public final class DeviceInfo {
	public static String appId;

	/**
	 * TrackingSDKの保持するコンテキスト
	 */
	public static Context appContext;

	public static float scale;

	/**
	 * 端末のモデル名
	 */
	static String deviceModel = Build.MODEL;

	/**
	 * OSのバージョン
	 */
	static String osVersion = Build.VERSION.RELEASE;

	/**
	 * 端末の国
	 */
	static String country = Locale.getDefault().getCountry();

	/**
	 * 端末の言語
	 */
	static String language = Locale.getDefault().getLanguage();

	/**
	 * GMTからの差（秒）
	 */
	static int timezoneOffsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;

	/**
	 * default TimeZone
	 */
	static String timezoneId = TimeZone.getDefault().getID();

	/**
	 * Raw Map, so key and value types are not checked at compile time.
	 */
	public static Map attributes = new HashMap<>();

	public static int sessionCount = 0;

	static Map pendingEvents = new HashMap<>();

	static String referrer = null;

	/**
	 * Boxed, so it stays null until assigned; unboxing it earlier throws NullPointerException.
	 */
	static Integer retryCount;

	static boolean initialized = false;

	static boolean trackingEnabled = true;

	static Boolean isFirstLaunch;

	public static boolean debugMode = false;

}
