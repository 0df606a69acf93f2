package com.rentevo.dynastywarlord.global;

import GLRenderer.GLRenderer_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnofen.net.javascript.JavaScriptNativeInterface;
import com.rentevo.lib.GvActivity;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.cpi.RentevoGift;

/**
 * The game: the engine's GL surface under the lib's views (logo, offer button, news).
 */
public class HistoryOfThreeKingdoms extends GvActivity {

	private static final String GIFT_APP_KEY = "dynastywarlord.global";
	private static final int LOGO_TIME = 3000;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that instance, so a
	 * newer instance created before the old one is destroyed keeps its reference.
	 */
	public static HistoryOfThreeKingdoms mContext;
	public static long mlAvailSize;

	public GLSurfaceView mGLSurfaceView;
	public GLRenderer_2 mGLRenderer;

	private Dialog mNoticeBox;
	private Dialog mProgress;

	public static HistoryOfThreeKingdoms getInstance() {
		return mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Read once at start; free space that changes later is not seen here.
		mlAvailSize = getFilesDir().getUsableSpace();

		FrameLayout root = new FrameLayout(this);
		mGLSurfaceView = new GLSurfaceView(this);
		mGLRenderer = new GLRenderer_2();
		mGLSurfaceView.setRenderer(mGLRenderer);
		root.addView(mGLSurfaceView);
		setContentView(root);

		OtherAction2.HelperService.StartService(this);

		GvViewController.shared().initialize(this);
		GvViewController.shared().addToTargetViewGroup(root);
		RentevoGift.setOfferwallButton((ImageButton) GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON));
		RentevoGift.connect(this, GIFT_APP_KEY, GvProfileData.getGid(), GvProfileData.getSale_cd(), GvProfileData.getCompany());
		GvNews.connect(this, "" + GvProfileData.getGid(), GvProfileData.getApp_ver(), GvNews.NEWS_ANDROID, getResolution());

		GvViewController.shared().showRentevoLogo(R.raw.rentevo_ci_snd);
		// mHandler is a field initialized at construction, so it already exists here though it is
		// declared below.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				GvViewController.shared().hideRentevoLogo();
			}
		}, LOGO_TIME);
	}

	@Override
	public void onRentevoLogoEnd() {
		// News and the offer button are only let out once the logo has ended.
		GvNews.readyToDisplay(true);
		RentevoGift.showOfferButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView needs the activity's onPause and onResume forwarded to pause and resume
		// its render thread.
		mGLSurfaceView.onPause();
		RentevoGift.endSession();
		GvNews.endSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
		RentevoGift.startSession();
		GvNews.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mContext == this)
			mContext = null;
		super.onDestroy();
	}

	public Handler getHandler() {
		return mHandler;
	}

	// EPFtp: a download of _count files starts (called off the main thread)
	public void setProgressMax(final int _count) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is built once and reused by later downloads until closeProgress drops
				// it.
				if (mProgress == null) {
					mProgress = new Dialog(HistoryOfThreeKingdoms.this, R.style.Transparent);
					mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mProgress.setContentView(R.layout.progressbar);
					mProgress.setCancelable(false);
				}
				((TextView) mProgress.findViewById(R.id.progressMsg)).setText("0 / " + _count);
				mProgress.show();
			}
		});
	}

	// EPFtp: percent of the files done (called off the main thread)
	public void refreshProgress(final int _percent) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A percent that arrives after the progress was closed is dropped.
				if (mProgress != null)
					((TextView) mProgress.findViewById(R.id.progressMsg)).setText(_percent + "%");
			}
		});
	}

	private void closeProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			// Cleared so the next download builds a fresh dialog.
			mProgress = null;
		}
	}

	// The notice box: the notices and gifts of the user, on the engine's selected server
	private void openNoticeBox(String _userIdx, String _tabIdx) {
		String host;
		// Servers 1 and 2 have their own hosts; every other value, 0 and 3 included, uses the
		// default one.
		if (GLRenderer_2.getSelectServer() == 1)
			host = "http://203.0.113.10:8002";
		else if (GLRenderer_2.getSelectServer() == 2)
			host = "http://203.0.113.20:8001";
		else
			host = "http://203.0.113.10:8001";
		String url = host + "/notice/getNoticeBox.asp?userIdx=" + _userIdx + "&tabIdx=" + _tabIdx;
		GvUtils.log("| notice box " + url);

		// Only one notice box at a time: the previous one is dismissed before the new one takes
		// its place.
		if (mNoticeBox != null)
			mNoticeBox.dismiss();
		final Dialog box = new Dialog(this, R.style.Transparent);
		mNoticeBox = box;
		box.requestWindowFeature(Window.FEATURE_NO_TITLE);
		box.setContentView(R.layout.notice_webview);
		// "2".equals also copes with a null tab index, which hides the button.
		box.findViewById(R.id.btn_popup_allrecv).setVisibility("2".equals(_tabIdx) ? View.VISIBLE : View.GONE);
		box.findViewById(R.id.btn_popup_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes this box, not whichever box mNoticeBox holds at the time of the click.
				box.dismiss();
			}
		});

		WebView web = (WebView) box.findViewById(R.id.webview_noti);
		web.setBackgroundColor(Color.TRANSPARENT);
		web.getSettings().setJavaScriptEnabled(true);
		web.addJavascriptInterface(new JavaScriptNativeInterface(this, box, url), "android");
		// With a WebViewClient set, links open inside this view rather than in a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		box.show();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both codes open the box.
			case 0:
			case 8:
				openNoticeBox(msg.getData().getString("userIdx"), msg.getData().getString("tabIdx"));
				break;
			case 6:
				closeProgress();
				break;
			// On failure the progress closes first, then the result text is shown.
			case -1:
				closeProgress();
				new AlertDialog.Builder(HistoryOfThreeKingdoms.this)
					.setMessage(msg.getData().getString("result"))
					.setPositiveButton("OK", null)
					.create().show();
				break;
			default:
				break;
			}
		}
	};
}
