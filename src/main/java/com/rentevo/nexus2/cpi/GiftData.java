/*
 * Holds the user, device and app details for the gift service in static fields that other code
 * fills in, and turns them into request JSON. getJsonData puts the command name and a fixed
 * connect_version into an object, then adds one payload array chosen by the command. Each private
 * builder wraps a single object in that array. makeBundleData and setBundleData copy the fields to
 * and from an Android Bundle under matching keys, so the state can be passed between components.
 * releaseGiftData clears most of the fields, so later requests from that point carry fewer keys.
 */
package com.rentevo.nexus2.cpi;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftData
{
	// for http
	public static final String CMD_CONNECT = "CPI_CONNECT_INFO";
	public static final String CMD_REQUEST_OFFER = "CPI_REQEST_OFFER";
	public static final String CMD_REQUEST_GIFT = "CPI_REQUEST_GIFT";
	public static final String CMD_RESULT_GIFT = "CPI_RESULT_GIFT";


	// basic temp info
	public static String uuid;					/* 	user uuid	*/
	public static String mdn;					/* 	phone number */
	public static String udid; 					/* 	unique device id	*/
	public static String macAdd;				/* 	MAC address */
	public static String carriorCode;				/* 	carrior type	*/

	// device info
	public static String model;					/* 	Model Phone	*/
	public static String platform;				/* 	OS version	*/
	public static String locale;				/* 	지역정보	*/
	public static String gmt;					/* 	GMT	*/
	public static String startTime;				/* 	Application Start Time	*/
	public static String playTime;				/* 	Application Total Play Time	*/
	public static int duration = 0;				/* 	Offerwall Enable Duration	*/	

	// app info
	public static String appKey;				/* 	App Key	*/
	public static String packageName;			/* 	package name	*/	
	public static String gid;					/* 	game id	*/
	public static String saleCode;				/* 	sale code	*/
	public static String marketCode;			/* 	Market Code	*/
	public static String appVersion;			/* 	app version	*/

	/**
	 * Replaced by makeBundleData and returned by getGiftBundle; it stays null until makeBundleData
	 * has run once.
	 */
	private static Bundle giftBundleData = null;

	/**
	 * Written by GiftNet after the connect reply; true only when the reply's first character is
	 * "1".
	 */
	public static boolean isOfferwallEnabled = false;

	/**
	 * Each of the four known commands adds exactly one payload key. Any other command gives an
	 * object with only command and connect_version. A null _requestType throws
	 * NullPointerException at the first equals, which the JSONException catch does not handle.
	 */
	public static JSONObject getJsonData(
			final String _requestType)
	{
		JSONObject jsonData = new JSONObject();

		try
		{
			jsonData.put( "command",			_requestType);
			jsonData.put( "connect_version",	"1.0.7");

			if(_requestType.equals(CMD_CONNECT)) {
				jsonData.put( "connect",			getConnectJson());
			}
			else if(_requestType.equals(CMD_REQUEST_OFFER)) {
				jsonData.put( "offer",			getRequestOfferJson());
			}
			else if(_requestType.equals(CMD_REQUEST_GIFT)) {
				jsonData.put( "gift_request",			getRequestGiftJson());
			}
			else if(_requestType.equals(CMD_RESULT_GIFT)) {
				jsonData.put( "gift_result",			getResultGiftJson());
			}
		}
		catch(JSONException e1) {
			e1.printStackTrace();
		}

		return jsonData;
	}

	/**
	 * The fullest payload: every identity, device and app field in one object. If a put threw
	 * partway, the array created at the start would be returned empty.
	 */
	private static JSONArray getConnectJson()
	{
		JSONArray 	jsonArray 	= null;
		try
		{
			JSONObject jobj 	= new JSONObject();
			jsonArray 			= new JSONArray();

			// org.json's put removes the key when the value is null, so any field not yet set is
			// left out of the payload rather than sent as null.
			jobj.put( "uuid", 		uuid); 
			jobj.put( "mdn", 		mdn);
			jobj.put( "udid", 		udid);
			jobj.put( "macadd", 	macAdd);
			jobj.put( "carrier", 	carriorCode);
			jobj.put( "os_version", platform);
			jobj.put( "start_time", startTime);
			jobj.put( "play_time", 	playTime);
			jobj.put( "locale", 	locale);
			jobj.put( "gmt", 		gmt);
			jobj.put( "model", 		model);
			jobj.put( "package",	packageName);
			jobj.put( "app_key", 	appKey);
			jobj.put( "gid", 		gid);
			jobj.put( "sale_code", 	saleCode);
			jobj.put( "market_code",marketCode);
			jobj.put( "app_version",appVersion);

			// JSONArray.put returns the same array, so this assignment keeps the one-element
			// array.
			jsonArray = jsonArray.put(jobj);
		}
		catch (JSONException e)
		{
			 
			System.out.println("+-------------------------------");
			System.out.println("|makeJson Exception\t ");	

			System.out.println("+-------------------------------");
			e.printStackTrace();
		}

		return jsonArray;
	}

	/**
	 * The offer payload and the gift-request payload send the same six fields: the user and device
	 * identifiers plus app_key.
	 */
	private static JSONArray getRequestOfferJson()
	{
		JSONArray 	jsonArray 	= null;
		try
		{
			JSONObject jobj 	= new JSONObject();
			jsonArray 			= new JSONArray();

			jobj.put( "uuid", 		uuid);
			jobj.put( "mdn", 		mdn);
			jobj.put( "udid", 		udid);
			jobj.put( "macadd", 	macAdd);
			jobj.put( "carrier", 	carriorCode);
			jobj.put( "app_key", 	appKey);
			jsonArray = jsonArray.put(jobj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		 
		}

		return jsonArray;
	}

	private static JSONArray getRequestGiftJson()
	{
		JSONArray 	jsonArray 	= null;
		try
		{
			JSONObject jobj 	= new JSONObject();
			jsonArray 			= new JSONArray();

			jobj.put( "uuid", 		uuid);
			jobj.put( "mdn", 		mdn);
			jobj.put( "udid", 		udid);
			jobj.put( "macadd", 	macAdd);
			jobj.put( "carrier", 	carriorCode);
			jobj.put( "app_key", 	appKey);
			jsonArray = jsonArray.put(jobj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();

		}

		return jsonArray;
	}

	/**
	 * Carries only uuid. GiftNet's result path sends the caller's own JSON from params[1] rather
	 * than this object.
	 */
	private static JSONArray getResultGiftJson()
	{
		JSONArray 	jsonArray 	= null;
		try
		{
			JSONObject jobj 	= new JSONObject();
			jsonArray 			= new JSONArray();

			jobj.put( "uuid", 		uuid);
			jsonArray = jsonArray.put(jobj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();

		}

		return jsonArray;
	}

	/**
	 * Leaves model, packageName, duration, isOfferwallEnabled and the saved bundle unchanged.
	 */
	public static void releaseGiftData()
	{
		uuid = null;
		mdn = null;
		udid = null;
		macAdd = null;
		carriorCode = null;
		platform = null;
		locale = null;
		gmt = null;
		startTime = null;
		playTime = null;
		appKey = null;
		gid = null;
		saleCode = null;
		marketCode = null;
		appVersion = null;
	}

	/**
	 * Takes a fresh snapshot of the fields. The old bundle is cleared first, so anyone still
	 * holding a reference from getGiftBundle sees it emptied.
	 */
	public static void makeBundleData()
	{
		if(giftBundleData != null)
		{
			giftBundleData.clear();
			giftBundleData = null;
		}
		giftBundleData = new Bundle();

		// The keys are the field names, and setBundleData reads the same keys, so rename both
		// together.
		giftBundleData.putString("uuid", uuid);
		giftBundleData.putString("mdn", mdn);
		giftBundleData.putString("udid", udid);
		giftBundleData.putString("macAdd", macAdd);
		giftBundleData.putString("carriorCode", carriorCode);
		giftBundleData.putString("platform", platform);
		giftBundleData.putString("locale", locale);
		giftBundleData.putString("gmt", gmt);
		giftBundleData.putString("model", model);
		giftBundleData.putString("startTime", startTime);
		giftBundleData.putString("playTime", playTime);
		giftBundleData.putString("appKey", appKey);
		giftBundleData.putString("gid", gid);
		giftBundleData.putString("saleCode", saleCode);
		giftBundleData.putString("marketCode", marketCode);
		giftBundleData.putString("appVersion", appVersion);
		giftBundleData.putString("packageName", packageName);
	}

	public static Bundle getGiftBundle()
	{
		return giftBundleData;
	}

	/**
	 * A null bundle leaves every field unchanged. A key missing from a non-null bundle reads as
	 * null and overwrites the field. duration and isOfferwallEnabled are not carried by the
	 * bundle.
	 */
	public static void setBundleData(Bundle _bundle)
	{
		try{
			if(_bundle != null)
			{
				uuid		= _bundle.getString("uuid");
				mdn			= _bundle.getString("mdn");
				udid		= _bundle.getString("udid");
				macAdd		= _bundle.getString("macAdd");
				carriorCode	= _bundle.getString("carriorCode");
				platform	= _bundle.getString("platform");
				locale		= _bundle.getString("locale");
				gmt			= _bundle.getString("gmt");
				model		= _bundle.getString("model");
				startTime	= _bundle.getString("startTime");
				playTime	= _bundle.getString("playTime");
				appKey		= _bundle.getString("appKey");
				gid			= _bundle.getString("gid");
				saleCode	= _bundle.getString("saleCode");
				marketCode	= _bundle.getString("marketCode");
				appVersion	= _bundle.getString("appVersion");
				packageName	= _bundle.getString("packageName");
	
				System.out.println("+Gift CPI ================");	
				System.out.println("|Set Bundle packageName :" + packageName);	
				System.out.println("+=============================");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
