/*
 * Static entry point for the offer wall. connect must run first: it stores the context, which
 * later methods cast to Activity, fills GiftData with device and app values from CpiUtils, takes
 * the play time stored so far and resets it, and sends connect info only when the refresh period
 * has passed. startSession and endSession add elapsed milliseconds to that stored play time. The
 * offer button's visibility is posted to a Handler, and requestOffer opens RentevoGiftActivity
 * with GiftData's bundle. Network calls go through GiftNet with a command string.
 */
package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;

public class RentevoGift {

    public static final String version = "1.0.7";

    // variables
    private static String giftString;
    private static Context mContext;
    private static ImageButton offerButton;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first touches
     * this class.
     */
    private static Handler mHanler = new Handler();
    private static RentevoGiftListener giftListener;

    public static void setConfirmType(int _type) {
        confirmType = _type;
    }

    public static int getConfirmType() {
        return confirmType;
    }

    /**
     * Defaults to local confirmation; setConfirmType can switch it to server.
     */
    private static int confirmType = RentevoGift.CONFIRM_TYPE_LOCAL;
    public final static int CONFIRM_TYPE_LOCAL = 0;
    public final static int CONFIRM_TYPE_SERVER = 1;

    /**
     * @return the giftString
     */
    public static String getGiftString() {
        return giftString;
    }

    /**
     * @param giftString
     *            the giftString to set
     */
    public static void setGiftString(String giftString) {
        RentevoGift.giftString = giftString;
    }

    /**
     * @return the giftListener
     */
    public static RentevoGiftListener getGiftListener() {
        return giftListener;
    }

    /**
     * @param giftListener
     *            the giftListener to set
     */
    public static void setGiftListener(RentevoGiftListener giftListener) {
        RentevoGift.giftListener = giftListener;
    }

    /**
     * call this method for set on click listener of offer button. offer button
     */
    public static void setOfferwallButton(ImageButton _button) {
        // Replaces any earlier button reference; the old button keeps its listener.
        offerButton = _button;
        offerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RentevoGift.requestOffer();
            }
        });
    }

    /**
     * Start of the current session in milliseconds; set by connect and startSession and read by
     * endSession.
     */
    private static long timeStemp;

    /**
     * show offer button
     */
    public static void showOfferButton() {
        if (offerButton == null)
            return;

        // Stays hidden unless GiftData says the wall is enabled; that flag is loaded from
        // preferences in connect.
        if (GiftData.isOfferwallEnabled)
            mHanler.post(new Runnable() {
                public void run() {
                    offerButton.setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * hide offer button
     */
    public static void hideOfferButton() {
        if (offerButton != null)
            mHanler.post(new Runnable() {
                public void run() {
                    offerButton.setVisibility(View.INVISIBLE);
                }
            });
    }

    private static final int ONE_HOUR_IN_SECOND = 3600;
    private static final String GIFT_CHECK_TIME = "gift_check_time";
    private static final String GIFT_REFRESH_TIME = "gift_refresh_time";
    private static final String GIFT_WALL_ENABLED = "gift_wall_enabled";

    /**
     * refresh time check for service
     */
    private static boolean needToRefresh(SharedPreferences _updateCheckData) {
        long saveTime = _updateCheckData.getLong(GIFT_CHECK_TIME, 0);
        int refresh = _updateCheckData.getInt(GIFT_REFRESH_TIME, 0);
        // check refresh time
        if (saveTime != 0) {
            long timeGap = System.currentTimeMillis() - saveTime;
            // The cast to long happens before the multiply, so large hour counts do not overflow
            // int.
            if (timeGap < (long) refresh * ONE_HOUR_IN_SECOND * 1000) {
                System.out.println("+------------------------------");
                System.out.println("| RentevoGift Refresh Time block");
                System.out.println("| " + timeGap + " out of  " + (long) refresh
                        * ONE_HOUR_IN_SECOND * 1000);
                System.out.println("+------------------------------");
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * save ioe information and refresh period.
     */
    public static void saveEnableAndDuration(boolean _enabled, int _duration) {

        System.out.println("+------------------------------");
        System.out.println("| RentevoGift saveEnableAndDuration");
        System.out.println("| enabled " + _enabled);
        System.out.println("| duration " + _duration);
        System.out.println("+------------------------------");

        // Needs connect to have run with an Activity context; otherwise mContext is null or the
        // cast fails.
        SharedPreferences updateCheckData = ((Activity) mContext)
                .getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = updateCheckData.edit();
        // Stores the current time as the new check time, so needToRefresh blocks until _duration
        // hours pass.
        prefEditor.putLong(GIFT_CHECK_TIME, System.currentTimeMillis());
        prefEditor.putInt(GIFT_REFRESH_TIME, _duration);
        prefEditor.putBoolean(GIFT_WALL_ENABLED, _enabled);
        prefEditor.commit();

    }

    /**
     * connect with set of game data
     * 
     * @param _context
     * @param _appKey
     *            : application key
     * @param _gid
     *            : game id
     * @param _saleCode
     *            : sale code
     * @param _marketCode
     *            : market code
     */
    public static void connect(Context _context, String _appKey, int _gid,
            int _saleCode, int _marketCode) {
        // Every later method that reads preferences or starts an activity relies on this context.
        mContext = _context;

        SharedPreferences updateCheckData = ((Activity) mContext)
                .getPreferences(Context.MODE_PRIVATE);

        timeStemp = System.currentTimeMillis();
        // init reward data
        GiftData.isOfferwallEnabled = updateCheckData.getBoolean(
                GIFT_WALL_ENABLED, false);
        GiftData.uuid = CpiUtils.getAndroidID(mContext);
        GiftData.mdn = CpiUtils.getMdn(mContext);
        GiftData.udid = CpiUtils.getDeviceID(mContext);
        GiftData.macAdd = CpiUtils.getMacAddress(mContext);
        GiftData.carriorCode = CpiUtils.getTelephonyOperator(mContext);
        GiftData.platform = CpiUtils.getOsVersion();
        GiftData.locale = CpiUtils.getLocaleID();
        GiftData.gmt = CpiUtils.getTimeZone(mContext);
        GiftData.model = CpiUtils.getPhoneModel();
        GiftData.appKey = _appKey;
        GiftData.packageName = mContext.getPackageName();
        GiftData.gid = "" + _gid;
        GiftData.saleCode = "" + _saleCode;
        GiftData.marketCode = "" + _marketCode;
        GiftData.appVersion = CpiUtils.getAppVersion(mContext);
        GiftData.startTime = String.valueOf(timeStemp);
        try {
            // Reads the play time stored so far and resets it to zero, so each value is sent once.
            GiftData.playTime = getPlayTime();
        } catch (UnsupportedEncodingException e) {
            GiftData.playTime = "0";
            e.printStackTrace();
        }

        // send Connect information.
        if (needToRefresh(updateCheckData)) {
            GiftNet giftnet = new GiftNet();
            giftnet.execute("CPI_CONNECT_INFO");
        }
        GiftData.makeBundleData();
    }

    /**
     * start reward session.
     */
    public static void startSession() {
        // Resets the session start without saving anything.
        timeStemp = System.currentTimeMillis();
    }

    /**
     * end reward session and add the elapsed time to the saved play time.
     */
    public static void endSession() {

        // Milliseconds since connect or the last startSession.
        long gap = System.currentTimeMillis() - timeStemp;

        try {
            // The int cast wraps for gaps over about 24.8 days.
            setPlayTime((int) gap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * request Rentevo CPI (offer wall) information.
     */
    public static void requestOffer() {
        Intent i = new Intent(mContext, RentevoGiftActivity.class);

        // Extras are added only when a bundle exists; otherwise the activity starts with none.
        Bundle _extra = GiftData.getGiftBundle();
        if (_extra != null) {
            i.putExtras(_extra);
        }
        mContext.startActivity(i);
    }

    /**
     * 게이미빌 CPI 선물 요청
     */
    public static void requestRentevoGift() {
        // The only request that passes the listener to GiftNet.
        GiftNet giftnet = new GiftNet(giftListener);
        giftnet.execute("CPI_REQUEST_GIFT");
    }

    /**
     * send cpi result.
     * 
     * @param _jstr
     *            : json data
     */
    public static void confirmRentevoGift(String _jstr) {
        GiftNet giftnet = new GiftNet();
        // The JSON string is passed to GiftNet as a second argument after the command.
        giftnet.execute("CPI_RESULT_GIFT", _jstr);
    }

    /**
     * set sum of play time
     * 
     * @throws UnsupportedEncodingException
     */
    private static void setPlayTime(int _playTime)
            throws UnsupportedEncodingException {
        SharedPreferences checkerData = ((Activity) mContext)
                .getSharedPreferences("gift", Context.MODE_PRIVATE);

        String savedDuration = checkerData.getString("duration", "0");
        // Stored text is decoded, then parsed; a non-numeric result throws NumberFormatException,
        // which is not caught here.
        int _duration = Integer.parseInt(AES.decode64(savedDuration));

        // Adds this session's milliseconds to the running total; e.g. 5000 saved plus 3000 stores
        // 8000.
        _duration += _playTime;

        SharedPreferences.Editor dataEditor = checkerData.edit();

        dataEditor.putString("duration",
                AES.endcode64(String.valueOf(_duration)));
        dataEditor.commit();
    }

    /**
     * get sum of play time
     * 
     * @return String type of play time
     * @throws UnsupportedEncodingException
     */
    private static String getPlayTime() throws UnsupportedEncodingException {
        SharedPreferences checkerData = ((Activity) mContext)
                .getSharedPreferences("gift", Context.MODE_PRIVATE);
        // Uses the encoded "0" as the default, so a first run decodes to "0".
        String rtnStr = AES.decode64(checkerData.getString("duration", AES.endcode64("0")));

        // reset play time
        SharedPreferences.Editor dataEditor = checkerData.edit();
        // Reset right after reading so the next session total starts from zero.
        dataEditor.putString("duration", AES.endcode64("0"));
        dataEditor.commit();

        return rtnStr;
    }
}
