/*
 * Hosts the banners of one banner address, in one of two modes chosen by the type passed to the
 * constructor. In the normal mode, a strip slides in from the top or bottom edge and rotates image
 * banners in a ViewFlipper. In the full mode, a dimmed overlay shows either rotating image banners
 * or a single web page. setBannerAddressData must run before show(), which builds the child views
 * through addBannerIdViews and, when the address is flagged as new, opens the normal strip.
 * Opening and closing move the frame through layout margins of ANI_HEIGHT dips and play translate
 * animations; closing the strip arms a re-display timer. Preferences keyed by the address id hold
 * the "isNewNews" flag and the last shown banner id, so rotation resumes after the last
 * impression. Per-banner "NoMoreForToday" timestamps hold back full banners for the rest of the
 * day.
 */
package com.rentevo.lib.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.news.GvBannerAddress;
import com.rentevo.lib.news.GvBannerId;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.news.GvNewsDataManager;
import com.rentevo.lib.utils.GvUtils;

/**
 * Most view changes are posted through mHandler rather than made directly, so callers on other
 * threads can invoke show, hide and the open and close methods.
 */
public class GvNewsAddressView extends GvNewsFrame{
	
	/**
	 * Height in dips of the normal strip and of each BannerIdView. The closed state is a margin of
	 * minus this amount, and the slide animations travel exactly this distance.
	 */
	private final int ANI_HEIGHT			= 120;
	
	/**
	 * Given to the flipper so that addBannerIdViews can use findViewById to tell whether the
	 * flipper is already attached, and attach it only once.
	 */
	private final int FLIPPER_ID 			= 565;
	private final int FULL_FLIPPER_ID		= 566;
	private Context mContext 				= null;
	/**
	 * Reference to this view, used as the lock in hide() and by the inner classes to read and
	 * change this frame's layout params.
	 */
	public GvNewsAddressView mViewFrame		= null;
	/**
	 * Also used as the view id of this frame and of each banner view, and as the prefix of every
	 * preference key this class reads or writes.
	 */
	private int addressId					= 0;
	/**
	 * Only NEWS_POS_BOTTOMUP selects the bottom edge; every other value is handled as the top
	 * edge.
	 */
	private int position 					= 0;
	/**
	 * Cached from bannerIdStr.size() in setBannerAddressData and stays 0 until then. Every loop
	 * over the address's banners uses it as its bound.
	 */
	private int bannerIdsSize 				= 0;
	/**
	 * Flipper child index that opening starts from; it is recomputed from the last shown banner id
	 * on each open or load.
	 */
	private int firstIdx					= 0;

	private StringBuffer sb					= null;
	
	private GvBannerAddress addressObj 		= null;
	/**
	 * Decides which path the full banner's load() takes. Only the constructor resets it, so once
	 * any banner of the address is a web banner it stays true.
	 */
	private boolean isFullBannerContainWeb 	= false;
	
	private ViewFlipper flipper				= null;
	/**
	 * Index of the child shown when the last fade-in ended. The fade-out listener reads it to find
	 * the view that just left.
	 */
	private int currentFlipperViewIndex = 0;
	private int currentFullFlipperViewIndex = 0;
	
	private ImageButton buttonNewsTxt 		= null;
	private Button buttonNewsCancel 		= null;
	
	private TranslateAnimation slideUp 		= null;
	private TranslateAnimation slideDown 	= null;
	
	/**
	 * Runs only the re-display runnable. release() clears it separately from mHandler.
	 */
	private Handler timer 					= new Handler();
	/**
	 * Created once and reused, because removeCallbacks only cancels posts of this same Runnable
	 * instance.
	 */
	private Runnable timerExecute 			= null;
	
	/**
	 * Bound to the looper of the thread that builds this view, so its posts run there.
	 */
	Handler mHandler = new Handler();
		
	private FullBannerBackground fullBanner = null;
	
	public GvNewsAddressView(Context context, int _bannerAddressId, int _type, int _newsPosition) {
		super(context, _type);
		
		mContext 					= context;
		position 					= _newsPosition;
		addressId 					= _bannerAddressId;
		// The frame takes the address id as its view id.
		setId(addressId);
		
		addressObj 					= null;
		isFullBannerContainWeb 		= false;
	
		mViewFrame 					= this;
		
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|Create GvNewsAddressView");
		GvUtils.log("|addressId : "+addressId);
		GvUtils.log("|position : "+position);
		GvUtils.log("|type : "+bannerType);
		GvUtils.log("+-------------------");

		// Only the normal mode builds the flipper, tab button, cancel button and slide animations.
		// In the full mode these fields stay null and only fullBanner is created.
		if(bannerType == GvNews.NEWS_TYPE_NORMAL){

			flipper = new ViewFlipper(mContext);
			flipper.setId(FLIPPER_ID);

			// The fade-in runs on each incoming banner. When it ends, it records the shown index
			// and persists that banner's id as the last one seen.
			AlphaAnimation fadIn = new AlphaAnimation(0.5f, 1.0f);
			fadIn.setDuration(500);

			fadIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0){
				}

				public void onAnimationEnd(Animation arg0) {

					View current = flipper.getCurrentView();
					String currentBannerId = ((BannerIdView)current).bannerIdObj.bannerId;
					GvUtils.log("|flipper.on In AnimationEnd() : "+currentBannerId);
					
					// Saved so that the next fade-out can find the outgoing child by index.
					currentFlipperViewIndex = flipper.getDisplayedChild();

					if (current instanceof BannerIdView) {
						((BannerIdView)current).bannerIdObj.increaseImpression();
						// Stored under addressId+"lastBannerId", which openNewsBanner and the full
						// banner's load() read to start after this banner.
						GvNewsDataManager.shared().saveStringData(addressId+"lastBannerId", currentBannerId);
					}
				}
				public void onAnimationRepeat(Animation arg0) {}
			});
			flipper.setInAnimation(fadIn);

			// A 50 ms fade-out against the 500 ms fade-in. Its end handler prunes the banner that
			// just left.
			AlphaAnimation fOut = new AlphaAnimation(1.0f, 0.5f);
			fOut.setDuration(50);

			fOut.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation arg0) {
				}

				public void onAnimationEnd(Animation arg0) {
					
					// The outgoing child is found by the index saved at the previous fade-in.
					// removeIndex is copied into a final variable so the delayed runnable uses
					// this value even if the field changes later.
					final View outView = flipper.getChildAt(currentFlipperViewIndex);
					final int removeIndex = currentFlipperViewIndex;
					GvUtils.log("|flipper.on Out AnimationEnd() : "+((BannerIdView)outView).bannerIdObj.bannerId);

					// A banner whose image failed to load or whose volumeCount has reached 0 is
					// dropped. The check on _count keeps the last remaining child in place.
					if(((BannerIdView)outView).getDrawable() == null
							|| ((BannerIdView)outView).bannerIdObj.volumeCount == 0) {
						
						final int _count = flipper.getChildCount();
						GvUtils.log("|flipper.on Out .getChildCount() : "+_count);
						if(_count > 1){
							GvUtils.log("|flipper.on Out removeView delay 800: "+((BannerIdView)outView).bannerIdObj.bannerId);

							// The removal waits 800 ms, longer than the 500 ms fade-in of the
							// incoming view. Automatic flipping then stops, so after a prune the
							// strip stays on one banner until it is opened again.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									flipper.removeViewAt(removeIndex);
									flipper.stopFlipping();
								}
							},800);
						}
					}
				}
				public void onAnimationRepeat(Animation arg0) {}
			});
			flipper.setOutAnimation(fOut);
			
			// The cast requires this view to already carry FrameLayout.LayoutParams when the
			// constructor runs.
			FrameLayout.LayoutParams newsViewParam = (FrameLayout.LayoutParams)getLayoutParams();
			// The strip starts closed: a margin of -120 dips on the anchored edge pushes it past
			// that edge of its parent.
			if(position == GvViewController.NEWS_POS_BOTTOMUP){
				newsViewParam.gravity = Gravity.LEFT|Gravity.BOTTOM;
				newsViewParam.bottomMargin = getPxFromDip(-ANI_HEIGHT);
			}else{
				newsViewParam.gravity = Gravity.LEFT|Gravity.TOP;
				newsViewParam.topMargin = getPxFromDip(-ANI_HEIGHT);
			}
			setLayoutParams(newsViewParam);
	
			//////////////////////////////////
			
			buttonNewsTxt = new ImageButton(context);

			// The 113 by 40 dip tab sits on the frame's side facing away from its anchored edge,
			// at the top for a bottom strip and at the bottom for a top strip, 15 dips from the
			// left.
			FrameLayout.LayoutParams buttonNewsTxtParam = new FrameLayout.LayoutParams(getPxFromDip(113), getPxFromDip(40));
			if(position == GvViewController.NEWS_POS_BOTTOMUP){
				buttonNewsTxtParam.gravity = Gravity.LEFT|Gravity.TOP;
				buttonNewsTxtParam.bottomMargin = getPxFromDip(0);
			}else{
				buttonNewsTxtParam.gravity = Gravity.LEFT|Gravity.BOTTOM;
				buttonNewsTxtParam.topMargin = getPxFromDip(0);
			}
			buttonNewsTxtParam.leftMargin = getPxFromDip(15);
			buttonNewsTxt.setId(GvViewController.NEWS_TEXT_IMAGE);
			buttonNewsTxt.setLayoutParams(buttonNewsTxtParam);
			buttonNewsTxt.setScaleType(ImageView.ScaleType.FIT_XY);

			if(position == GvViewController.NEWS_POS_BOTTOMUP){

				Drawable btNewsTxt = GvDataManager.shared().getDrawable("news_b_bottom");
				Drawable btNewsTxtOver = GvDataManager.shared().getDrawable("news_b_bottom_over");

				StateListDrawable drawabtNewsTxt = new StateListDrawable();
				// The pressed entry has to come before the empty state set, because
				// StateListDrawable uses the first entry that matches and an empty set matches
				// every state.
				drawabtNewsTxt.addState(new int[] { android.R.attr.state_pressed }, btNewsTxtOver);
				drawabtNewsTxt.addState(new int[] { }, btNewsTxt);
				buttonNewsTxt.setBackgroundDrawable(drawabtNewsTxt);

			}else{

				Drawable btNewsTxt = GvDataManager.shared().getDrawable("news_b_top");
				Drawable btNewsTxtOver = GvDataManager.shared().getDrawable("news_b_top_over");

				StateListDrawable drawabtNewsTxt = new StateListDrawable();
				drawabtNewsTxt.addState(new int[] { android.R.attr.state_pressed }, btNewsTxtOver);
				drawabtNewsTxt.addState(new int[] { }, btNewsTxt);
				buttonNewsTxt.setBackgroundDrawable(drawabtNewsTxt);

			}
			buttonNewsTxt.setClickable(true);
			// The margin on the anchored edge tells the state. A nonzero margin means the strip is
			// closed, so a tap opens it; a zero margin means it is open, so a tap closes it.
			buttonNewsTxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("Click buttonNewsTxt");
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)getLayoutParams();
					if(position == GvViewController.NEWS_POS_BOTTOMUP){
						if(p.bottomMargin != 0){
							openNewsBanner();
						}else{
							closeNewsBanner();
						}
					}else{
						if(p.topMargin != 0){
							openNewsBanner();
						}else{
							closeNewsBanner();
						}
					}
				}
			});
			addView(buttonNewsTxt);

			//////////////////////////////////

			buttonNewsCancel = new Button(context);
			// An 80 by 80 dip hit area in the top-right corner that closes the strip. For a bottom
			// strip it is moved 30 dips down.
			FrameLayout.LayoutParams buttonNewsCancelParam = new FrameLayout.LayoutParams(getPxFromDip(80), getPxFromDip(80));
			buttonNewsCancelParam.gravity = Gravity.TOP|Gravity.RIGHT;
			if(position == GvViewController.NEWS_POS_BOTTOMUP){
				buttonNewsCancelParam.topMargin = getPxFromDip(30);
			}
			buttonNewsCancel.setLayoutParams(buttonNewsCancelParam);
			buttonNewsCancel.setBackgroundColor(0x000000FF);
			buttonNewsCancel.setClickable(true);
			buttonNewsCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeNewsBanner();
				}
			});
			addView(buttonNewsCancel);

			/////////////////////////////
			
			AnticipateOvershootInterpolator interolator = new AnticipateOvershootInterpolator(1.5f);
			
			// For a top strip, slideUp moves from 0 to -ANI_HEIGHT and closes it. For a bottom
			// strip, it moves from +ANI_HEIGHT to 0, and because the margin has already been set
			// to 0 it plays as the opening.
			if(position != GvViewController.NEWS_POS_BOTTOMUP){
				slideUp = new TranslateAnimation(0, 0, 0, getPxFromDip(-ANI_HEIGHT));
			}else{
				slideUp = new TranslateAnimation(0, 0, getPxFromDip(ANI_HEIGHT), 0);
			}

			slideUp.setDuration(700);
			slideUp.setInterpolator(interolator);
			
			slideUp.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation arg0) {}
				// The end handler acts only when slideUp was the closing animation, for the top
				// position. It then commits the hidden margin so the view stays off-screen after
				// the animation.
				public void onAnimationEnd(Animation arg0) {
					if(position != GvViewController.NEWS_POS_BOTTOMUP){
						FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)getLayoutParams();
						p.topMargin = getPxFromDip(-ANI_HEIGHT);
						setLayoutParams(p);

						// With nothing left to show, the whole frame is hidden. Otherwise the tab
						// reappears 500 ms later, since openNewsBanner made it invisible.
						if(!isThereAnyBannerIdToDisplay()){
							hide();
						}else{
							mHandler.postDelayed(new Runnable() {
								public void run() {
									buttonNewsTxt.setVisibility(View.VISIBLE);
								}
							},500);
						}
					}
				}
				public void onAnimationRepeat(Animation arg0) {}
			});

			if(position != GvViewController.NEWS_POS_BOTTOMUP){
				// The mirror of slideUp. For a top strip slideDown opens it (from -ANI_HEIGHT to
				// 0); for a bottom strip it closes it (from 0 to +ANI_HEIGHT).
				slideDown = new TranslateAnimation(0, 0, getPxFromDip(-ANI_HEIGHT), 0);
			}else{
				slideDown = new TranslateAnimation(0, 0, 0, getPxFromDip(ANI_HEIGHT));
			}
			slideDown.setDuration(700);
			slideDown.setInterpolator(interolator);

			slideDown.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation arg0) {}
				public void onAnimationEnd(Animation arg0) {
					// The bottom-strip closing case of slideDown, handled the same way as
					// slideUp's end for the top strip.
					if(position == GvViewController.NEWS_POS_BOTTOMUP){
						FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)getLayoutParams();
						p.bottomMargin = getPxFromDip(-ANI_HEIGHT);
						setLayoutParams(p);

						if(!isThereAnyBannerIdToDisplay()){
							hide();
						}else{
							mHandler.postDelayed(new Runnable() {
								public void run() {
									buttonNewsTxt.setVisibility(View.VISIBLE);
								}
							},500);
						}

					}
				}
				public void onAnimationRepeat(Animation arg0) {}
			});
		}else{
			// The full mode's only direct child is a backdrop that holds the full banner view. In
			// this mode flipper, buttonNewsTxt and the slide animations remain null.
			fullBanner = new FullBannerBackground(getContext());
			addView(fullBanner, fullBanner.getLayoutParams());
		}
	}
	
	public void release(){
		// Pending posts on both handlers are dropped before the views are detached, so a queued
		// open or prune does not run against a released flipper.
		timer.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		if(flipper != null){
			flipper.removeAllViews();
			removeView(flipper);
			flipper = null;
		}
		if(fullBanner != null){
			fullBanner.release();
			fullBanner = null;
		}
	}
	
	/**
	 * The argument is converted from dips to pixels. It applies only in the normal mode, the only
	 * one where buttonNewsTxt exists.
	 */
	public void changeButtonPosition(int _px){
		FrameLayout.LayoutParams buttonNewsTxtParam = (FrameLayout.LayoutParams)buttonNewsTxt.getLayoutParams();
		buttonNewsTxtParam.leftMargin = getPxFromDip(_px);
		buttonNewsTxt.setLayoutParams(buttonNewsTxtParam);
	}
	
	
	public void setBannerAddressData(GvBannerAddress _addressData){
			
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|GvNewsAddressView.setBannerAddressData");
		GvUtils.log("|addressId : "+addressId);

		// A null address leaves bannerIdsSize at 0, so isThereAnyBannerIdToDisplay reports nothing
		// to show and show() builds no views.
		addressObj = _addressData;
		
		if(addressObj != null)  {

			bannerIdsSize = addressObj.bannerIdStr.size();
			GvUtils.log("|bannerIdsSize : "+bannerIdsSize);
			GvUtils.log("+-------------------");
			
			for(int i = 0 ; i < bannerIdsSize ; i ++){
				// Only the full mode checks banner types. A single web banner is enough to send
				// load() down the one-page web path.
				if(bannerType == GvNews.NEWS_TYPE_FULL){
					int type = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i)).fullBannerType;
					if(type == GvBannerId.BANNER_TYPE_FULL_WEB){
						GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
						GvUtils.log("|GvNewsAddressView.setBannerAddressData");
						GvUtils.log("|bannerIds : "+addressObj.bannerIdStr.get(i));
						GvUtils.log("|fullBannerType : "+type);
						GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++");
						isFullBannerContainWeb = true;
					}
				}
			}
			// Marks the address as new. The next show() clears the flag and opens the normal strip
			// once.
			GvNewsDataManager.shared().saveIntData(addressId+"isNewNews", 1);
		}else{
			bannerIdsSize = 0;
		}

	}

	public void show() {
		GvUtils.log("#######>>>> GvNewsFrame show() "+addressId); 
		// Set even when the global readiness flag is false, so a firing re-display timer can still
		// tell whether this address wants to be shown.
		needToDisplay = true;
		// GvNews.readyToDisplay is global. A BannerIdView or BannerIdFullImageView whose PNG is
		// missing sets it to false, which blocks later show() calls.
		if(GvNews.readyToDisplay){
			if(addressObj == null){
				GvUtils.log("#######>>>> No Address Object of id "+addressId);
			}else if(isThereAnyBannerIdToDisplay()){
				addBannerIdViews();
				
				// A full banner becomes visible only when GvUtils.isNetAvailable returns 0 or
				// more; a normal strip becomes visible regardless.
				if(bannerType == GvNews.NEWS_TYPE_NORMAL ||
						(bannerType == GvNews.NEWS_TYPE_FULL && GvUtils.isNetAvailable(mContext)>=0)){
					mHandler.post(new Runnable() {
						public void run() {
							setVisibility(View.VISIBLE);
						}
					});
				}

				// The new flag is read and cleared together, so the automatic opening happens once
				// per new address data or per re-display timer that fired while hidden.
				if(GvNewsDataManager.shared().loadIntData(addressId+"isNewNews") == 1){
					GvNewsDataManager.shared().saveIntData(addressId+"isNewNews", 0);
					if(bannerType == GvNews.NEWS_TYPE_NORMAL){
						openNewsBanner();
					}
				}
			}
		}
	}
	
	public void hide() {
		
		needToDisplay = false;
		
		// A normal strip loses its flipper children and the flipper itself, so the next show()
		// rebuilds them. The full flipper is stopped and emptied but stays attached.
		if(bannerType == GvNews.NEWS_TYPE_NORMAL){
			flipper.stopFlipping();
			removeBannerIdViews();
		}else if(bannerType == GvNews.NEWS_TYPE_FULL){
			fullBanner.stopFullFlipper();
		}

		// The lock only covers posting the runnable. The visibility change itself runs later on
		// the handler's thread.
		synchronized(mViewFrame) {
			mHandler.post(new Runnable() {
				public void run() {
					if(mViewFrame.getVisibility() == View.VISIBLE){
						mViewFrame.setVisibility(View.INVISIBLE);
					}
				}
			});

		}
	}
	
	public void hideFullBanner(){
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mViewFrame.getLayoutParams();
		// Applied only when the bottom margin is 0. For example, a frame 800 px tall gets a bottom
		// margin of 810. load() sets the margin back to 0.
		if(p.bottomMargin == 0){
			p.bottomMargin = mViewFrame.getHeight()+10;
			mViewFrame.setLayoutParams(p);
		}
		fullBanner.stopFullFlipper();
	}
	
	/**
	 * Banner ID들 중에서 디스플레이 가능한 것이 있는지를 확인함 (오늘 그만보기, Volume Count 체크)
	 */
	public boolean isThereAnyBannerIdToDisplay(){
		// For full banners, the result is true only when some banner passes isNoMoreForToday and
		// has volumeCount above 0. For example, banners A (volume 0, allowed today) and B (volume
		// 3, held back today) give false. A normal strip skips the daily check, so the same
		// banners give true because of B. Checking a full banner may also clear an expired daily
		// timestamp as a side effect.
		boolean ret = false;
		GvUtils.log("+-isThereAnyBannerIdToDisplay ---------------");
		boolean bCheckNomoreForToday = false;
		boolean bCheckDisplayVolume = false;
		
		if (bannerIdsSize != 0) {

			for (int i = 0; i < bannerIdsSize; i++) {
				GvBannerId _bannerId = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));

				if(bannerType == GvNews.NEWS_TYPE_FULL){
					// Goes through the full banner view's isNoMoreForToday, so this branch needs
					// fullBanner, which exists only in the full mode.
					boolean showableToday = !fullBanner.banner.isNoMoreForToday(_bannerId); 
					if(!bCheckNomoreForToday){
						bCheckNomoreForToday = showableToday;
					}
					if(showableToday && (_bannerId.volumeCount > 0) && !bCheckDisplayVolume){
						bCheckDisplayVolume = true;
					}
				}else{
					bCheckNomoreForToday = true;
					if((_bannerId.volumeCount > 0) && !bCheckDisplayVolume){
						bCheckDisplayVolume = true;
					}
				}
				GvUtils.log("| banner Id  = "+addressObj.bannerIdStr.get(i));
				GvUtils.log("| noMoreForToday = "+_bannerId.noMoreForToday);
				GvUtils.log("| volumeCount  = "+_bannerId.volumeCount);
			}
			GvUtils.log("+-isThereAnyBannerIdToDisplay  return = "+(bCheckNomoreForToday&&bCheckDisplayVolume));
			ret = bCheckNomoreForToday && bCheckDisplayVolume;
		}else{
			GvUtils.log("+-isThereAnyBannerIdToDisplay  return = false");
		}

		return ret;
	}

	public void setNomoreForTodayFullBanner() {
		long _currentTime = 0;

		// All timestamps are written through one editor and stored by a single commit after the
		// loop.
		SharedPreferences.Editor edit = GvNewsDataManager.shared().getSharedPreferencesEditor();
		for (int i = 0; i < bannerIdsSize; i++) {
			// Only full-mode banners are stamped. Each gets the current time both in memory and
			// under its bannerId+"NoMoreForToday" key, which isNoMoreForToday compares against
			// today's date.
			if(bannerType == GvNews.NEWS_TYPE_FULL){
				_currentTime = System.currentTimeMillis();
				GvBannerId _bannerId = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));
				_bannerId.noMoreForToday = _currentTime;
				edit.putLong(addressObj.bannerIdStr.get(i)+"NoMoreForToday", _currentTime);
			}
		}
		edit.commit();
	}
	
	/**
	 * Opens the strip by margin alone, with no animation and no change to flipper, tab or timer.
	 */
	public void openNewsViewFrame(){
		mHandler.post(new Runnable() {  
			public void run()
			{ 
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)getLayoutParams();
				if(position == GvViewController.NEWS_POS_BOTTOMUP){
					p.bottomMargin = 0;
				}else{
					p.topMargin = 0;
				}
				setLayoutParams(p);
			}
		});
	}

	/**
	 * Closes the strip by margin alone, with no animation and without arming the re-display timer.
	 */
	public void closeNewsViewFrame(){
		mHandler.post(new Runnable() {  
			public void run()
			{ 
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)getLayoutParams();  
				if(position == GvViewController.NEWS_POS_BOTTOMUP){
					p.bottomMargin = getPxFromDip(-ANI_HEIGHT);
				}else{
					p.topMargin = getPxFromDip(-ANI_HEIGHT);
				}
				setLayoutParams(p);
			}
		});
	}
	
	/**
	 * 배너 Re-display Timer 설정
	 */
	private void setRedisplayTimer(int _seconds) {

		// Periods under 60 seconds are raised to 60. For example, a redisplayPeriod of 30 becomes
		// a delay of 60000 ms.
		if (_seconds < 60) {
			_seconds = 60; //기본값으로 초기화 해준다(60second)
		}

		if(timerExecute == null){
			timerExecute = new Runnable() {
				public void run() {
					// If the address still wants to be shown, the strip opens. Otherwise the new
					// flag is set, so the next show() opens it instead.
					if (needToDisplay) {
						openNewsBanner();
					}else{
						GvNewsDataManager.shared().saveIntData(addressId+"isNewNews", 1);
					}
				}
			};
		}
		
		// Each call adds another pending post. removeRedisplayTimer removes every pending post of
		// this runnable at once.
		timer.postDelayed(timerExecute, _seconds*1000);
	}
	
	/**
	 * 배너 Re-display Timer 제거
	 */
	private void removeRedisplayTimer() {
		// Called when the strip opens, so a timer armed by an earlier close does not reopen it a
		// second time.
		timer.removeCallbacks(timerExecute);
	}

	private void openNewsBanner() {
		// Nothing happens when no banner has volume left, so a tab tap or a timer can leave the
		// strip closed.
		if(isThereAnyBannerIdToDisplay()){
			mHandler.post(new Runnable() {  
				public void run()
				{ 
					System.out.println("openNewsBanner"); 
					// The margin is set to 0 before the slide starts. The animation then draws the
					// strip moving in from ANI_HEIGHT away while its final layout is already the
					// open one.
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)getLayoutParams();
					if(position == GvViewController.NEWS_POS_BOTTOMUP){
						p.bottomMargin = 0;
						setLayoutParams(p);
						startAnimation(slideUp);
					}else{
						p.topMargin = 0;
						setLayoutParams(p);
						startAnimation(slideDown);
					}
					buttonNewsTxt.setVisibility(View.INVISIBLE);
					// Playback starts just after the last shown banner. If the stored id matches
					// no child, for example because that banner was pruned, playback starts at 0.
					// With three children and the last id at index 0, it starts at 1.
					firstIdx = 0;
					
					String lastBannerId = GvNewsDataManager.shared().loadStringData(addressId+"lastBannerId");
					int flipperSize = flipper.getChildCount();
					for(int i = 0 ; i < flipperSize ; i++){
						BannerIdView pView = (BannerIdView)flipper.getChildAt(i);
						GvBannerId bannerId = pView.bannerIdObj;
						if (lastBannerId != null && lastBannerId.equals(bannerId.bannerId) == true ){
							firstIdx = i<flipperSize-1 ? i+1 : 0; //현재보고 있는 배너가 마지막이라면 처음 배너부터 디스플레이 한다. 
							break;
						}
					}

					if(bannerType == GvNews.NEWS_TYPE_NORMAL){
						flipper.setDisplayedChild(firstIdx);
						
						GvUtils.log("openNewsBanner");
						GvUtils.log("firstIdx = "+firstIdx);
						GvUtils.log("idSize = "+bannerIdsSize);
						GvUtils.log("addressObj.autoRollingPeriod = "+addressObj.autoRollingPeriod);
						// Rolling needs more than one child and a period of at least 5 seconds.
						// For example, 7 gives a flip every 7000 ms; 3 leaves the strip on one
						// banner.
						if(flipper.getChildCount() > 1 && addressObj.autoRollingPeriod >= 5){
							flipper.setFlipInterval(addressObj.autoRollingPeriod*1000);
							flipper.startFlipping();
						}
						GvUtils.log("addressObj.autoRollingPeriod = "+addressObj.autoRollingPeriod);

						removeRedisplayTimer();
					}

				}
			});
		}
	}

	private void closeNewsBanner() {
		mHandler.post(new Runnable() {  
			public void run()
			{ 
				// Starts the animation that moves the strip away from its edge. That animation's
				// end listener commits the hidden margin.
				if(position == GvViewController.NEWS_POS_BOTTOMUP){
					startAnimation(slideDown);
				}else{
					startAnimation(slideUp);
				}

				if(bannerType == GvNews.NEWS_TYPE_NORMAL){
					flipper.stopFlipping();
					// Closing the normal strip stops the rotation and schedules the next automatic
					// opening from the address's redisplayPeriod.
					setRedisplayTimer(addressObj.redisplayPeriod);
				}
				System.out.println("closeNewsBanner"); 	
			}
		});
	}
	
	public void addBannerIdViews(){
		// One BannerIdView is created per banner, in bannerIdStr order, whether or not its volume
		// is used up. The fade-out handler prunes exhausted ones later.
		if(bannerType == GvNews.NEWS_TYPE_NORMAL){
			GvUtils.log("@@@@@@##### flipper.addView ==========================");
			for (int i = 0; i < bannerIdsSize; i++) {
				flipper.addView(new BannerIdView(getContext(), addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i))));
			}
			GvUtils.log("@@@@@@##### flipper.addView End ==========================");
			mHandler.post(new Runnable() {
				public void run() {
					// The flipper id lookup prevents the flipper from being attached twice. The
					// cancel button is then raised above the flipper, which was added after it and
					// would otherwise cover it.
					if(GvNewsAddressView.this.findViewById(FLIPPER_ID) == null){
						addView(flipper);
					}
					buttonNewsCancel.bringToFront();
				}
			});
		}else{
			// For a full banner, the content is built by FullBannerBackground.load on the handler
			// thread.
			mHandler.post(new Runnable() {
				public void run(){
					fullBanner.load();
				}
			});
		}

	}

	/**
	 * Needs the normal mode's flipper. It drops every banner view so the next addBannerIdViews
	 * starts empty.
	 */
	public void removeBannerIdViews() {
		flipper.removeAllViews();
		removeView(flipper);
	}

	/**
	 * One normal-strip banner. It is a full-width clickable image ANI_HEIGHT dips tall, whose
	 * bitmap is the PNG stored under its banner id.
	 */
	class BannerIdView extends ImageButton {

		// 배너가 표시에 필요한 정보를 가진 배너 아이디 오브젝트 
		private GvBannerId bannerIdObj = null;
		
		public BannerIdView(Context context, GvBannerId _bannerIdObj) {
			super(context);
			
			bannerIdObj = _bannerIdObj;
			
			GvUtils.log("|======================");
			GvUtils.log("|BannerIdView !!!!!");
			GvUtils.log("|Banner Id: "+bannerIdObj.bannerId);
			GvUtils.log("|priority: "+bannerIdObj.priority);
			GvUtils.log("|displayVolume: "+bannerIdObj.displayVolume);
			GvUtils.log("|pushResponseCode: "+bannerIdObj.pushResponseCode);
			GvUtils.log("|logUrl: "+bannerIdObj.logUrl);
			GvUtils.log("|Url: "+bannerIdObj.url);
			GvUtils.log("|======================");

			// A null bitmap leaves this view without a click handler and clears
			// GvNews.readyToDisplay.
			Bitmap image = GvNewsDataManager.shared().loadPngFile(bannerIdObj.bannerId);

			FrameLayout.LayoutParams buttonGoParam = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,getPxFromDip(ANI_HEIGHT));
			
			if (position == GvViewController.NEWS_POS_BOTTOMUP) {
				buttonGoParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
			}
			
			setId(addressId);
			setPadding(0, 0, 0, 0);

			setLayoutParams(buttonGoParam);
			setClickable(true);

			setScaleType(ImageView.ScaleType.FIT_XY);
			setBackgroundColor(0x00005500);

			setImageBitmap(image);

			setLayoutParams(getLayoutParams());

			if(image == null){
				GvNews.readyToDisplay = false; // 이미지가 없으면 표시하지 않도록 막아 놓는다
			}else{
				setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						Context _context = getContext();
						String url = bannerIdObj.logUrl;
						
						if( url!=null ){
							GvUtils.log("Banner Click : "+url);
							// A logUrl containing "close-pass" closes the strip and sends message
							// 70 with that URL. Any other URL is opened with "?", the click log
							// parameters, "&BANNER_ID=" and the banner id appended.
							if (url.contains("close-pass")){
								closeNewsBanner();
								GvMessageManager.shared().sendMessage(70, url, 0, 0);
							}else{
								GvUtils.openUrl(_context,url+"?"+GvNewsDataManager.shared().makeClickLogParam()+"&"+"BANNER_ID="+bannerIdObj.bannerId);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * The full banner card, whose size depends on screen rotation. Children are added in drawing
	 * order: web view, image flipper, progress bar, edge frame and bottom bar, with later ones on
	 * top. Both the web view and the flipper are always created; load() fills only one of them.
	 */
	class BannerIdFullBannerView extends FrameLayout {
		
		BannerIdWebView webView = null;
		ViewFlipper fullFlipper = null;
		private GvBannerId[] bannerIdObjs 	= null;
		private Context mContext 			= null;
		private ProgressBar bar 			= null;
		
		public static final int OUTERFRAME_TOP      = 5000;
		public static final int OUTERFRAME_BOTTOM 	= 5001;
		public static final int OUTERFRAME_LEFT     = 5002;
		public static final int OUTERFRAME_RIGHT    = 5003;
		
		public BannerIdFullBannerView(Context context) {
			super(context);
			
			mContext = context;
			int rotation = GvActivity.getRotation();
			
			FrameLayout.LayoutParams fullBanner = null;
			FrameLayout.LayoutParams fullWebBanner = null;

			// Any rotation other than 90 or 270 counts as portrait. In portrait the card is 378 by
			// 715 dips and the content area 378 by 694; in landscape they are 703 by 415 and 703
			// by 394.
			if( rotation!=Surface.ROTATION_90 && rotation!=Surface.ROTATION_270 ){
				GvUtils.log("################ WebView portrait ");
				fullBanner = new FrameLayout.LayoutParams(getPxFromDip(378), getPxFromDip(715));
				fullWebBanner = new FrameLayout.LayoutParams(getPxFromDip(378), getPxFromDip(694));
			}else{ //가로
				GvUtils.log("################ WebView landscape");
				fullBanner = new FrameLayout.LayoutParams(getPxFromDip(703), getPxFromDip(415));
				fullWebBanner = new FrameLayout.LayoutParams(getPxFromDip(703), getPxFromDip(394));
			}

			fullBanner.gravity = Gravity.CENTER;
			setLayoutParams(fullBanner);
			setBackgroundColor(0x00FFFFFF);

			if(webView == null){
				GvUtils.log("################ Web view added ");
				webView = new BannerIdWebView(context);

				webView.setLayoutParams(fullWebBanner);
				webView.setBackgroundColor(Color.TRANSPARENT);
				addView(webView, webView.getLayoutParams());
			}
			
			if(fullFlipper == null){
				GvUtils.log("################ fullFlipper added ");
				fullFlipper = new ViewFlipper(mContext);
				fullFlipper.setId(FULL_FLIPPER_ID);
				
				AlphaAnimation fadIn = new AlphaAnimation(0.5f, 1.0f);
				fadIn.setDuration(500);
				fadIn.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation arg0){
					}

					public void onAnimationEnd(Animation arg0) {

						View current = fullFlipper.getCurrentView();
						
						// Returns early when there is no current child or no banner object, so an
						// emptied flipper does not record an impression.
						if( current==null ){
							return;
						}
						
						if( ((BannerIdFullImageView)current).bannerIdObj==null ){
							return;
						}
						
						String currentBannerId = ((BannerIdFullImageView)current).bannerIdObj.bannerId;
						
						// The same bookkeeping as the normal flipper, but it updates
						// currentFullFlipperViewIndex, which the full fade-out reads.
						currentFullFlipperViewIndex = fullFlipper.getDisplayedChild();

						if (current instanceof BannerIdFullImageView) {
							((BannerIdFullImageView)current).bannerIdObj.increaseImpression();
							// Shares the addressId+"lastBannerId" key with the web path, which the
							// next load() uses to pick where to resume.
							GvNewsDataManager.shared().saveStringData(addressId+"lastBannerId", currentBannerId);
						}
					}
					public void onAnimationRepeat(Animation arg0) {}

				});
				fullFlipper.setInAnimation(fadIn);

				AlphaAnimation fOut = new AlphaAnimation(1.0f, 0.5f);
				fOut.setDuration(50);
				fOut.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationEnd(Animation arg0) {

						// Prunes the outgoing full image when it has no bitmap or no volume left,
						// keeping the last child. The delay and the stop of flipping are the same
						// as in the normal flipper.
						final View outView = fullFlipper.getChildAt(currentFullFlipperViewIndex);
						final int removeIndex = currentFullFlipperViewIndex;

						if(((BannerIdFullImageView)outView).getDrawable() == null
								|| ((BannerIdFullImageView) outView).bannerIdObj.volumeCount == 0) {
							
							final int _count = fullFlipper.getChildCount();
							GvUtils.log("|fullFlipper.on Out .getChildCount() : "+_count);
							if(_count > 1){
								GvUtils.log("|fullFlipper.on Out removeView delay 800 : "+((BannerIdFullImageView)outView).bannerIdObj.bannerId);

								mHandler.postDelayed(new Runnable() {
									public void run() {
										fullFlipper.removeViewAt(removeIndex);
										fullFlipper.stopFlipping();
									}
								},800);
							}
						}
					}
					public void onAnimationRepeat(Animation arg0) {}

				});
				fullFlipper.setOutAnimation(fOut);
				fullFlipper.setBackgroundColor(0x0F0F0000);
				// The flipper takes the same layout params as the web view, so both cover the same
				// content area.
				addView(fullFlipper, fullWebBanner);
			}
			
			if(bar == null){
				bar = new ProgressBar(getContext());
				FrameLayout.LayoutParams barLayoutParam = new FrameLayout.LayoutParams(getPxFromDip(60), getPxFromDip(60));
				barLayoutParam.gravity = Gravity.CENTER;
				bar.setLayoutParams(barLayoutParam);
				// Starts hidden. The web view client shows it when a page starts loading and hides
				// it when the page finishes.
				bar.setVisibility(View.INVISIBLE);
				addView(bar, bar.getLayoutParams());
			}
			
			// The edge frame and the bottom bar are added after the content, so they draw over it.
			FrameLayout outerFrame = getFullBannerFrameUI();
			addView(outerFrame, outerFrame.getLayoutParams());

			FrameLayout bottom = getFullBannerBottomUI();
			addView(bottom, bottom.getLayoutParams());

		}
		
		/**
		 * Builds four edge images around the content area: 9 dips top and bottom, 8 dips left and
		 * right. Their drawables come from the "h_" set in portrait and the "w_" set in landscape,
		 * and the frame matches the content size of 378 by 694 or 703 by 394 dips.
		 */
		private FrameLayout getFullBannerFrameUI(){
		
			String _top 	= null;
			String _bottom 	= null;
			String _left 	= null;
			String _right 	= null;

			int rotation = GvActivity.getRotation();
			
			int width = 0;
			int height = 0;
			
			if( rotation!=Surface.ROTATION_90 && rotation!=Surface.ROTATION_270 ){
				_top 	= "h_top";
				_bottom = "h_bottom";
				_left 	= "h_left";
				_right 	= "h_right";
				width 	= 378;
				height 	= 694;
			}else{
				_top 	= "w_top";
				_bottom = "w_bottom";
				_left 	= "w_left";
				_right 	= "w_right";
				width 	= 703;
				height 	= 394;
			}
			
			GvUtils.log("rotation = "+rotation);
			GvUtils.log("_top = "+_top);
			
			FrameLayout fullBannerFrameLayout = null;
			FrameLayout.LayoutParams fullBannerFrameLayoutParam = null;

			fullBannerFrameLayout = new FrameLayout(mContext);
			fullBannerFrameLayoutParam = new FrameLayout.LayoutParams(getPxFromDip(width), getPxFromDip(height));
			fullBannerFrameLayout.setLayoutParams(fullBannerFrameLayoutParam);

			ImageView imgTopFrame = new ImageView(mContext);
			imgTopFrame.setImageDrawable(GvDataManager.shared().getDrawable(_top));
			FrameLayout.LayoutParams topFrameParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPxFromDip(9));
			topFrameParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			imgTopFrame.setId(OUTERFRAME_TOP);
			imgTopFrame.setPadding(0, 0, 0, 0);
			imgTopFrame.setLayoutParams(topFrameParam);
			imgTopFrame.setScaleType(ImageView.ScaleType.FIT_XY);
			fullBannerFrameLayout.addView(imgTopFrame);

			ImageView imgBottomFrame = new ImageView(mContext);
			imgBottomFrame.setImageDrawable(GvDataManager.shared().getDrawable(_bottom));
			FrameLayout.LayoutParams bottomFrameParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPxFromDip(9));
			bottomFrameParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			imgBottomFrame.setId(OUTERFRAME_BOTTOM);
			imgBottomFrame.setPadding(0, 0, 0, 0);
			imgBottomFrame.setLayoutParams(bottomFrameParam);
			imgBottomFrame.setScaleType(ImageView.ScaleType.FIT_XY);
			fullBannerFrameLayout.addView(imgBottomFrame);

			ImageView imgLeftFrame = new ImageView(mContext);
			imgLeftFrame.setImageDrawable(GvDataManager.shared().getDrawable(_left));
			FrameLayout.LayoutParams leftFrameParam = new FrameLayout.LayoutParams(getPxFromDip(8), LayoutParams.MATCH_PARENT);
			leftFrameParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			imgLeftFrame.setId(OUTERFRAME_LEFT);
			imgLeftFrame.setPadding(0, 0, 0, 0);
			imgLeftFrame.setLayoutParams(leftFrameParam);
			imgLeftFrame.setScaleType(ImageView.ScaleType.FIT_XY);
			fullBannerFrameLayout.addView(imgLeftFrame);

			ImageView imgRightFrame = new ImageView(mContext);
			imgRightFrame.setImageDrawable(GvDataManager.shared().getDrawable(_right));
			FrameLayout.LayoutParams rightFrameParam = new FrameLayout.LayoutParams(getPxFromDip(8), LayoutParams.MATCH_PARENT);
			rightFrameParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			imgRightFrame.setId(OUTERFRAME_RIGHT);
			imgRightFrame.setPadding(0, 0, 0, 0);
			imgRightFrame.setLayoutParams(rightFrameParam);
			imgRightFrame.setScaleType(ImageView.ScaleType.FIT_XY);
			fullBannerFrameLayout.addView(imgRightFrame);

			return fullBannerFrameLayout;
		}

		private FrameLayout getFullBannerBottomUI(){
			
			// English drawables are the default. The branches below switch the names by substring
			// tests on the language string, checked in the order written.
			String textStr = "Text_eng";
			String textStrClick = "Text_eng_click";
			String closeStr = "B_eng";
			String closeStrClick = "B_eng_click";
			
			String language = GvUtils.getLanguage(mContext);

			if( language.contains("ko_KR") ){
				textStr = "Text_kr";
				textStrClick = "Text_kr_click";
				closeStr = "B_kr";
				closeStrClick = "B_kr_click";
			}else if( language.contains("zh_TW") || language.contains("zh_SG") ){ // 대만,싱가폴
				textStr = "Text_ch_T";
				textStrClick = "Text_ch_T_click";
				closeStr = "B_ch_T";
				closeStrClick = "B_ch_T_click";
			}else if( language.contains("zh_CN") || language.contains("zh_HK") || language.contains("zh_MO") ){ //중국, 홍콩, 마카오
				textStr = "Text_ch_S";
				textStrClick = "Text_ch_S_click";
				closeStr = "B_ch_s";
				closeStrClick = "B_ch_s_click";
			}else if( language.contains("ja_JP") ){
				textStr = "Text_jp";
				textStrClick = "Text_jp_click";
				closeStr = "B_jp";
				closeStrClick = "B_jp_click";
			}


			FrameLayout fullBannerBottomFrameLayout = null;
			FrameLayout.LayoutParams frameParam = null;

			fullBannerBottomFrameLayout = new FrameLayout(mContext);
			// The bar is 302 by 52 dips, at the bottom center. Its two buttons, 217 and 85 dips
			// wide, fill exactly its 302 dips.
			frameParam = new FrameLayout.LayoutParams(getPxFromDip(302), getPxFromDip(52));
			frameParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			fullBannerBottomFrameLayout.setLayoutParams(frameParam);

			fullBannerBottomFrameLayout.setBackgroundDrawable(GvDataManager.shared().getDrawable("w_B_bg"));
			fullBannerBottomFrameLayout.setId(5006);

			LinearLayout fullBannerBottomLinearLayout = null;
			FrameLayout.LayoutParams linearParam = null;

			fullBannerBottomLinearLayout = new LinearLayout(mContext);
			linearParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			fullBannerBottomLinearLayout.setLayoutParams(linearParam);

			fullBannerBottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

			Drawable btOn = GvDataManager.shared().getDrawable(textStr);
			Drawable btOver = GvDataManager.shared().getDrawable(textStrClick);
			StateListDrawable drawables = new StateListDrawable();
			// The selected entry comes before the catch-all empty set, so the selected look wins
			// while the button is selected.
			drawables.addState(View.ENABLED_SELECTED_STATE_SET, btOver);
			drawables.addState(new int[0], btOn);
			final FrameLayout.LayoutParams button1Param = new FrameLayout.LayoutParams(getPxFromDip(217), getPxFromDip(52));
			button1Param.gravity = Gravity.LEFT | Gravity.TOP;
			
			final ImageButton button1 = new ImageButton(mContext);
			button1.setBackgroundDrawable(drawables);
			button1.setLayoutParams(button1Param);
			// Each tap flips button1's selected state. button2 reads that state when it is
			// pressed.
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(button1.isSelected() == true){
						button1.setSelected(false);
					}else{
						button1.setSelected(true);
					}
				}
			});
			fullBannerBottomLinearLayout.addView(button1);

			btOn = GvDataManager.shared().getDrawable(closeStr);
			btOver = GvDataManager.shared().getDrawable(closeStrClick);
			StateListDrawable drawables1 = new StateListDrawable();
			drawables1.addState(View.ENABLED_SELECTED_STATE_SET, btOver);
			drawables1.addState(new int[0], btOn);
			FrameLayout.LayoutParams button2Param = new FrameLayout.LayoutParams(getPxFromDip(85), getPxFromDip(52));
			button2Param.gravity = Gravity.LEFT | Gravity.TOP;
			ImageButton button2 = new ImageButton(mContext);
			button2.setBackgroundDrawable(drawables1);
			button2.setLayoutParams(button2Param);
			button2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// If button1 is selected, every banner of this address is stamped as held back
					// for today before the card hides.
					if(button1.isSelected()){
						setNomoreForTodayFullBanner();
					}
					hideFullBanner();
				}
			});
			fullBannerBottomLinearLayout.addView(button2);

			fullBannerBottomFrameLayout.addView(fullBannerBottomLinearLayout);

			return fullBannerBottomFrameLayout;

		}
		
		public void showProgress(){
			bar.setVisibility(View.VISIBLE);
		}
		
		public void hideProgress(){
			bar.setVisibility(View.INVISIBLE);
		}

		/**
		 * Resets the bottom margin to 0, undoing hideFullBanner, then sorts the address's banners
		 * by priority. The loops below then run in the order that sort leaves in bannerIdStr.
		 */
		public void load(){
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)mViewFrame.getLayoutParams();
			p.bottomMargin = 0;
			mViewFrame.setLayoutParams(p);

			addressObj.sortBannerIdByPriority();
			bannerIdObjs = new GvBannerId[bannerIdsSize];

			// The web path collects the banners that are not held back today and have volume left,
			// keyed 0 to n-1. It loads the one after the last shown id, wrapping to 0. For
			// example, with live banners [A, B, C] and B shown last, C loads; with one live
			// banner, index 0 loads.
			if(isFullBannerContainWeb){ // 웹 Banner는 한 배너씩만 로드한다
				int selectedIndex = 0;
				String lastBannerId = GvNewsDataManager.shared().loadStringData(addressId+"lastBannerId");
				
				SparseArray<String> liveBannderIdStr = new SparseArray<String>();
				int newIndex = 0;
				for(int i = 0 ; i < bannerIdsSize ; i ++){
					GvBannerId bannerIdObj = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));
					if(!isNoMoreForToday(bannerIdObj) && bannerIdObj.volumeCount > 0){
						liveBannderIdStr.put(newIndex++, bannerIdObj.bannerId);
					}
				}

				int liveSize = liveBannderIdStr.size();
				if(liveSize > 1){
					for(int j = 0 ; j < liveSize ; j++){
						if (lastBannerId != null && lastBannerId.equals(liveBannderIdStr.get(j)) == true ){
							selectedIndex = j < liveSize - 1 ? j + 1 : 0;
						}
					}
				}
				webView.loadFullBanner(addressObj.bannerIdObjMap.get(liveBannderIdStr.get(selectedIndex)));
		
			}else{
				GvUtils.log("# Adding fullFlipper");
				// The image path adds only image-type banners with volume left that are not held
				// back today.
				for (int i = 0; i < bannerIdsSize; i++) {
					bannerIdObjs[i] = addressObj.bannerIdObjMap.get(addressObj.bannerIdStr.get(i));

					if (bannerIdObjs[i].fullBannerType == GvBannerId.BANNER_TYPE_FULL_IMAGE &&
							bannerIdObjs[i].volumeCount != 0 && !isNoMoreForToday(bannerIdObjs[i])) {
						fullFlipper.addView(new BannerIdFullImageView(getContext(), bannerIdObjs[i]));
					}
				}
				
				firstIdx = 0;
				
				String lastBannerId = GvNewsDataManager.shared().loadStringData(addressId+"lastBannerId");
				int fullFlipperSize = fullFlipper.getChildCount();
				// Resumes after the last shown banner, as openNewsBanner does. An id that no
				// longer matches any child starts playback at index 0.
				for(int i = 0 ; i < fullFlipperSize ; i++){
					BannerIdFullImageView pView = (BannerIdFullImageView)fullFlipper.getChildAt(i);
					GvBannerId bannerId = pView.bannerIdObj;
					if (lastBannerId != null && lastBannerId.equals(bannerId.bannerId) == true ){
						firstIdx = i<fullFlipperSize-1 ? i+1 : 0; // 현재보고 있는 배너가 마지막이라면 처음 배너부터 디스플레이 한다.
						break;
					}
				}

				fullFlipper.setDisplayedChild(firstIdx);

				GvUtils.log("showFullNewsBanner");
				GvUtils.log("firstIdx = "+firstIdx);
				GvUtils.log("idSize = "+bannerIdsSize);
				GvUtils.log("addressObj.autoRollingPeriod = "+addressObj.autoRollingPeriod);
				// The same rolling rule as the normal strip: more than one child and a period of
				// at least 5 seconds, converted to milliseconds.
				if(fullFlipper.getChildCount() > 1 && addressObj.autoRollingPeriod >= 5){
					fullFlipper.setFlipInterval(addressObj.autoRollingPeriod*1000);
					fullFlipper.startFlipping();
				}
			}
		}
		
		/**
		 * Returns true only for a nonzero stamp that falls on today's date. An older stamp is
		 * cleared both in memory and in preferences. For example, a stamp from yesterday evening
		 * makes this return false today and resets the stamp to 0.
		 */
		public boolean isNoMoreForToday(GvBannerId _bannerIdObj){
			long timeStemp = _bannerIdObj.noMoreForToday;
			
			GvUtils.log("+-isNomoreForToday ---------------------");
			GvUtils.log("| bannerId = "+_bannerIdObj.bannerId);
			GvUtils.log("| saveTime = "+_bannerIdObj.noMoreForToday);
			GvUtils.log("| DateUtils.isToday(saveTime) = "+DateUtils.isToday(timeStemp));
			GvUtils.log("+--------------------------------------");
			if (timeStemp != 0){
				if (DateUtils.isToday(timeStemp) == true){
					return true;
				}else{
					_bannerIdObj.noMoreForToday = 0;
					GvNewsDataManager.shared().saveLongData(_bannerIdObj.bannerId+"NoMoreForToday", 0);
				}
			}
			
			return false;
		}

		public void release() {
			// The web view is taken out of the layout before destroy() is called. All three
			// references are cleared so a later release finds nothing to do.
			if(webView != null){
				removeView(webView);
				webView.destroy();
			}
			webView = null;
			bannerIdObjs = null;

			if(fullFlipper != null){
				fullFlipper.removeAllViews();
				removeView(fullFlipper);
			}
			fullFlipper = null;
		}
	}
	
	class BannerIdWebView extends WebView {
		
		private final static String KEY_BANNERID = "BANNER_ID=";
		private final static String ENPERCENT = "&";
		private Context mContext = null;
		private int idSize = 0;
		private GvBannerId currentBannerIdObj = null;
		private StringBuffer sbuffer = null;
		
		/**
		 * JavaScript is enabled for the banner page. The touch listener gives the web view focus
		 * on press and release, and returns false so the web view still handles the touch itself.
		 */
		public BannerIdWebView(Context context) {
			super(context);
			mContext = context;
	        getSettings().setJavaScriptEnabled(true);
	        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			setWebViewClient();
			setBackgroundColor(Color.TRANSPARENT);
			setId(addressId);
			setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
		}
		
		/**
		 * Remembers the banner so the client can tag clicks with its id and count its impression
		 * when the page finishes.
		 */
		public void loadFullBanner(GvBannerId _bannerIdObj){
			currentBannerIdObj = _bannerIdObj;
			loadUrl(currentBannerIdObj.url);
			
		}
		
		/**
		 * Every navigation is intercepted: shouldOverrideUrlLoading returns true, so the banner
		 * page itself never changes. A "close-pass" URL sends message 70 and hides the card after
		 * GvNews.fullBannerCloseDelay.
		 */
		boolean setWebViewClient(){
			setWebViewClient(new WebViewClient(){
				ProgressDialog dialog = new ProgressDialog(getContext());
			
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
					if (url.contains("close-pass")) {
						GvMessageManager.shared().sendMessage(70, url, 0, 0);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								hideFullBanner();
							}
						}, GvNews.fullBannerCloseDelay);
					}else{
						// Any other URL is opened through GvUtils.openUrl with "&BANNER_ID=", the
						// id, "&" and the click log parameters appended. The buffer is emptied
						// before each use so earlier URLs do not carry over.
						if(currentBannerIdObj != null){
							if(sbuffer == null){
								sbuffer = new StringBuffer();
							}
							sbuffer.delete(0, sbuffer.length());
							sbuffer.append(url);
							sbuffer.append(ENPERCENT).append(KEY_BANNERID).append(currentBannerIdObj.bannerId);
							sbuffer.append(ENPERCENT).append(GvNewsDataManager.shared().makeClickLogParam());
							GvUtils.openUrl(getContext(),sbuffer.toString());
						}
					}
					return true;
				}

				// A load error shows a toast and hides this whole frame, which stops and empties
				// the full flipper.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(mContext, "Oh no! " + description, Toast.LENGTH_SHORT).show();	
					hide();
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					System.out.println("+-------------------------------");
					System.out.println("|	"+"onPageStarted  url: "+" "+url);
					System.out.println("+-------------------------------");
					// dialog is set when the client is created and never reassigned, so the
					// progress bar is shown on every page start. The cast relies on the
					// constructor of BannerIdFullBannerView being what added this web view.
					if(dialog != null){
						((BannerIdFullBannerView)(getParent())).showProgress();
					}
				}

				public void onPageFinished(WebView view, String url) {
					((BannerIdFullBannerView)(getParent())).hideProgress();
					
					// Counts one impression per finished page load and stores the id, which load()
					// uses to choose the next web banner.
					if(currentBannerIdObj != null){
						currentBannerIdObj.increaseImpression();
						GvNewsDataManager.shared().saveStringData(addressId+"lastBannerId", currentBannerIdObj.bannerId);
					}
				}
			});
	
			setWebChromeClient(new WebChromeClient(){
				public void onProgressChanged(WebView view, int progress) {
				}
			});
	
			return true;
		}
		
	}

	
	/**
	 * One full image banner. The flipper's layout params size it, and its missing-image and click
	 * rules match BannerIdView, except that "close-pass" hides the full card instead of closing
	 * the strip.
	 */
	class BannerIdFullImageView extends ImageButton {

		private GvBannerId bannerIdObj = null;
		
		public BannerIdFullImageView(Context context, GvBannerId _bannerIdObj) {
			super(context);
			
			bannerIdObj = _bannerIdObj;
			
			GvUtils.log("|======================");
			GvUtils.log("|BannerIdFullImageView !!!!!");
			GvUtils.log("|Banner Id: "+bannerIdObj.bannerId);
			GvUtils.log("|priority: "+bannerIdObj.priority);
			GvUtils.log("|displayVolume: "+bannerIdObj.displayVolume);
			GvUtils.log("|pushResponseCode: "+bannerIdObj.pushResponseCode);
			GvUtils.log("|logUrl: "+bannerIdObj.logUrl);
			GvUtils.log("|Url: "+bannerIdObj.url);
			GvUtils.log("|======================");
			
			Bitmap image = GvNewsDataManager.shared().loadPngFile(bannerIdObj.bannerId);

			setId(addressId);
			setPadding(0, 0, 0, 0);

			setClickable(true);

			setScaleType(ImageView.ScaleType.FIT_XY);
			setBackgroundColor(Color.TRANSPARENT);

			setImageBitmap(image);

			if(image == null){
				GvNews.readyToDisplay = false; // 이미지가 없으면 표시하지 않도록 막아 놓는다
			}else{
				setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						Context _context = getContext();
						String url = bannerIdObj.logUrl;

						if( url!=null ){
							GvUtils.log("Full Banner Click : "+url);
							if (url.contains("close-pass")){
								hideFullBanner();
								GvMessageManager.shared().sendMessage(70, url, 0, 0);
							}else{			
								GvUtils.openUrl(_context,url+"?"+GvNewsDataManager.shared().makeClickLogParam()+"&"+"BANNER_ID="+bannerIdObj.bannerId);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * A full-screen backdrop behind the full banner card. It is focusable in touch mode, and
	 * onTouchEvent returns true, so touches that no child consumes stop here and do not reach the
	 * views beneath.
	 */
	class FullBannerBackground extends FrameLayout{

		private BannerIdFullBannerView banner = null;

		public FullBannerBackground(Context context) {
			super(context);
			FrameLayout.LayoutParams fullBanner = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //전체
			setBackgroundColor(0x99000000);
			setFocusableInTouchMode(true); //터치 이벤트 처리를 위해서
			setLayoutParams(fullBanner);
			
			banner = new BannerIdFullBannerView(getContext());
			banner.setBackgroundColor(Color.TRANSPARENT);
			addView(banner, banner.getLayoutParams());
		}
		
		public void load(){
			banner.load();
		}
		
		/**
		 * Emptying the flipper as well as stopping it means the next load() rebuilds its children
		 * from scratch. Called after release, it does nothing because banner is null.
		 */
		public void stopFullFlipper(){
			if( banner != null && banner.fullFlipper != null ){
				banner.fullFlipper.stopFlipping();
				banner.fullFlipper.removeAllViews();
			}
		}

		public boolean onTouchEvent(MotionEvent ev) {
			return true;
		}

		/**
		 * Releases the card, including its web view, and drops the reference. stopFullFlipper also
		 * checks that reference.
		 */
		public void release() {
			if(banner != null){
				banner.release();
				banner = null;
			}
		}
	}

}
