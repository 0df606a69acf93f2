package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

/**
 * News system API
 */
public class GvNews 
{
	static final char[] ns_data = {52, 102, 59, 32, 12, 32, 104, 14, 85, 73, 55, 126, 30, 25, 23, 20, 124, 15, 121, 59, 9, 101, 35, 42, 32, 32, 78, 34, 96, 63, 39, 73, 4, 31, 12, 82, 66, 29, 71, 35, 55, 123, 35, 62, 12, 12, 19, 121, 110, 23, 93, 2, 49, 53, 42, 29, 115, 31, 7, 71};
	static final char[] nsr_data = {52, 102, 59, 32, 12, 32, 104, 14, 85, 73, 55, 126, 30, 25, 23, 20, 124, 15, 121, 59, 9, 101, 35, 42, 32, 32, 78, 34, 96, 63, 39, 73, 4, 31, 12, 82, 66, 29, 71, 35, 55, 123, 35, 62, 12, 87, 86, 56, 110, 75, 5, 100, 49, 52, 12, 29, 115, 31, 7, 71};
	public static final String NEWS_ANDROID = "1";
	public static final int NEWS_TYPE_FULL = 1;
	public static final int NEWS_TYPE_NORMAL = 2;
	public static int fullBannerCloseDelay = 100;
	public static boolean readyToDisplay = false;
	
	private static int currentAddresId = 0;
	
	/**
	 * Connect to the news system
	 * @param _context App context in order to create view
	 * @param _appId App's id
	 * @param _appVersion App's version
	 * @param _platform App's platform
	 * @param _size Platform's size
	 */
	public static void connect(Context _context, String _appId, String _appVersion, String _platform, String _size){
		readyToDisplay = false;
		GvNewsDataManager.shared().initialize(_context, _appId, _appVersion, _platform, _size);
		GvNewsDataManager.shared().setImpressionLog( GvNewsDataManager.shared().loadStringData("totalImpressions") );
		GvNewsNet net = new GvNewsNet();
		net.execute("NEWS_CONNECT");
	}
	
	/**
	 * Add Banner Address ID so that can control the appropriate AddressId (position controlling)
	 * @param _context Activity the banner is added to
	 * @param _bannerAddressId Given Address ID of the banner
	 * @param _type A value of NEWS_TYPE_FULL, NEWS_TYPE_NORMAL
	 * @param _newsPosition  Given an initial position of the News banner
	 */
	public static void addNewsBannerAddressId(Activity _context, int _bannerAddressId, int _type, int _newsPosition ){
		GvViewController.shared().addBannerAddressId( _context, _bannerAddressId, _type, _newsPosition );
	}
	
	
	/**
	 * Let be visible a Banner with Given Address ID
	 * @param _addressId Given Address ID of the banner (intially registered by addNewsBannerAddressId)
	 */
	public static void showNewsBanner( int _addressId ){
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		GvUtils.log("!! showNewsBanner " + _addressId);
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		currentAddresId = _addressId;
		
		GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView( _addressId );
		
		if( newsView != null ){
			newsView.show();
		}
	}
	
	
	/**
	 * Hide a particular news banner
	 * @param _addressId ADDRESS_ID of the news banner
	 */
	public static void hideNewsBanner( int _addressId ){
		currentAddresId = 0;
		
		GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView( _addressId );
		
		if( newsView != null ){
			newsView.hide();
		}
	}
	
	
	/**
	 * Hide all news banners
	 */
	public static void hideAllNewsBanners(){
		
		if( GvBannerManager.shared().bannerAddressIdNames != null ){
			
			int size = GvBannerManager.shared().bannerAddressIdNames.length;
			int addresId;
			GvNewsAddressView newsView;

			for (int i = 0; i < size; i++) {
				addresId = Integer.parseInt( GvBannerManager.shared().bannerAddressIdNames[i] );
				newsView = (GvNewsAddressView) GvViewController.shared().getView( addresId );
				
				if( newsView != null ){
					newsView.hide();
				}
			}
		}
		
	}
	
	
	/**
	 * Sets whether news is ready to display and shows the current banner, if any
	 * @param _isReady A boolean valud (true/false) can be used to determine whether to display NEWS
	 */
	public static void readyToDisplay( boolean _isReady ) {
		readyToDisplay = _isReady;
		
		if( currentAddresId != 0 ){
			
			GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView( currentAddresId );
			
			if( newsView != null ){
				newsView.show();
			}
		}
	}

	/**
	 * Ends the news session and builds the impression log data
	 */
	public static void endSession(){
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		GvUtils.log("!! GvNews endSession ");
		GvUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
		GvBannerManager.shared().makeImpressionLogData();
	}
	
	
	/**
	 * Called when activity is resumed
	 */
	public static void onResume() {
	}
	
	
	public static void adjustNewsButtonPositionFromLeft( int _addresId, int _px ){
		GvNewsAddressView newsView = (GvNewsAddressView) GvViewController.shared().getView( _addresId );
		if( newsView != null ){
			newsView.changeButtonPosition( _px );
		}
	}
	
	public static void release(){
		if( GvBannerManager.shared().bannerAddressIdNames != null ){
			int size = GvBannerManager.shared().bannerAddressIdNames.length;
			int addresId;
			GvNewsAddressView newsView;

			for (int i = 0; i < size; i++) {
				addresId = Integer.parseInt( GvBannerManager.shared().bannerAddressIdNames[i] );
				newsView = (GvNewsAddressView) GvViewController.shared().getView( addresId );
				if( newsView != null ){
					newsView.release();
				}
			}
		}
		GvBannerManager.shared().release();
	}
	
	
	public static boolean isNewsBannerVisible( int _addressId ){
		GvNewsAddressView newsView;
		FrameLayout.LayoutParams frameParam;
		newsView = (GvNewsAddressView) GvViewController.shared().getView(_addressId);
		
		if(newsView != null){
			frameParam = (FrameLayout.LayoutParams)newsView.getLayoutParams();
			
			if(frameParam.bottomMargin == 0 && frameParam.topMargin == 0 && newsView.getVisibility() == View.VISIBLE){
				return true;
			}
		}
		
		return false;
	}
}
