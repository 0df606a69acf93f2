package com.rentevo.nexus2.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LiveWebView extends WebView {

	// pages of the category buttons 1..4 (home, games, friends, my page) and 5 (settings, no button)
	private static final String[] CATEGORY_URLS = { "home.php", "games.php", "friends.php", "mypage.php", "setting.php" };

	public boolean isPageFinished;
	// the page shown, as it started: only pages of the Live home may use the liveapp calls
	private volatile String mPageUrl;

	private Context mContext;
	/**
	 * Built with the view, so posted calls run on the thread that created it.
	 */
	private Handler mHandler = new Handler();
	private RentevoLive.RentevoLiveEventListener mEventListener;

	public LiveWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWebViewClient();
	}

	public void setEventListener(RentevoLive.RentevoLiveEventListener _listener) {
		mEventListener = _listener;
	}

	public void sendEvent(int _event) {
		if(mEventListener != null)
			mEventListener.onLiveEvent(_event);
	}

	public void loadCategoryUrl(int _categoryIndex) {
		// Indices are 1-based: 1 gives home.php and 5 gives setting.php; anything else is ignored.
		if(_categoryIndex < 1 || _categoryIndex > CATEGORY_URLS.length)
			return;
		// The header data goes as the POST body of the page request.
		postUrl(RentevoLive.shared().getHomeUrl() + CATEGORY_URLS[_categoryIndex - 1],
				RentevoLive.shared().getHeaderData().getBytes());
	}

	final class LiveJavaScriptInterface {
		// the login page hands over the key and session of the logged-in user
		@JavascriptInterface
		public void web_register(String _data, String _id, String _pw, String _key, String _session) {
			// JavaScript calls arrive on a WebView background thread, so the page check reads the
			// volatile mPageUrl and UI work is posted.
			if(!isLivePage())
				return;
			System.out.println("+-------------------------------");
			System.out.println("|"+"\tweb_register"+"\t ");
			System.out.println("+-------------------------------");

			LiveDatabase db = new LiveDatabase(mContext);
			db.open();
			db.saveKeyNSession(_key, _session);
			db.close();

			// The login event goes out on the handler's thread after the key and session are
			// stored.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					sendEvent(RentevoLive.EVENT_LOGIN);
				}
			});
		}

		// the page moved to category 1..5: only its button is selected, nothing reloads
		@JavascriptInterface
		public void web_category(final int _categoryIndex) {
			runOnLiveActivity(new Runnable() {
				@Override
				public void run() {
					((RentevoLiveActivity)mContext).changeCategory(_categoryIndex, true);
				}
			});
		}

		// the page's close: the close question
		@JavascriptInterface
		public void web_close() {
			runOnLiveActivity(new Runnable() {
				@Override
				public void run() {
					((RentevoLiveActivity)mContext).closeLive();
				}
			});
		}

		// the page's logout: forgets the key and session, then closes
		@JavascriptInterface
		public void web_logout() {
			runOnLiveActivity(new Runnable() {
				@Override
				public void run() {
					LiveDatabase db = new LiveDatabase(mContext);
					db.open();
					db.deleteKeyNSession();
					db.close();
					((RentevoLiveActivity)mContext).logoutAndcloseLive();
				}
			});
		}

		private void runOnLiveActivity(Runnable _call) {
			// Calls are dropped unless the view sits in the Live activity and shows a page under
			// the home URL.
			if(mContext instanceof RentevoLiveActivity && isLivePage())
				mHandler.post(_call);
		}

		private boolean isLivePage() {
			String url = mPageUrl;
			// A page outside the home URL prefix gets no liveapp call through.
			return url != null && url.startsWith(RentevoLive.shared().getHomeUrl());
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewClient() {
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		addJavascriptInterface(new LiveJavaScriptInterface(), "liveapp");

		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isPageFinished = false;
				// Updated at every page start; isLivePage reads it from the JavaScript thread.
				mPageUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isPageFinished = true;
			}
		});

		setWebChromeClient(new WebChromeClient() {
			// image upload of the Live pages: RentevoLiveActivity.onActivityResult hands the picked image to mUploadMessage
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
				// Outside the Live activity nothing hands back a picked image, so the chooser is
				// declined.
				if(!(mContext instanceof RentevoLiveActivity))
					return false;

				RentevoLiveActivity.mUploadMessage = new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						// A cancelled pick arrives as null and is passed on as null.
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				};
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				((RentevoLiveActivity)mContext).startActivityForResult(Intent.createChooser(intent, null),
						RentevoLiveActivity.FILECHOOSER_RESULTCODE);
				// true tells WebView that filePathCallback will be answered.
				return true;
			}
		});
	}
}
