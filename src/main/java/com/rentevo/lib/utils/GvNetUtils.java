package com.rentevo.lib.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public final class GvNetUtils {
	
	private static final String TAG = "GvNetUtils";
	  
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 3000;
		
	/**
	 * Posts the parameters as a form body and returns the trimmed response, or null on failure.
	 * @param _url
	 * @param _params
	 * @param tag
	 * @return
	 * @throws IOException
	 */
    public static String httpPost(String _url, Map<String, String> _params, String tag) throws IOException {
    	  final String TAG = (tag != null) ? tag : GvNetUtils.TAG;
    	  
    	  URL url = null; 
    	  try {
    	    url = new URL(_url);
    	  } catch (MalformedURLException e) {
    	    throw new IllegalArgumentException("invalid url: " + _url);
    	  }
    	  
    	  StringBuilder bodyBuilder = new StringBuilder();
    	  Iterator<Map.Entry<String, String>> iterator = _params.entrySet().iterator();
    	  
    	  // constructs the POST body using the parameters
    	  while (iterator.hasNext()) {
    	    Map.Entry<String, String> param = iterator.next();
    	    bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
    	    if (iterator.hasNext()) {
    	      bodyBuilder.append('&');
    	    }
    	  }
    	  
    	  String body = bodyBuilder.toString();

    	  OutputStream out = null;
    	  HttpURLConnection urlConnection = null;
    	  InputStream in = null;
    	  BufferedReader inf = null;
    	  String inputLine = "";
    	  String result = null;
    	  try {
    	    urlConnection = (HttpURLConnection) url.openConnection();
    	    urlConnection.setDoInput(true);
    	    urlConnection.setDoOutput(true);
    	    urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
    	    urlConnection.setReadTimeout(READ_TIMEOUT);
    	    
    	    urlConnection.setRequestMethod("POST");
    	    
    	    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    	    
    	    // post the request
    	    out = new BufferedOutputStream(urlConnection.getOutputStream());
    	    

    	    out.write(body.getBytes());
    	    out.flush();
    	    
    	    GvUtils.log("+-------------------------------");
    	    GvUtils.log(TAG + " httpPost _params : " + body);
    	    GvUtils.log("+-------------------------------");
    	    
    	    // handle the response
    	    out.close();
    	    
    	    int status = urlConnection.getResponseCode();
    	    
    	    GvUtils.log("+-------------------------------");
    	    GvUtils.log(TAG + " HttpURLConnection : " + status);
    	    GvUtils.log("+-------------------------------");
    	    
    	    // If response is not success
    	    if (status != HttpURLConnection.HTTP_OK)
    	    {
    	      throw new IOException("httpPost failed with error code " + status);
    	    }
    	    
    	    in = new BufferedInputStream( urlConnection.getInputStream() );
    	    
    	    inf = new BufferedReader(new InputStreamReader(in), 8192);
    	    StringBuffer buff = new StringBuffer();
    	    while( ( inputLine = inf.readLine() ) != null ){
    	      buff.append( inputLine + "\n" );
    	    }
    	    
    	    result = buff.toString().trim();
    	    
    	    inf.close();
    	    in.close();
    	    
    	    GvUtils.log("+-------------------------------");
    	    GvUtils.log(TAG + " result : " + result);
    	    GvUtils.log("+-------------------------------");
    	    
    	    if (result != null && result.equals("404")) {
    	    	throw new IOException("httpPost failed with error code " + HttpURLConnection.HTTP_NOT_FOUND);
    	    }

    	    
    	  } catch (Exception e){
    	    GvUtils.log("+-------------------------------");
    	    GvUtils.log(TAG + " excutePost Exception\t " + e.toString());
    	    GvUtils.log("+-------------------------------");
    	    
    	    result = null;
    	    e.printStackTrace();
    	    
    	  } finally {
    	    if (in != null) {
    	      try {
    			  in.close();
    		  } catch (IOException e) {
    			  e.printStackTrace();
    		  }
    	    }
    	    
    	    if (urlConnection != null) {
    	    	urlConnection.disconnect();
    	    }
    	    
    	    GvUtils.log("+-------------------------------");
    	    GvUtils.log(TAG + " disconnected ");
    	    GvUtils.log("+-------------------------------");
    	  }
    	  
    	  return result;
    }
    
	public static String urlEncode(String _str) {

		String _urlEncodeStr = _str;

		try {
			_urlEncodeStr = URLEncoder.encode(_str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _urlEncodeStr;
	}
}
