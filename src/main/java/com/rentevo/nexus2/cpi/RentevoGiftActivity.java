/*
 * Shows the offer wall in a GiftWebView. onCreate copies the launching intent's extras into
 * GiftData, and each onResume builds a fresh URL. The URL carries the URL-encoded offer JSON,
 * encrypted with an AES object keyed from MD5 hex digests of the current time and the package
 * name, plus both hex values after k=.
 */
package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Offerwall view activity
 */
public class RentevoGiftActivity extends Activity {

    private GiftWebView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent _intent = getIntent();

        // Restores GiftData from the extras, so it holds values even if the static fields were
        // reset.
        if (_intent != null) {
            Bundle _extra = _intent.getExtras();
            if (_extra != null)
                GiftData.setBundleData(_extra);
        }

        view = new GiftWebView(this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StringBuffer strBuffer = new StringBuffer();
        // A new time value on each resume gives a new iv and so a new encrypted parameter.
        String iv = String.valueOf(System.currentTimeMillis());
        try {
            String pram = URLEncoder.encode(GiftData
                    .getJsonData("CPI_REQEST_OFFER").toString(), "UTF-8");
            // makeUrl
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            iv = AES.bytesToHex(md5.digest(iv.getBytes("UTF-8")));
            // Derived only from the package name, so it stays the same between calls.
            String sKey = AES.bytesToHex(md5.digest(GiftData.packageName
                    .getBytes("UTF-8")));
            AES aes = new AES(iv, sKey);
            pram = AES.bytesToHex(aes.encrypt(pram));
            strBuffer.append("http://offers.example/gv_offerwall?put=");
            strBuffer.append(pram);
            strBuffer.append("&k=");
            strBuffer.append(iv).append("|").append(sKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step throws, the buffer may be empty or only partly built, and that string is
        // still loaded.
        view.loadUrl(strBuffer.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * callback of hide offerwall view. get me to real previous activity
     */
    public void closeOfferwall() {
        // finish returns to the activity that launched this one.
        finish();
    }

}
