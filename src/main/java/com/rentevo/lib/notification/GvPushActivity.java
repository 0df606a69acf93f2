/*
 * Shows a push message as a full-screen activity that can appear over the lock screen and wake the
 * display. After the layout is set, the view setters must run so that findViewById can resolve the
 * ids; initializeActivity then reads the extras, measures the screen, builds the launch intent and
 * may arm an auto-close timer. setMessages fills the texts and wires the buttons, and
 * modifyNotificationUI adapts the layout using the static scale values computed by setScreenSize.
 * The public context field is used to build and start the launch intent, so it must be set before
 * initializeActivity and start run.
 */
package com.rentevo.lib.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevo.lib.utils.GvUtils;

public class GvPushActivity extends Activity{
	public static final String TAG = "#GvLib##";
	// general
	public  Activity context;
	AlertDialog alert;

	Intent targetIntent;

	// push message parameters
	String sender;
	String message;
	String lbtn;
	String rbtn;
	int iconID;

	/**
	 * Set only when the display_type extra is "2"; when false, modifyNotificationUI hides the
	 * background image.
	 */
	private boolean _isImagePush = false;
	
	/**
	 * Lets the timer, the close button and the two action buttons all call finishAct while finish
	 * runs at most once.
	 */
	private boolean isFinished = false;

	public FrameLayout fullNotificationBackgroundFrame;
	public ImageView fullNotificationBackgroundImage;
	public FrameLayout messageFrame;
	public ImageView messageTitleIcon;
	public TextView messageTitle;
	public TextView messageContent;
	public ImageButton optionBtn;
	public ImageButton closeBtn;
	public Button btnLeft;
	public Button btnRight;
	
	PendingIntent pendingIntent;
	Handler handler;
	
	/**
	 * Static, so the computed screen values are shared by every instance and by the static
	 * getRatioPx; 400 by 800 applies only until setScreenSize runs.
	 */
	private static int rotation;
	private static float scaleBase;
	private boolean needsResize;
	private static int screenWidth = 400;
	private static int screenHeight = 800;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset for every new instance, because a previous dismissal must not block finishing this
		// one.
		isFinished = false;
		Log.v(TAG,"========================");
		Log.v(TAG,"| GvPushActivity 4");
		Log.v(TAG,"========================");
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// full screen, shown over the lock screen and waking the display
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	public void setFullNotificationBackgroundFrame(int _id)
	{
		fullNotificationBackgroundFrame = (FrameLayout)findViewById(_id);
	}
	
	public void setFullNotificationBackgroundImage(int _id)
	{
		fullNotificationBackgroundImage = (ImageView)findViewById(_id);
	}
	
	public void setMessageFrame(int _id)
	{
		messageFrame = (FrameLayout)findViewById(_id);
	}
	
	public void setMessageTitleIcon(int _id)
	{
		messageTitleIcon = (ImageView)findViewById(_id);
	}
	
	public void setMessageTitle(int _id)
	{
		messageTitle = (TextView)findViewById(_id);
	}
	
	public void setMessageContent(int _id)
	{
		messageContent = (TextView)findViewById(_id);
	}
	
	public void setOptionBtn(int _id)
	{
		optionBtn = (ImageButton)findViewById(_id);
	}
	public void setCloseBtn(int _id)
	{
		closeBtn = (ImageButton)findViewById(_id);
	}
	
	public void setLeftBtn(int _id)
	{
		btnLeft = (Button)findViewById(_id);
	}
	public void setRightBtn(int _id)
	{
		btnRight = (Button)findViewById(_id);
	}
	
	
	
	/**
	 * Must run before modifyNotificationUI, because setScreenSize sets needsResize and scaleBase,
	 * which that method reads.
	 */
	public void initializeActivity()
	{
		setScreenSize();
		// read the push parameters passed in the intent extras
		Intent _intent = this.getIntent();
		Bundle bundle = _intent.getExtras();
		this.sender = bundle.getString("sender");
		this.message = bundle.getString("msg");
		this.lbtn = bundle.getString("leftbtn");
		this.rbtn = bundle.getString("rightbtn");
		this.iconID = bundle.getInt("iconId");

		// Missing or empty labels fall back to fixed defaults, so the buttons never show blank
		// text.
		if(this.lbtn==null || this.lbtn.length()<1) this.lbtn="OK";
		if(this.rbtn==null || this.rbtn.length()<1) this.rbtn="CANCEL";

		String _popupTime = bundle.getString("popup_time");
		String _displayType = bundle.getString("display_type");
		// A value of "5" closes the activity after 5 * 1000 = 5000 ms; a missing value or "0"
		// leaves it open until the user acts.
		if(_popupTime!=null && _popupTime.equals("0")==false){
			int _nPopupSeconds = Integer.parseInt(_popupTime);
			// 입력시간초 후 Activity 자동종료 구현
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishAct();
				}
			}, _nPopupSeconds * 1000);
		}
		
		// Any display_type other than "2", including a missing one, is handled as a text-only
		// push.
		if(_displayType != null && _displayType.equals("2")){
			this._isImagePush = true;
		}
		String _callback = bundle.getString("callback");
		// A callback of at least 8 characters is opened as a VIEW URI; a shorter or missing
		// callback falls back to the app's DRMLicensing activity.
		if(_callback != null && _callback.length() >= 8){
			targetIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(_callback));
		}
		else{
			targetIntent = new Intent(Intent.ACTION_MAIN);
			// run DRMLicensing
			targetIntent.setClassName(context, context.getPackageName() + ".DRMLicensing");
			GvUtils.log("### make intent for " + context.getPackageName() + ".DRMLicensing");
		}
		// Copies every push extra to the launch intent, so the opened screen receives the same
		// parameters.
		targetIntent.putExtras(bundle);
	}


	/**
	 * Fills in the texts and wires up the buttons that were set.
	 */
	public void setMessages()
	{
		if(messageTitle!=null) messageTitle.setText(sender);
		if(messageContent!=null) messageContent.setText(message);
		
		if(optionBtn != null){
			optionBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		if(closeBtn != null){
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finishAct();
				}
			});
		}
		StateListDrawable drawables;
		if(btnLeft != null){
			// Both states use red: fully transparent normally and alpha 0x55 while pressed.
			Drawable btOn = new ColorDrawable(0x00FF0000);
			Drawable btOver = new ColorDrawable(0x55FF0000);
			drawables = new StateListDrawable();
			// The pressed state is added before the empty state set because StateListDrawable uses
			// the first matching entry, and an empty set matches every state.
			drawables.addState(new int[] {android.R.attr.state_pressed},btOver);
			drawables.addState(new int[] {}, btOn);
			// setBackground exists only from API 16, so older devices use the deprecated setter.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				btnLeft.setBackgroundDrawable(drawables);
			}
			else{
				btnLeft.setBackground(drawables);
			}
			btnLeft.setText(lbtn);
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the left button opens the target; the right button just dismisses.
					start();
					finishAct();
				}
			});
		}
		if(btnRight != null){
			Drawable btOn = new ColorDrawable(0x00FF0000);
			Drawable btOver = new ColorDrawable(0x55FF0000);
			drawables = new StateListDrawable();
			drawables.addState(new int[] {android.R.attr.state_pressed},btOver);
			drawables.addState(new int[] {}, btOn);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				btnRight.setBackgroundDrawable(drawables);
			}
			else{
				btnRight.setBackground(drawables);
			}
			btnRight.setText(rbtn);
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finishAct();
				}
			});
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Drops the pending auto-close Runnable so it cannot run after the activity is destroyed.
		if(handler != null) handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void finishAct()
	{
		System.out.println("******* PushActivity finishAct ");
		if ( !isFinished ) {
			isFinished = true;
			finish();
		}
	}

	/**
	 * Launches the target of the push (callback URL or the app's DRMLicensing activity).
	 */
	public final void start() {
		context.startActivity(targetIntent);
	}
	public void modifyNotificationUI()
	{
		// The cast requires messageFrame's parent to be a FrameLayout, because its layout params
		// must be FrameLayout.LayoutParams for gravity to apply.
		if(_isImagePush == false && fullNotificationBackgroundImage!=null)
		{
			fullNotificationBackgroundImage.setVisibility(View.GONE);
			if(messageFrame != null){
				FrameLayout.LayoutParams _layoutParams = (FrameLayout.LayoutParams)messageFrame.getLayoutParams();
				_layoutParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
				messageFrame.setLayoutParams(_layoutParams);
			}
		}
		// Sizes are in a 480-wide design space, scaled by getRatioPx; for example, on a 480x720
		// portrait screen a 350 frame becomes 315 px.
		if(needsResize)
		{
			if(fullNotificationBackgroundFrame!=null)
			{
				ViewGroup.LayoutParams _IMGLPs = fullNotificationBackgroundFrame.getLayoutParams();
				_IMGLPs.width=getRatioPx(480.f);
				_IMGLPs.height=getRatioPx(480.f);
				fullNotificationBackgroundFrame.setLayoutParams(_IMGLPs);
			}
			if(messageFrame != null){
				ViewGroup.LayoutParams _layoutParams = messageFrame.getLayoutParams();
				_layoutParams.width = getRatioPx(350.f);
				_layoutParams.height = getRatioPx(350.f);
				messageFrame.setLayoutParams(_layoutParams);
			}
			if(messageTitleIcon != null){
				ViewGroup.LayoutParams _IMGLPs = messageTitleIcon.getLayoutParams();
				_IMGLPs.width = getRatioPx(72.f);
				_IMGLPs.height = getRatioPx(72.f);
				messageTitleIcon.setLayoutParams(_IMGLPs);
			}
			if(messageTitle!=null) messageTitle.setText(sender);
			if(messageContent!=null) messageContent.setText(message);
			if(btnLeft!=null)
			{
				ViewGroup.LayoutParams _iLPs = btnLeft.getLayoutParams();
				_iLPs.width=getRatioPx(150.f);
				_iLPs.height=getRatioPx(75.f);
				btnLeft.setLayoutParams(_iLPs);
			}
			if(btnRight!=null)
			{
				ViewGroup.LayoutParams _iLPs = btnRight.getLayoutParams();
				_iLPs.width=getRatioPx(150.f);
				_iLPs.height=getRatioPx(75.f);
				btnRight.setLayoutParams(_iLPs);
			}
		}
	}
	
	/**
	 * Derives screen size and scale base from the activity's declared orientation.
	 */
	private void setScreenSize()
	{
		// Cleared first, so only the small-screen checks below can switch resizing on.
		needsResize = false;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		try
		{
			ComponentName cn = new ComponentName(this.getPackageName(), this.getClass().getName());
			ActivityInfo aInfo = this.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
			// A portrait declaration is marked with ROTATION_180 and anything else with
			// ROTATION_90; only these two values feed the branch below.
			if(aInfo.screenOrientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				rotation = Surface.ROTATION_180;
			else
				rotation = Surface.ROTATION_90;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure, rotation keeps its previous static value, which starts at 0 and
			// selects the portrait branch.
			e.printStackTrace();

		}
		// Landscape: width is taken as the longer side. An 800x480 screen has aspect 1.667 >
		// 1.666, so scaleBase = 480 * 1.667 = 800 and getRatioPx(150) = 150.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
		{
			if(metrics.widthPixels>metrics.heightPixels)
			{
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			else
			{
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			float aspectR = (float)screenWidth/(float)screenHeight;
			if(aspectR>1.666f)
				scaleBase = 480.f*aspectR;
			else
				scaleBase = 800.f;
			if(screenWidth<=860)//소스상 Landscape로 된 폰은 480.f,800.f가 Max.
				needsResize = true;
		}
		else
		{
			if(metrics.widthPixels<metrics.heightPixels)
			{
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			else
			{
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			float aspectR = (float)screenHeight/(float)screenWidth;
			// Portrait: width is the shorter side. At 480x720 the aspect is 1.5, so scaleBase =
			// 800 / 1.5 = 533.3; at 480x800 the aspect is about 1.667, so scaleBase stays 480.
			if(aspectR<1.666f)
				scaleBase = 800.f/aspectR;
			else
				scaleBase = 480.f;
			if(screenWidth<=500)//소스상 portrait로 된 폰은 480.f,800.f가 Max.
				needsResize = true;
		}
	}
	/**
	 * Maps a design size to pixels as screenWidth * px / scaleBase, truncated toward zero.
	 */
	public static int getRatioPx(float _px)
	{
		return (int) (screenWidth*_px/scaleBase);
	}
}
