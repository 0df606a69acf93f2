/*
 * Runs one gift-service command off the main thread, chosen by params[0], and reports the outcome
 * to an optional RentevoGiftListener in onPostExecute. excutePost URL-encodes the request JSON and
 * encrypts it with the AES helper. The IV is the hex MD5 of the current time and the key is the
 * hex MD5 of GiftData.packageName. The hex ciphertext is appended to a fixed URL, with the IV and
 * key in a k parameter, and sent as a GET. A connect reply updates the offerwall flag and duration
 * through RentevoGift. A gift request decrypts a "data|iv|key" reply in excuteGift. doInBackground
 * returns either a sentinel word or the decrypted gift JSON, and onPostExecute tells the two
 * apart.
 */
package com.rentevo.nexus2.cpi;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftNet extends AsyncTask<String, String, String>
{

	/**
	 * Each URL ends in "put=", so excutePost appends the hex ciphertext directly after it.
	 */
	private static final String CPI_CONNECT_URL		  			= "http://gift-service.example/gv_connect?put=";
	public static final String CPI_OFFER_REQUEST_URL	  		= "http://gift-service.example/gv_offerwall?put=";
	public static final String CPI_GIFT_REQUEST_URL				= "http://gift-service.example/gv_request_gift?put=";
	public static final String CPI_GIFT_RESULT_URL				= "http://gift-service.example/gv_confirm?put=";

	/**
	 * Null when the no-argument constructor is used; onPostExecute then reports nothing.
	 */
	private RentevoGiftListener giftListener;

	public GiftNet() {

	}


	public GiftNet(
			RentevoGiftListener _giftListener)
    {
		giftListener = _giftListener;
    }

	/**
	 * params[0] is required. CMD_RESULT_GIFT also needs JSON text in params[1]. CMD_REQUEST_OFFER
	 * and unknown commands send nothing and return "END".
	 */
	@Override
	protected String doInBackground(String... params)
	{
		if(params[0].equals(GiftData.CMD_CONNECT)) {
			String excuteMsg = excutePost(
					CPI_CONNECT_URL, GiftData.getJsonData(GiftData.CMD_CONNECT));

			if ( null == excuteMsg )
			{
				return "FAILE";
			}
			String enableStr;
			String durationStr;
			try
			{
				// response format: "<enable flag>?<duration>"
				enableStr = excuteMsg.substring(0, 1);
				// For example, "1?30" gives enableStr "1" and durationStr "30". The character at
				// index 1 is skipped whatever it is. A one-character reply such as "1" makes
				// substring(2, 1) throw, which returns "FAILE".
				durationStr = excuteMsg.substring(2, excuteMsg.length());
			} catch (Exception e)
			{
				 
				return "FAILE";
			}

			if(enableStr.equals("1")) {
				GiftData.isOfferwallEnabled = true;
			}
			else {
				GiftData.isOfferwallEnabled = false;
			}

			try {
				// A non-numeric duration such as "1?x" still saves the flag, with duration 0. A
				// successful connect falls through to "END".
				RentevoGift.saveEnableAndDuration(GiftData.isOfferwallEnabled, Integer.parseInt(durationStr));
			}catch(NumberFormatException e) {
				e.printStackTrace();
				RentevoGift.saveEnableAndDuration(GiftData.isOfferwallEnabled, 0);
			}
		}
		else if(params[0].equals(GiftData.CMD_REQUEST_GIFT)) {
			// Returns the decrypted gift JSON, or null on any failure; null makes onPostExecute
			// report "ERROR".
			return excuteGift();
		}
		else if(params[0].equals(GiftData.CMD_RESULT_GIFT)) {
			try {
				// The server reply is ignored; only unparsable params[1] text is reported.
				excutePost( CPI_GIFT_RESULT_URL, new JSONObject(params[1]));
			} catch (JSONException e) {
				 
				e.printStackTrace();

				return "CONFIRM_ERROR";
			}
		}

		return "END";
	}

	/**
	 * Runs on the main thread. Results ending in "END" count as status and produce no success
	 * callback. Any other non-null string, including "FAILE", is parsed as gift JSON, and a parse
	 * failure reports "JSONException".
	 */
	@Override
	protected void onPostExecute(
			String result)
	{
		if( result != null) {
			if (giftListener != null) {
				if (!result.endsWith("END")) {
					try {

						JSONObject giftObj = new JSONObject(result);

						giftListener.onGetGift(giftObj);
					} catch (JSONException e) {
						 
						giftListener.onGetGiftFailed("JSONException");

						e.printStackTrace();
					}
				} else {
					if(result.endsWith("CONFIRM_ERROR")) {
						giftListener.onGetGiftFailed("CONFIRM_ERROR : JSONException");
					}
				}
			}
		}
		else {
			if (giftListener != null) {
				giftListener.onGetGiftFailed("ERROR");
			}
		}
	}


	/**
	 * Returns the trimmed reply body, or null on any failure. If GiftData.packageName is null, the
	 * NullPointerException is caught and null is returned.
	 */
	public static String excutePost(String targetURL, JSONObject jsonObj) {
		HttpURLConnection urlConnection = null;
		InputStream inputS = null;
		StringBuffer strBuffer = new StringBuffer();

		try {
			// The JSON is URL-encoded before encryption, so the receiver must decrypt and then
			// URL-decode.
			String jsonStr = URLEncoder.encode(jsonObj.toString(), "UTF-8");
			String iVstr = String.valueOf(System.currentTimeMillis());
			// for AES Key
			MessageDigest md = MessageDigest.getInstance("MD5");
			String iv = AES.bytesToHex(md.digest(iVstr.getBytes("UTF-8")));

			String key = AES.bytesToHex(md.digest(GiftData.packageName.getBytes("UTF-8")));
			AES aes = new AES(iv, key);
			String encode = AES.bytesToHex(aes.encrypt(jsonStr));
			strBuffer.delete(0, strBuffer.length());

			strBuffer.append(targetURL);
			strBuffer.append(encode);
			strBuffer.append("&k=");
			// Gives a URL of the form targetURL + hex ciphertext + "&k=" + iv + "|" + key.
			strBuffer.append(iv).append("|").append(key);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			URL					url				= new URL(strBuffer.toString());
			
			urlConnection						= (HttpURLConnection)url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			int responseCode = urlConnection.getResponseCode();
			 

			// HttpURLConnection's getInputStream throws for error statuses, so an HTTP 4xx or 5xx
			// reply ends in the catch below and returns null.
			inputS = new BufferedInputStream(urlConnection.getInputStream());

			// data get
			byte[] bText = new byte[3072];
			ByteArrayOutputStream bData = new ByteArrayOutputStream();

			// Reads in 3072-byte chunks until end of stream; the chunk size does not limit the
			// total reply length.
			for (int n; (n = inputS.read(bText)) != -1; )
				bData.write(bText, 0, n);

			// The bytes are decoded with the platform's default charset.
			return (new String(bData.toByteArray())).trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if ( inputS != null )
				{
					inputS.close();
					inputS = null;
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			if ( urlConnection != null )
			{
				urlConnection.disconnect();
				urlConnection = null;
			}
		}

		return null;
	}

	/**
	 * Expects a reply of the form "cipherHex|iv|key". With fewer than three tokens, nextToken
	 * throws and the method returns null; any extra tokens are ignored.
	 */
	public static String excuteGift()
	{
		String rtn 		= null;
		String jstr 	= excutePost(
				CPI_GIFT_REQUEST_URL, GiftData.getJsonData(GiftData.CMD_REQUEST_GIFT));

		if (null == jstr){
			return rtn;
		}
		try {
			String[] strData = new String[3];
			StringTokenizer tokens = new StringTokenizer(jstr, "|");
			strData[0] = tokens.nextToken();	// encrypt json data
			strData[1] = tokens.nextToken();	// IV
			strData[2] = tokens.nextToken();	// KEY

			AES aes = new AES(strData[1], strData[2]);

			byte[] decrypted = aes.decrypt(strData[0]);


			rtn = (new String(decrypted)).trim();
		} catch ( JSONException e ) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtn;
	}

}
