/*
 * Static Android helpers that read device, SIM, carrier and locale values, schedule and cancel
 * local notification alarms, save and load small files in app-private storage, and build a dialog
 * that ends the process when closed. Most identifier getters share one convention: a null value or
 * one shorter than 5 characters becomes the string "0". getPhoneNumber relies on isDomestic, which
 * reads the carrier code built by getCarrierName, and both phone getters are blanked when the
 * profile's phone-number option is disabled. Logging is gated by a static flag set through
 * setDebugLogEnable and prefixed with the shared static tail.
 */
package com.rentevo.lib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rentevo.lib.profile.GvProfileData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GvUtils {

	/**
	 * Gate for log; off until setDebugLogEnable(true) is called, so log messages are dropped by
	 * default.
	 */
	private static boolean isLogOn = false;
	public static final String LIB_VERSION = "";
	
	/**
	 * Prefix for every log line; it is set outside this class, and if it is still null the line
	 * starts with "null>> ".
	 */
	public static String tail;
	

	public static void setDebugLogEnable(boolean _isOn){
		isLogOn = _isOn;
	}

	public static void log(String _log){
		if (isLogOn)
			Log.i("#GvLib##", tail+ ">> " + _log);
	}

	/**
	 * Normalizes the line-1 number to a local form beginning "01". Example: "+821012345678" has
	 * length 13 and does not start with "01", so rear is the last 7 digits "2345678" and checkSet
	 * is "+82101". No three-digit code matches, but "10" is found at offset 3, so front becomes
	 * "0101" and the result is "01012345678".
	 */
	public static String getPhoneNumber(Context _context){
		TelephonyManager tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = tManager.getLine1Number();
		int length = 0;
		if (phoneNum != null )
			length = phoneNum.length();
		if (length >= 10){
			if (!phoneNum.substring(0, 2).equals("01")){
				StringBuffer front = new StringBuffer();
				String rear = phoneNum.substring(length-7, length);
				String checkSet = phoneNum.substring(0, length-7);

				// Tries the three-digit codes first, then the same codes without the leading zero,
				// adding the zero back. Only a match after position 0 counts, and the first code
				// found wins.
				int offset = checkSet.indexOf("010");
				if (offset > 0){
					front.append(checkSet.substring(offset));
				}else{
					offset = checkSet.indexOf("011");
					if (offset > 0){
						front.append(checkSet.substring(offset));
					}else{
						offset = checkSet.indexOf("016");
						if (offset > 0){
							front.append(checkSet.substring(offset));
						}else{
							offset = checkSet.indexOf("017");
							if (offset > 0){
								front.append(checkSet.substring(offset));
							}else{
								offset = checkSet.indexOf("018");
								if (offset > 0){
									front.append(checkSet.substring(offset));
								}else{
									offset = checkSet.indexOf("019");
									if (offset > 0){
										front.append(checkSet.substring(offset));
									}
									else{
										offset = checkSet.indexOf("10");
										if (offset > 0){
											front.append("0").append(checkSet.substring(offset));
										}else{
											offset = checkSet.indexOf("11");
											if (offset > 0){
												front.append("0").append(checkSet.substring(offset));
											}else{
												offset = checkSet.indexOf("16");
												if (offset > 0){
													front.append("0").append(checkSet.substring(offset));
												}else{
													offset = checkSet.indexOf("17");
													if (offset > 0){
														front.append("0").append(checkSet.substring(offset));
													}else{
														offset = checkSet.indexOf("18");
														if (offset > 0){
															front.append("0").append(checkSet.substring(offset));
														}else{
															offset = checkSet.indexOf("19");
															if (offset > 0){
																front.append("0").append(checkSet.substring(offset));
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// When no code was found after position 0, offset is not positive, so the last 9
				// digits are used with "01" put in front.
				if (offset > 0){
					phoneNum = front.append(rear).toString();
				}else{
					phoneNum = "01"+ phoneNum.substring(length-9, length);
				}
			}
		}
		// length is still the original length, so a number that started short is rejected here.
		// Any non-domestic carrier also yields "0", whatever the number was.
		if (phoneNum == null || length < 5 || !isDomestic(_context)){
			phoneNum = "0";
		}

		if (GvProfileData.isDisabled(GvProfileData.OPT_PHONE_NUMBER)) {
			phoneNum = "0";
		}

		return phoneNum;
	}
	
	/**
	 * Same source and "0" rules as getPhoneNumber, but without the code search or the domestic
	 * check: any number of 10 or more characters not starting with "01" becomes "01" plus its last
	 * 9 digits.
	 */
	public static String getOldPhoneNumber(Context _context){
		TelephonyManager tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = tManager.getLine1Number();
		int length = 0;
		if (phoneNum != null )
			length = phoneNum.length();
		if (length >= 10){
			if (!phoneNum.substring(0, 2).equals("01")){

				phoneNum = "01"+ phoneNum.substring(length-9, length);
			}
		}
		if (phoneNum == null || length < 5 ){
			phoneNum = "0";
		}

		if (GvProfileData.isDisabled(GvProfileData.OPT_PHONE_NUMBER)) {
			phoneNum = "0";
		}

		return phoneNum;
	}


	/**
	 * Build.MODEL is cut to at most 20 characters, for example a 25-character model keeps its
	 * first 20.
	 */
	public static String getPhoneModel(){
		String _model = Build.MODEL;
		if (_model.length() > 20)
			_model = _model.substring(0, 20);
		return _model;
	}


	public static String getMacAddress(Context _context){
		WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		String macAdd = wm.getConnectionInfo().getMacAddress();

		if (macAdd == null || (macAdd.length() < 5))
			macAdd = "0";
		return macAdd;
	}
	
	public static String getDeviceID(Context _context){
		TelephonyManager tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String _imei = tManager.getDeviceId();

		if (_imei == null || _imei.length() < 5){	// fail to get the device id
			_imei = "0";	//set the guest id as "0"
		}
		return _imei;
	}
	
	/**
	 * Alias kept alongside getDeviceID; both return the same value, including the guest id "0".
	 */
	public static String getUDID(Context _context){
		return getDeviceID(_context);
	}

	/**
	 * Falls back to the telephony device id, so the result can still be "0" when neither id is
	 * available.
	 */
	public static String getAndroidID(Context _context){
		String _androidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (_androidID == null || _androidID.length() < 5)	// fail to get the Android id
			_androidID = getDeviceID(_context);	//use device id instead.
		else if (_androidID.equals(""))
			_androidID = getDeviceID(_context);	//use device id instead.

		return _androidID;
	}

	public static String getUUID(Context _context){
		return getAndroidID(_context);
	}



	public static String getSimSerialNumber(Context _context){
		TelephonyManager tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String _serial = tManager.getSimSerialNumber();

		if (_serial == null || _serial.length() < 5)	// fail to get the sim serial number
			_serial = "0";
		return _serial;
	}

	public static String getOsVersion(){
		// SDK_INT as a decimal string, for example "19".
		String version = Build.VERSION.SDK_INT + "";
		return version;
	}

	public static String getLanguageCode(){
		// Locale.toString gives forms like "en_US" or just "en".
		return Locale.getDefault().toString();
	}

	/**
	 * Performs a name lookup that may block; an unresolvable host is logged and returns null
	 * instead of an address string.
	 */
	public static String getInetHostAddress(String _hostUrl){
		InetAddress address = null;
		try {
			address = InetAddress.getByName(_hostUrl);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return (address != null) ? address.getHostAddress() : null;
	}

	public static char[][] mapData = {};

	public static String getStringFromBytes(byte[] _data){
		int dataLength = _data.length;
		StringBuffer sb = new StringBuffer(dataLength);
		for (int _i = 0; _i < dataLength; _i++) {
			sb.append((char) (_data[_i] & 0xff));
		}
		return sb.toString();
	}

	// reads into _buf until _len bytes are there or the stream ends; returns how many were read
	public static int readUpTo(InputStream _in, byte[] _buf, int _len) throws IOException {
		int count = 0;
		int n;
		// read may return fewer bytes than asked, so the loop keeps reading at the next offset.
		// The result is below _len only when the stream ends first, and _len 0 returns 0 without
		// reading.
		while (count < _len && (n = _in.read(_buf, count, _len - count)) != -1) {
			count += n;
		}
		return count;
	}

	/**
	 * Shorthand for a plain notification: type "1" with no button labels.
	 */
	public static void setLocalPushNotification(Context _context, int _id, String _title, String _sender, String _message, String _callbackUrl, int _seconds){
		setLocalPushNotification(_context, _id, _title, _sender, _message, _callbackUrl, "1", null, null, _seconds);
			
	}
	
	/**
	 * _type must be non-null because equals is called on it. Button labels are attached only for
	 * type "2".
	 */
	public static void setLocalPushNotification(Context _context, int _id, String _title, String _sender, String _message, String _callbackUrl, String _type, String _leftbtn , String _rightbtn, int _seconds){

		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(_context.getPackageName());

		intent.putExtra("title", _title);
		intent.putExtra("sender", _sender);
		intent.putExtra("msg", _message);
		intent.putExtra("callback",_callbackUrl);
		intent.putExtra("gvNotificationId",_id+"");
		if(_type.equals("2")){
			intent.putExtra("pushtype",_type);
			intent.putExtra("leftbtn",_leftbtn);
			intent.putExtra("rightbtn",_rightbtn);
		}
		
		// The request code is _id and FLAG_UPDATE_CURRENT is set, so scheduling again with the
		// same id refreshes the extras on the same PendingIntent, and AlarmManager.set replaces
		// that intent's earlier alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Fire time is now plus _seconds; RTC_WAKEUP wakes the device at that wall-clock time.
		calendar.add(Calendar.SECOND, _seconds);

		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
		
	}

	/**
	 * Rebuilds the same action, category and request code as setLocalPushNotification.
	 * PendingIntent matching ignores extras, so this finds the scheduled alarm without them.
	 */
	public static void cancelLocalPushNotification(Context _context, int _id){
		Intent intent = new Intent("com.rentevo.push.intent.LOCAL");
		intent.addCategory(_context.getPackageName() );
		PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	/**
	 * True when the device has no phone radio, or its SIM is absent or in an unknown state.
	 */
	public static boolean isAndroidPlayer(Context _context){
		TelephonyManager tManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tManager.getSimState();

		boolean _valid = (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
				|| simState == TelephonyManager.SIM_STATE_ABSENT
				|| simState == TelephonyManager.SIM_STATE_UNKNOWN);

		return _valid;
	}

	/* Checking network state */
	/**************************************************
	 * @ return Connection state of network
	 * 		int -1: Not connected. >=0: Connected -> result corresponds to network mode
	 * 		(ConnectivityManager.TYPE_WIFI or ConnectivityManager.TYPE_MOBILE, ... etc)
	 ***************************************************/
	public static int isNetAvailable(Context _context) {
		boolean _reachable = false;

		ConnectivityManager conn_manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();

		if( network_info != null )
			_reachable = network_info.isConnected();

		// Returns -1 when there is no active network or it is not connected; otherwise returns the
		// network's type constant.
		return _reachable? network_info.getType():-1;

	}

	/**
	 * _context must be an Activity because of the cast in setOwnerActivity. Cancelable is false so
	 * the back key cannot close it, and both the neutral button and any dismissal kill the current
	 * process.
	 */
	public static AlertDialog getNonCancelalbeAlertDialog(Context _context, String _title, String _message){
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setCancelable(false);

		builder.setTitle(_title);
		builder.setMessage(_message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNeutralButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				GvUtils.log("|\tsetNeutralButton.  OK");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		AlertDialog alert = builder.create();
		alert.setOwnerActivity((Activity) _context);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
        	
            public void onDismiss(DialogInterface dialog) {
        		GvUtils.log("|\tsetOnDismissListener.  OK");
				android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
		return alert;
	}
	/**
	 * MCC(3) + MNC(2)
	 */
	public static String getCarrierName(Context _context){
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String rtn = tm.getNetworkOperator();
		if (rtn == null )rtn = "0";
		else{
			int length = rtn.length();
			// Codes of 4 or fewer characters become "0". For MCC "450" the result is the MCC plus
			// the last two characters, so "450005" becomes "45005". Other MCCs are returned whole,
			// so "310260" stays unchanged.
			if (length > 4){
				String mcc = rtn.substring(0, 3);
				String mnc = rtn.substring(length-2, length);
				if (mcc.equals("450")){
					rtn = mcc + mnc;
				}
			}else
				rtn = "0";
		}
		return rtn;
	}

	public static String getNetworkMcc(Context _context){
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String rtn = tm.getNetworkOperator();
		if (rtn == null )rtn = "0";
		else if (rtn.length() > 4){
			rtn = rtn.substring(0, 3);
		}else
			rtn = "0";

		return rtn;
	}

	/**
	 * Returns true if the network MCC belongs to Japan, Korea, Taiwan or China.
	 */
	public static boolean isAsiaClient(Context _context){
		String operator = getNetworkMcc(_context);
		boolean _bRtn = false;
		// "0" means getNetworkMcc found no usable operator code, so the client is not counted as
		// Asian.
		if (operator.equals("0")){
			_bRtn = false;
		}else if (operator.equals("450") //Korea
				|| operator.equals("441") //Japan
				|| operator.equals("440") //Japan
				|| operator.equals("461") //China
				|| operator.equals("460") //China
				|| operator.equals("466") //Taiwan
				){
			_bRtn = true;
		}
		return _bRtn;
	}

	public static String getLanguage(Context _context){
		String rtn = Locale.getDefault().toString();
		if (rtn == null )rtn = "0";
		return rtn;
	}

	/**
	 * Matches only three exact five-character codes, which depend on getCarrierName keeping the
	 * "450" MCC plus a two-character MNC.
	 */
	public static boolean isDomestic(Context _context){
		String name = GvUtils.getCarrierName(_context);
		GvUtils.log("");
		GvUtils.log("|\tisDomestic\tCarrier Name = "+ name);
		GvUtils.log("");
		return (name.equals("45005") || name.equals("45008") || name.equals("45006"));
	}

	public static int getMCC(Context _context){
		// Reads MCC and MNC from the resource configuration rather than from the telephony
		// service; the platform reports 0 when they are undefined.
		Configuration config = _context.getResources().getConfiguration();
		return config.mcc;
	}
	public static int getMNC(Context _context){
		Configuration config = _context.getResources().getConfiguration();
		return config.mnc;
	}
	public static String getTimeZone(Context _context){
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		TimeZone tz = cal.getTimeZone();

		// Short name of the default zone without daylight saving, in the default locale.
		String rtn = tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
		if (rtn == null) rtn = "0";
		return rtn;
	}

	public static String getTimeString(long durationInMilliseconds) {

		SimpleDateFormat sdf; 
		// 3600000 ms is 60 × 60 × 1000, one hour. Durations longer than an hour get the first
		// formatter; the value is formatted as a Date counted from the epoch.
		if (durationInMilliseconds > 3600000)
			sdf = new SimpleDateFormat("", Locale.getDefault());
		else
			sdf = new SimpleDateFormat("", Locale.getDefault());

		return sdf.format(new Date(durationInMilliseconds));

	}

	public static void openUrl(Context _context, String _query){

		try {
			// Intent.getIntent parses the string as an intent URI, and the action is then forced
			// to VIEW. A malformed URI is logged and nothing is started.
			_context.startActivity(Intent.getIntent(_query).setAction(Intent.ACTION_VIEW));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public static String getGoogleAccount(Context _context){

		String googleAccount = null;
		// Returns the name of the first "com.google" account, or null when there is none.
		Account[] accounts = AccountManager.get(_context).getAccountsByType("com.google");
		if (accounts.length > 0)
			googleAccount = accounts[0].name;
		return googleAccount;
	}
	
	/**
	 * Returns buf.length on success and 0 on any failure, so an empty buf cannot be told apart
	 * from a failure. openFileOutput with MODE_PRIVATE replaces any earlier content, and flush
	 * followed by sync forces the bytes to storage before close.
	 */
	public static int saveDataToFile(Context _context, String strFile, byte[] buf) {
		
		int result = 0;
		File path = _context.getFilesDir();
		File newFile = new File(path.getAbsolutePath(), strFile);
		
		try {
			if (newFile.exists() || newFile.createNewFile()) {
				if (newFile.canWrite()) {
					FileOutputStream os;
					os = _context.openFileOutput(strFile, Context.MODE_PRIVATE);
					try {
						os.write(buf);
						os.flush();
						os.getFD().sync();
					} finally {
						os.close();
					}
				} else {
					return result;
				}
			} else {
				return result;
			}
		} catch (Exception e) {
			System.out.println("saveDataToFile exception occur");

			e.printStackTrace();
			return result;
		}
		
		result = buf.length;
		return result;
	}
	
	/**
	 * Returns the whole file only if a single read fills a buffer of the file's length; otherwise
	 * it returns null. An empty file reads 0 of 0 bytes and yields an empty array.
	 */
	public static byte[] readDataFromFile(Context _context, String strFile) {
		byte[] result = null;
		File path = _context.getFilesDir();
		File newFile = new File(path.getAbsolutePath(), strFile);
		
		if (newFile.exists() && newFile.canRead()) {
			try {
				FileInputStream fileIn = new FileInputStream(newFile);
				int length = (int) newFile.length();
				byte[] buf = new byte[length];
				int readSize = 0;
				
				BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
				try {
					readSize = bufferedIn.read(buf);
				} finally {
					bufferedIn.close();
				}
				
				if (length == readSize) {
					result = buf;
				}
			} catch (Exception e) {
				System.out.println("readDataFromFile exception occur");
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static void localBroadcastMessage(Context context, String message) {
		// The action is the package name plus ".MESSAGE_ACTION", sent with sendBroadcast to any
		// registered receiver.
		Intent intent = new Intent(context.getPackageName() + ".MESSAGE_ACTION");
		intent.putExtra("testMessage", message);
		context.sendBroadcast(intent);
	}
	
	public static boolean isApplicationForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task and reports true when its top activity belongs to
		// this package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
		    ComponentName topActivity = tasks.get(0).topActivity;
		    if (topActivity.getPackageName().equals(context.getPackageName())) {
		        return true;
		    }
		}
		
		return false;
	}
}
