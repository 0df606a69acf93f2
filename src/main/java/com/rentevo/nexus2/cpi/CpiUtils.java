/*
 * Static helpers that read device and app facts and turn each into a short string. Most methods
 * swap null or too-short values for "0", so callers get a non-null string. Several methods need a
 * Context for system services or content resolvers; the model, OS and locale helpers read only
 * static build or default-locale data.
 */
package com.rentevo.nexus2.cpi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CpiUtils {

    /**
     * gets App version of this app.
     */
    public static String getAppVersion(Context _context) {
        PackageInfo pInfo;
        // Returned when the package lookup fails.
        String str = "1.0.0";
        try {
            pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            str = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return str;
    }
    
    /**
     * get telephony number of device. 
     * if this value is null or length is under 5 letter, return "0"
     */
    public static String getMdn(Context _context) {
        TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        // May return null, which the check below turns into "0".
        String str = telephonyManager.getLine1Number();

        int length = 0;
        if (str != null) {
            length = str.length();
        }

        // Values under 5 characters count as unusable; "1234" becomes "0".
        if (str == null || length < 5) {
            str = "0";
        }

        return str;
    }
    
    /**
     * gets model of this device.
     */
    public static String getPhoneModel() {
        String _model = android.os.Build.MODEL;
        // Models longer than 20 characters are cut to the first 20.
        if (_model.length() > 20) {
            _model = _model.substring(0, 20);
        }
        return _model;
    }
    
    /**
     * gets mac address of this device.
     */
    public static String getMacAddress(Context _context) {
        WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        String macAdd = wm.getConnectionInfo().getMacAddress();
        
        // The same null or under-5-character rule as the other identifier helpers applies.
        if (macAdd == null || macAdd.length() < 5) {
            macAdd = "0";
        }
        return macAdd;
    }
    
    /**
     * gets IMEI of this device
     */
    public static String getDeviceID(Context _context) {
        TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        String _imei = telephonyManager.getDeviceId();

        if (_imei == null || _imei.length() < 5) {
            _imei = "0";
        }

        return _imei;
    }
    
    /**
     * gets Android ID of this device.
     */
    public static String getAndroidID(Context _context) {
        String _androidID = Settings.Secure.getString(
                                    _context.getContentResolver(), 
                                    Settings.Secure.ANDROID_ID);
        // Falls back to the device id, which may itself be "0".
        if (_androidID == null || _androidID.length() < 5) {
            _androidID = getDeviceID(_context);
        }
        
        // This one exact value is also replaced by the device id.
        if (_androidID.equals("9774d56d682e549c"))
            _androidID = getDeviceID(_context);
        return _androidID;
    }
    
    /**
     * gets os version of this device.
     */
    public static String getOsVersion() {
        int version = android.os.Build.VERSION.SDK_INT;
        // For SDK level 19 the result is "AD OS_19".
        return "AD OS_" + version;
    }
    
    /**
     * gets locale of this device.
     */
    public static String getLocaleID() {
        String rtn;
        Locale loc = Locale.getDefault();
        rtn = loc.toString();
        if (rtn == null)
            rtn = "0";
        return rtn;
    }
    
    /**
     * open a url in a default broswer.
     */
    public static void openUrl(Context _context, String _query) {
        Intent i;
        try {
            // Parses the string as an intent URI; a malformed string throws URISyntaxException,
            // which is only logged, so nothing opens.
            i = Intent.getIntent(_query);
            i.setAction(Intent.ACTION_VIEW);
            _context.startActivity(i);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * gets operator of this device
     */
    public static String getTelephonyOperator(Context _context) {
        String mcc;
        String mnc;
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty string is not null, so it is returned unchanged.
        String rtn = tm.getNetworkOperator();
        if (rtn == null) {
            rtn = "0";
        } else {
            int length = rtn.length();
            // Strings of 5 or more characters are split; for "450008" mcc is "450" and mnc is
            // "08", and the result is "45008". Any other mcc leaves the string unchanged.
            if (length > 4) {
                mcc = rtn.substring(0, 3);
                mnc = rtn.substring(length - 2, length);
                if (mcc.equals("450"))
                    rtn = mcc + mnc;
            }
        }
        return rtn;
    }

    /**
     * gets time zone of this device.
     */
    public static String getTimeZone(Context _context) {
        String rtn;
        Configuration userConfig = new Configuration();
        // Fills userConfig from system settings; its locale stays null when none is set, which
        // yields "0".
        Settings.System.getConfiguration(_context.getContentResolver(),
                userConfig);

        if (userConfig.locale == null)
            rtn = "0";
        else {
            Calendar cal = Calendar.getInstance(userConfig.locale);
            if (cal != null) {
                TimeZone tz = cal.getTimeZone();
                // Short, non-daylight name of the calendar's zone, shown in the default locale.
                rtn = tz.getDisplayName(false, TimeZone.SHORT,
                        Locale.getDefault());
            } else
                rtn = null;

            if (rtn == null)
                rtn = "0";
        }
        return rtn;
    }

}
