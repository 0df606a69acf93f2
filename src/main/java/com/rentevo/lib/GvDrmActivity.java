package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvLoadingDialog;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.DrmView;

import java.util.Locale;

/**
 * Terms/auth screen started before the game. The app's launcher extends it and names the game and its profile.
 */
public abstract class GvDrmActivity extends Activity {

	private static float scaleBase;
	private static float screenWidth = 400.0f;
	private static float screenHeight = 800.0f;
	private static int rotation;

	private Bundle profileBundle;
	private DrmView drmView;
	private GvLoadingDialog loadingDialog;
	private boolean isGameStarted;

	// The game activity (a GvActivity) that is started once the profile is saved.
	protected abstract Class<? extends Activity> getGameActivityClass();

	// The profile of the game, read by GvProfileData.setProfileWithBundle.
	protected abstract Bundle getProfileBundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GvUtils.log("+--------------------");
		GvUtils.log("| GvDrmActivity");
		GvUtils.log("+--------------------");

		profileBundle = getProfileBundle();
		// The profile is set before anything reads GvProfileData, including the saved-profile
		// check below.
		GvProfileData.setProfileWithBundle(profileBundle);
		initScreen();

		GvMessageManager.shared().setMessageHandler(mHandler);

		// An already saved profile skips the terms screen entirely.
		if (GvProfileData.isProfileSaved(this)) {
			startGame();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		drmView = new DrmView(this, rotation);
		root.addView(drmView, drmView.getLayoutParams());
		setContentView(root);
		drmView.init(this);
		drmView.setVisibility(View.VISIBLE);
	}

	// Screen maths as GvActivity's.
	private void initScreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		try {
			ActivityInfo aInfo = getPackageManager().getActivityInfo(
					new ComponentName(getPackageName(), getClass().getName()), PackageManager.GET_META_DATA);
			// Only a portrait entry lays out in portrait; any other value, and a missing entry,
			// lay out in landscape.
			rotation = (aInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ? Surface.ROTATION_180 : Surface.ROTATION_90;
		} catch (PackageManager.NameNotFoundException e) {
			GvUtils.log("| GvDrmActivity  NameNotFoundException");
			rotation = Surface.ROTATION_90;
		}

		// The scale is the smaller of the long side over 800 and the short side over 480, so the
		// base layout always fits. For 1920x1080 the aspect is 1.78, scaleBase is 853.3, and
		// getRatioPx(100) = 1920*100/853.3 = 225 = 1080/480*100.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
			screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
			float aspectR = screenWidth / screenHeight;
			scaleBase = (aspectR > 1.666f) ? 480 * aspectR : 800;
		} else {
			// Portrait uses a 480x800 base. For 768x1024 the aspect is 1.33, scaleBase is 600, and
			// getRatioPx(100) = 768*100/600 = 128.
			screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
			screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
			float aspectR = screenHeight / screenWidth;
			scaleBase = (aspectR < 1.666f) ? 800 / aspectR : 480;
		}
	}

	// Scales a pixel value from the base layout to the current screen.
	public static int getRatioPx(float _px) {
		// The result is truncated toward zero, not rounded.
		return (int) (screenWidth * _px / scaleBase);
	}

	private void startGame() {
		// Only one game start per instance of this screen.
		if (isGameStarted)
			return;
		isGameStarted = true;
		Intent intent = new Intent(this, getGameActivityClass());
		// The game gets the same profile bundle under "profileBundle".
		intent.putExtra("profileBundle", profileBundle);
		startActivity(intent);
		// Finished so that going back from the game doesn't return to this screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (drmView != null) {
			drmView.release();
			drmView = null;
		}
	}

	private String getWarningTitle() {
		return GvUtils.getLanguageCode().equals(Locale.KOREA.toString()) ? "경고" : "Warning";
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after finish() are dropped, so no dialog is shown on a closing
			// activity.
			if (isFinishing())
				return;

			switch (msg.what) {
			case 6:
				// One loading dialog is built and reused; 7 hides it without dropping it.
				if (loadingDialog == null) {
					loadingDialog = new GvLoadingDialog(GvDrmActivity.this);
					loadingDialog.setCancelable(false);
				}
				loadingDialog.show();
				break;
			case 7:
				if (loadingDialog != null)
					loadingDialog.dismiss();
				break;
			case 14: {
				// SMS question of DrmView: yes sends the SMS agreement, no goes on to the game (18)
				if (drmView == null)
					break;
				TextView text = (TextView) drmView.findViewById(DrmView.CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
				// The Korean text is used only when the language code matches Locale.KOREA; every
				// other language gets the English text.
				if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
					text.setText("이벤트 및 새 게임 소식을\nSMS로 받으시겠습니까?");
				} else {
					text.setText("Would you like to receive\nevents and game news by SMS?");
				}
				View question = drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT);
				question.bringToFront();
				question.setVisibility(View.VISIBLE);
				break;
			}
			case 18:
				startGame();
				break;
			case 11:
			case 12: {
				// Message 12 is skipped while the auth option is disabled; 11 is always shown.
				if (GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH) && msg.what == 12)
					break;
				Dialog alert = new AlertDialog.Builder(GvDrmActivity.this)
					.setTitle(getWarningTitle())
					.setMessage((String) msg.obj)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create();
				alert.show();
				break;
			}
			case 10: {
				Dialog alert = GvUtils.getNonCancelalbeAlertDialog(GvDrmActivity.this, getWarningTitle(), (String) msg.obj);
				// This alert can't be dismissed by back or by a touch outside.
				alert.setCancelable(false);
				alert.show();
				break;
			}
			default:
				break;
			}
		}
	};
}
