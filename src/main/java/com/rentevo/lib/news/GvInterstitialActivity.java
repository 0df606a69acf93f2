/*
 * Shows a full-screen popup with a header image, a title, a scrollable description and either a
 * single OK button or an update and cancel pair, all driven by extras from the launching intent.
 * onCreate reads the extras, stores the orientation-aware screen width and a scale base in static
 * fields, and only then builds the view, because every size in the view goes through getRatioPx.
 * onStart installs the view as content. Every button finishes the activity with
 * GvActivity.RESULT_TO_CLOSE, and the update button also opens targetUrl afterwards.
 */
package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

public class GvInterstitialActivity extends Activity {
	
	/**
	 * When IS_UPDATE equals this value, the popup shows only the OK button; any other value gives
	 * the update and cancel pair.
	 */
	final private String POPUP_TYPE1 = "1";
	final private String POPUP_TYPE2 = "2";
	
	/**
	 * Static and shared by every instance; the defaults hold until onCreate overwrites them. Width
	 * is the larger display side in landscape and the smaller one in portrait.
	 */
	public static int screenWidth = 400;
	public static int screenHeight = 240;
	/**
	 * Design width that sizes are scaled against: 800 in landscape, 480 in portrait. It stays 0
	 * until onCreate runs, so getRatioPx must not be called before that.
	 */
	private static int scaleBase;
	private int rotation;
	
	/**
	 * Must be present in the extras, because setMessageView calls equals on it.
	 */
	private String isUpdate;
	private String description;
	private String name;
	private String targetUrl;
	
	/* FrameLayout Var Params	*/
	FrameLayout.LayoutParams backGroundParam;
	FrameLayout backgroundImageLayout;
		
	GvFullScreenView popview;
	/**************************************************
	 * ACTIVITY LIFE CYCYLE
	 **************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		// The launching intent must carry extras, since getString is called on this bundle
		// directly.
		Bundle bundle = intent.getExtras();
		isUpdate = bundle.getString("IS_UPDATE");
		name = bundle.getString("NAME");
		description = bundle.getString("DESCRIPTION");
		targetUrl = bundle.getString("TARGET_URL");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
		// Rotation, not the raw metrics, decides the orientation; the swaps below make width match
		// it even when the metrics report the sides the other way round.
		rotation = getWindowManager().getDefaultDisplay().getRotation();
		if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ){
			//ORIENTATION LAND
			if(metrics.widthPixels>metrics.heightPixels){
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}else{
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			// Example: a 1920x1080 landscape display gives screenWidth 1920, so getRatioPx(92) =
			// 92*1920/800 = 220.8, truncated to 220.
			scaleBase = 800;
		}else{
			//ORIENTATION PORT
			if(metrics.widthPixels<metrics.heightPixels){
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}else{
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			// Example: a 1080x1920 portrait display gives screenWidth 1080, so getRatioPx(92) =
			// 92*1080/480 = 207.
			scaleBase = 480;
		}
		
		// Built after the metrics are stored, because the view's constructor sizes its children
		// through getPxFromDip.
		popview = new GvFullScreenView( this );
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, so the same view instance built in onCreate is installed again each
		// time the activity becomes visible.
		setContentView(popview);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// Volume keys are consumed and do nothing, so they don't change volume while the popup is
		// shown. Other keys, including back, get default handling; back then finishes without the
		// RESULT_TO_CLOSE code that closeActivity sets.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				;
				break;
				
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		
		return result;
	}
	

	/**
	 * Reads the outer activity's name, description, isUpdate and targetUrl and calls its
	 * closeActivity. fullPopupLayout stacks the header, a weighted middle area and a fixed-height
	 * button bar from top to bottom.
	 */
	class GvFullScreenView extends FrameLayout {		
		private LinearLayout  fullPopupLayout;
		
		public GvFullScreenView(Context context) {
			super(context);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			
			this.setPadding(0, 0, 0, 0);
			this.setBackgroundColor(Color.WHITE);
			
			// INIT FULL POPUP LAYOUT
			fullPopupLayout = new LinearLayout( context );
			FrameLayout.LayoutParams fullPopupLayoutParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			fullPopupLayoutParam.gravity = Gravity.CENTER;
			fullPopupLayout.setOrientation(LinearLayout.VERTICAL);
			fullPopupLayout.setBackgroundColor(Color.TRANSPARENT);
					
			// INIT TITLE LAYOUT
			FrameLayout topLayout = new FrameLayout( context );
			FrameLayout.LayoutParams topLayoutParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			topLayout.setLayoutParams(topLayoutParam);
			
			// INIT TITLE BG
			ImageView topBgImage = new ImageView(context);
			// Header background fills the width at a scaled height of 92 design units.
			FrameLayout.LayoutParams topImageParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, getPxFromDip(92));
			topImageParam.gravity = Gravity.LEFT | Gravity.TOP;
			topBgImage.setLayoutParams(topImageParam);
			topBgImage.setBackgroundDrawable( GvDataManager.shared().getDrawable("auth_bg") );
			topLayout.addView(topBgImage);
			
			// INIT TOP CI
			ImageView topImageTitle = new ImageView(context);
			// The logo keeps FrameLayout's default top-start placement, offset only by its top
			// margin.
			FrameLayout.LayoutParams topImageTitleParam = new FrameLayout.LayoutParams(getPxFromDip(186), getPxFromDip(66));
			topImageTitleParam.topMargin = getPxFromDip(8);
			topImageTitle.setLayoutParams(topImageTitleParam);
			topImageTitle.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_ci"));
			topLayout.addView( topImageTitle );
			
			fullPopupLayout.addView( topLayout );
						
			this.addView(fullPopupLayout);
						
			// Must run after the header is added: children of the vertical fullPopupLayout are
			// stacked in the order they are added, so the middle area and the buttons go below it.
			setMessageView( context );
		}

		private void setMessageView( Context context ){
			// INIT MIDDLE BACK LAYOUT
			FrameLayout middleBackLayout = new FrameLayout(context);
			LinearLayout.LayoutParams middleBackLayoutParam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			// Weight 1 lets the middle area take whatever height remains after the header and the
			// 118-unit button bar.
			middleBackLayoutParam.weight = 1.0f;
			middleBackLayout.setLayoutParams(middleBackLayoutParam);
			middleBackLayout.setBackgroundColor( Color.TRANSPARENT );
			
			// INIT MIDDLE LAYOUT
			LinearLayout middleLayout = new LinearLayout(context);
			FrameLayout.LayoutParams middleLayoutParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			middleLayoutParam.gravity = Gravity.CENTER;
			middleLayoutParam.topMargin = middleLayoutParam.bottomMargin = getPxFromDip(20);
			// Margins are scaled like every other size: 20 design units above and below, 40 on
			// each side.
			middleLayoutParam.leftMargin = middleLayoutParam.rightMargin = getPxFromDip(40);
			middleLayout.setOrientation(LinearLayout.VERTICAL);
			middleLayout.setBackgroundColor(Color.TRANSPARENT);
						
			// INIT TOP MEESAGE
			FrameLayout titleLayout = new FrameLayout(context);
			FrameLayout.LayoutParams titleLayoutParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			titleLayout.setBackgroundColor(Color.TRANSPARENT);
			titleLayout.setLayoutParams(titleLayoutParam);
			titleLayout.setPadding(0, 0, 0, getPxFromDip(8));
			
			TextView infoTitleTextView = new TextView(context);
			FrameLayout.LayoutParams infoTitleTextViewParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			infoTitleTextViewParam.gravity = Gravity.CENTER;
			infoTitleTextView.setLayoutParams(infoTitleTextViewParam);
			infoTitleTextView.setText(name);
			infoTitleTextView.setTextColor(Color.BLACK);
			// Text size is given in sp and isn't passed through getRatioPx, so text follows the
			// system font scale rather than the screen width.
			infoTitleTextView.setTextSize(21.0f);
			
			titleLayout.addView(infoTitleTextView);
			middleLayout.addView( titleLayout );
			
			// The description sits in a ScrollView so text taller than the available space can be
			// scrolled.
			ScrollView messageScrollView = new ScrollView( context );
			LinearLayout.LayoutParams scrollViewParame = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			scrollViewParame.weight = 1;
			messageScrollView.setLayoutParams(scrollViewParame);
			
			// INITE MESSAGE LAYOUT	
			FrameLayout messageLayout = new FrameLayout(context);
			FrameLayout.LayoutParams messageLayoutParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			messageLayout.setLayoutParams(messageLayoutParam);
			messageLayout.setBackgroundColor(Color.TRANSPARENT);
			
			TextView infoMessageTextView = new TextView(context);
			FrameLayout.LayoutParams infoMessageTextViewParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			infoMessageTextViewParam.gravity = Gravity.CENTER;
			infoMessageTextView.setLayoutParams(infoMessageTextViewParam);
			infoMessageTextView.setTextColor(0xFF616161);
			infoMessageTextView.setTextSize(13.0f);
			infoMessageTextView.setBackgroundColor(Color.TRANSPARENT);
			infoMessageTextView.setPadding(getPxFromDip(8), getPxFromDip(10), getPxFromDip(5), 0);
			infoMessageTextView.setGravity(Gravity.CENTER);
			infoMessageTextView.setText(description);
			
			messageLayout.addView(infoMessageTextView);
			
			messageScrollView.addView( messageLayout );
			// The same params object set on the ScrollView above is passed again here.
			middleLayout.addView(messageScrollView, scrollViewParame );
			
			middleBackLayout.addView(middleLayout, middleLayoutParam);

			fullPopupLayout.addView(middleBackLayout, middleBackLayoutParam);
			
			//INIT BOTTOM LAYOUT
			FrameLayout buttonLayout = new FrameLayout(context);
			FrameLayout.LayoutParams buttonLayoutParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, getPxFromDip(118));
			buttonLayoutParam.gravity = Gravity.CENTER;
			buttonLayout.setLayoutParams(buttonLayoutParam);
			
			// Selects the button layout from the IS_UPDATE extra.
			if(isUpdate.equals( POPUP_TYPE1 )){
				// ONLY OK BUTTON
				Drawable btOn2 = GvDataManager.shared().getDrawable( "popup_b_ok" );
				Drawable btOver2 = GvDataManager.shared().getDrawable( "popup_b_ok_over" );
				StateListDrawable drawables2 = new StateListDrawable();

				// The pressed state must be added first: StateListDrawable uses the first matching
				// entry, and the empty state set that follows matches every state, so in the
				// reverse order the pressed image would never be shown.
				drawables2.addState( new int[] { android.R.attr.state_pressed }, btOver2 );
				drawables2.addState( new int[] { }, btOn2 );

				Button okButtone = new Button( context );
				FrameLayout.LayoutParams okParam = new FrameLayout.LayoutParams( getPxFromDip(246) , getPxFromDip(65) );
				okParam.gravity = Gravity.CENTER;
				okButtone.setLayoutParams( okParam );
				okButtone.setBackgroundDrawable( drawables2 );
				okButtone.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeActivity();
					}
				});

				buttonLayout.addView(okButtone, okButtone.getLayoutParams());
				fullPopupLayout.addView(buttonLayout);
			}else{
				
				//UPDATE BUTTON
				Drawable btOn = GvDataManager.shared().getDrawable( "popup_b_update" );
				Drawable btOver = GvDataManager.shared().getDrawable( "popup_b_update_over" );
				StateListDrawable drawables = new StateListDrawable();

				drawables.addState( new int[] { android.R.attr.state_pressed }, btOver );
				drawables.addState( new int[] { }, btOn );
				
				Button yesButtone = new Button( context );
				FrameLayout.LayoutParams yesParam = new FrameLayout.LayoutParams( getPxFromDip(246) , getPxFromDip(65) );
				yesParam.gravity = Gravity.CENTER;
				// With centre gravity, a margin shifts the child by half its value; 77 moves the
				// update button 38.5 design units right of centre.
				yesParam.leftMargin = getPxFromDip(77);
				yesButtone.setLayoutParams( yesParam );
				yesButtone.setBackgroundDrawable( drawables );
				yesButtone.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						closeActivity();
						// finish only schedules the close, so the activity is still a usable
						// context when openUrl runs right after it.
						GvUtils.openUrl(getContext(), targetUrl);
					}
				});
				
				//CANCLE BUTTON				
				Drawable btOn2 = GvDataManager.shared().getDrawable( "popup_b_cancle" );
				Drawable btOver2 = GvDataManager.shared().getDrawable( "popup_b_cancle_over" );
				StateListDrawable drawables2 = new StateListDrawable();

				drawables2.addState( new int[] { android.R.attr.state_pressed }, btOver2 );
				drawables2.addState( new int[] { }, btOn2 );

				Button noButtone = new Button( context );
				FrameLayout.LayoutParams noParam = new FrameLayout.LayoutParams( getPxFromDip(135) , getPxFromDip(65) );
				noParam.gravity = Gravity.CENTER;
				// The right margin moves the cancel button 61.5 design units left of centre.
				noParam.rightMargin = getPxFromDip( 123 );
				noButtone.setLayoutParams( noParam );
				noButtone.setBackgroundDrawable( drawables2 );
				noButtone.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeActivity();
					}
				});

				buttonLayout.addView( yesButtone, yesButtone.getLayoutParams() );
				buttonLayout.addView( noButtone, noButtone.getLayoutParams() );

				fullPopupLayout.addView(buttonLayout);
			}
		}
		
		/**
		 * Scales by screen width through getRatioPx, not by display density.
		 */
		public int getPxFromDip( float _dip )
		{
			return getRatioPx( _dip );
		}
		
		/**
		 * Uses display density and rounds to the nearest whole pixel by adding 0.5 before the int
		 * cast. Example: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
		 */
		public float convertDpToPixels(float dp) {
			float scale = this.getResources().getDisplayMetrics().density;
		    return (int)(dp * scale + 0.5f);
		}
	}
	
	/**
	 * The product and division run in float and are then truncated toward zero. Example: in
	 * portrait at width 720, 20 gives 20*720/480 = 30.
	 */
	public int getRatioPx( float _px ){
		return (int)(_px * screenWidth/scaleBase) ;
	}
	
	public void closeActivity(){
		// The caller receives this code through onActivityResult if it started the activity for a
		// result.
		this.setResult( GvActivity.RESULT_TO_CLOSE );
		this.finish();
	}
}
