/*
 * Shows offerwall pages in a WebView with JavaScript enabled and intercepts every link the page
 * loads. One fixed URL closes the offerwall activity, another reloads the page, and all other
 * links open through an external ACTION_VIEW intent. A progress dialog covers each page load. Both
 * constructors run the same setup.
 */
package com.rentevo.nexus2.cpi;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class GiftWebView extends WebView
{
	Context 					mContext;

	public GiftWebView(
			Context 			context,
			AttributeSet 		attrs)
	{
		super(context, attrs);
		mContext = context;
		getSettings().setJavaScriptEnabled(true);// JavaScript 사용 허용
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setWebViewClient();
	}

	public GiftWebView(
			Context context)
	{
		super(context);
		mContext = context;
		getSettings().setJavaScriptEnabled(true);// JavaScript 사용 허용
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setWebViewClient();
	}

	boolean setWebViewClient()
	{
		setWebViewClient(new WebViewClient() {
			// One dialog per client, created when setWebViewClient runs, so mContext must be able
			// to host a dialog.
			ProgressDialog dialog = new ProgressDialog(mContext);

			@Override
			public boolean shouldOverrideUrlLoading(
					WebView 	view,
					String 		url)
			{
				// The cast requires mContext to be a RentevoGiftActivity; any other context throws
				// ClassCastException here.
				if (url.equals("http://gift-service.example/B"))
				{
					((RentevoGiftActivity)mContext).closeOfferwall();
				}
				else if(url.equals("http://gift-service.example/R")) {

					reload();
				}
				else
				{
					try
					{
						mContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(url) ) );
					}
					catch ( ActivityNotFoundException e )
					{
						e.printStackTrace();
					}
				}
				// Returning true means the WebView itself never navigates to an intercepted URL.
				return true;
			}

			@Override
			public void onReceivedError(
					WebView 	view,
					int 		errorCode,
					String 		description,
					String 		failingUrl)
			{
				Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageStarted(
					WebView 	view,
					String 		url,
					Bitmap 		favicon)
			{
				if (dialog != null)
				{
					dialog.setMessage("Loading...");
					dialog.setIndeterminate(true);
					dialog.setCancelable(true);

					dialog.show();
				}
			}

			@Override
			public void onPageFinished(
					WebView 	view,
					String 		url)
			{
				if (dialog != null)
				{
					dialog.cancel();
				}
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(
					WebView 	view,
					int 		progress)
			{
			}
		});
		return true;
	}
}
