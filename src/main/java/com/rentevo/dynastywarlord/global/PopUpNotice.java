/*
 * Shows a web page in a full-screen, dimmed dialog over the main game activity, with a title
 * picked by the notice type and a close button. startWebView builds the dialog fresh on every call
 * and needs setNoticeType to have been called first. Closing the dialog can post a message to the
 * main activity's handler. The WebView's own client sends phone, mail, SMS and store links to
 * other apps and loads all other links inside the same view, and the chrome client shows
 * JavaScript alerts as native dialogs.
 */
package com.rentevo.dynastywarlord.global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class PopUpNotice {

	public Dialog mDialog;

	private WebView mWebView;

	private HistoryOfThreeKingdoms mMainActivity;
	
	private boolean misWebView;

	public static final int WEBVIEWKIND_NOTIFY			= 0;
	public static final int WEBVIEWKIND_MOREGAME			= 1;
	private int miKind;
	
	private String mUserIdx;
	private String mNoticeType;

	/**
	 * Static, so one flag is shared by all instances; startWebView sets it to true each time a
	 * page is opened.
	 */
	private static boolean misFirstPage;
	
	private int mCallType;
	/**
	 * mCallType starts at 0, which equals WEBVIEWKIND_NOTIFY, so the close button posts its
	 * message unless setCallType chose another value.
	 */
	public PopUpNotice(HistoryOfThreeKingdoms mainactivity) {
		mMainActivity			= mainactivity;		
		mCallType				= 0;
	}

	public void setWebViewKind(int kind) {
		miKind				= kind;
	}
	
	public int getWebViewKind() {
		return miKind;
	}
	
	public void setWebView(boolean isset) {
		misWebView				= isset;
	}
	
	public boolean IsWebView() {
		return misWebView;
	}
	
	/**
	 * After closeWebView the view is reported as absent, even though the dialog and WebView
	 * objects are kept.
	 */
	public WebView getWebView() {
		return (misWebView)?mWebView:null;
	}
	
	public static boolean isFirstPage() {
		return misFirstPage;
	}

	public static void setFirstPage(boolean isset) {
		misFirstPage				= isset;
	}
	
	public void setUserIdx(String idx) {
		mUserIdx				= idx;
	}
	
	public void setNoticeType(String type) {
		mNoticeType				= type;
	}
	
	public void setCallType(int callType) {
		mCallType				= callType;
	}
			
	public void startWebView(String url) {
		Log.d("_ndk_", "start webview: " + url);
		mDialog						= new Dialog(mMainActivity, R.style.Transparent);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags 				= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount 			= 0.8f;
		mDialog.getWindow().setAttributes(lpWindow);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		mDialog.setContentView(R.layout.notice_view);

		TextView mMsg 				= (TextView)mDialog.findViewById(R.id.notice_title);
		String title				= "";		
		// Type "1" selects the public title and any other value selects the private one; a null
		// type throws here, so setNoticeType must come first.
		if(mNoticeType.compareTo("1") == 0) title = mMainActivity.getResources().getString(R.string.notice_public_title);
		else title = mMainActivity.getResources().getString(R.string.notice_private_title);
		mMsg.setText(title);
		
		Button btn			= (Button)mDialog.findViewById(R.id.btn_popup_close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog		= null;					
				}
				
				if(mCallType == WEBVIEWKIND_NOTIFY) {
					Message msg		= mMainActivity.getHandler().obtainMessage();
					msg.what		= 0;					
					Bundle bundle 	= new Bundle();
					// If setUserIdx was never called, the concatenation sends the text "null".
					bundle.putString("userIdx", ""+mUserIdx);
					bundle.putString("tabIdx", "1");
					msg.setData(bundle);
					// The message has what 0 and carries userIdx plus tabIdx "1"; the main
					// activity's handler decides what happens with it.
					mMainActivity.getHandler().sendMessage(msg);
				}
			}
		});
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		
		mWebView					= (WebView)mDialog.findViewById(R.id.webview_noti);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new WebClient());
		mWebView.setWebChromeClient(new ChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Gives the WebView focus on touch so that its page inputs can take keyboard
					// text; returning false leaves normal touch handling to the WebView.
					if (!v.hasFocus())
						v.requestFocus();
					break;
				}
				return false;
			}
		});
		mWebView.clearView();
		mWebView.loadUrl(url);
		mWebView.setVisibility(View.VISIBLE);
		setFirstPage(true);
		misWebView			= true;		
		mDialog.show();
	}
	
	public void closeWebView()
	{
		if(misWebView)
		{
			misWebView	= false;
		}
	}
		
	private class ChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,	JsResult result) {
			final JsResult finalRes 		= result;
			// Not cancelable, so the only way out is OK, which always confirms the JsResult and
			// lets the page's script continue.
			new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finalRes.confirm();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			return true;
		}
	}
	
	private class WebClient extends WebViewClient 
	{
		ProgressDialog mDialog		= null;
		
		/**
		 * Returns true in every branch, so the WebView never navigates by itself: http, https and
		 * unknown links are loaded explicitly into the same view, and the other schemes are opened
		 * by other apps.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			if (url.startsWith("tel:")) 
			{
				Intent i 			= new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					mMainActivity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} 
			else if (url.startsWith("mailto:")) 
			{
				Intent i 			= new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				try {
					mMainActivity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			else if (url.startsWith("sms:")) 
			{
				Intent i 			= new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				try {
					mMainActivity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			else if (url.startsWith("tstore:")) 
			{
				Intent i 			= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					mMainActivity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			else if (url.startsWith("market:")) 
			{
				Intent i 			= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					mMainActivity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			else if (url.startsWith("http:") || url.startsWith("https:"))
			{
				view.loadUrl(url);
			} 
			else 
			{
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		}
        
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
	}	
}
