/*
 * A process-wide singleton builds one GvBannerAddress for each address id listed in the server
 * banner data, keeps them in a map keyed by that id, and passes each one to the GvNewsAddressView
 * registered under that id parsed as an integer. In the same pass it collects the ids of banners
 * whose images are stored as files, saves that list, and removes the stored PNG of any id that was
 * in the previously saved list but not in the new one. makeImpressionLogData later turns the
 * per-banner impression counters into one pending summary string, and release drops the map and
 * the singleton.
 */
package com.rentevo.lib.news;

import android.content.SharedPreferences;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages impression for each banners, saving and loading of banner image data. 
 */
public class GvBannerManager {

	/**
	 * Keyed by address id; null before initialize runs and again after release, which
	 * getGvBannerAddress allows for.
	 */
	private HashMap<String, GvBannerAddress> bannerAddressMap;
	/**
	 * List containing addresses of banners.
	 */
	public String[] bannerAddressIdNames;
	
	/**
	 * Created lazily by shared() and set back to null by release(), so the next shared() call
	 * builds a fresh manager.
	 */
	private static GvBannerManager myInstance = null;
	
	/**
	 * Image banner ids stored by the previous initialize; null on a new manager when nothing has
	 * been stored yet.
	 */
	private JSONArray savedImageBannerIds;
	/**
	 * Every banner of a type-2 address, plus the banners of type-1 addresses whose
	 * FULL_BANNER_TYPE is 2.
	 */
	private JSONArray currentImageBannerIds;
	
	private JSONObject bannerData;
	
	/**
	 * Creates an object of GvBannerManager or return it if this object is already created.
	 * @return myInstance An object of GvBannerManager.
	 */
	public static GvBannerManager shared() {
		if(myInstance == null)
			myInstance = new GvBannerManager();
		
		return myInstance;
	}
	
	/**
	 * Initializes the banner manager with banner data.
	 * @param _bannerData Banner data in JSONObejct.
	 */
	@SuppressWarnings("null")
	public void initialize(JSONObject _bannerData) {	
		try {
			// A new array on each call keeps ids from an earlier initialize out of this run's
			// list.
			currentImageBannerIds = new JSONArray();
			
			String jsonData = GvNewsDataManager.shared().loadStringData("imageBannerIds");
			
			// With no stored list, as on the first run, the PNG cleanup below is skipped.
			if(jsonData != null) {
				savedImageBannerIds = new JSONArray(jsonData);
				GvUtils.log("|savedImageBannerIds \n"+savedImageBannerIds.toString(5));
			}
			
			bannerAddressMap = new HashMap<String, GvBannerAddress>();
			
			// A missing BANNER_ADDR_ID key throws JSONException, which ends initialize with the
			// map empty and no view updated.
			JSONArray _addresId = _bannerData.getJSONArray("BANNER_ADDR_ID");
			if(_addresId != null) {
				int _numberOfAddress = _addresId.length();
				bannerAddressIdNames = new String[_numberOfAddress];
				JSONObject _addressData=null;
				for(int i = 0; i < _numberOfAddress; i++) {
					bannerAddressIdNames[i] = _addresId.getString(i);
					_addressData = _bannerData.getJSONObject(bannerAddressIdNames[i]);
					// Building the address also builds its accepted GvBannerId objects, which may
					// download and store banner images before this loop continues.
					bannerAddressMap.put(bannerAddressIdNames[i], new GvBannerAddress(bannerAddressIdNames[i], _addressData));		
					
					if(_addressData.get("BANNER_TYPE").equals("2")) {
						JSONArray _banners = _addressData.getJSONArray("BANNERS");
						int numberOfBanner = _banners.length();
						for (int j = 0; j < numberOfBanner; j++) {
							JSONObject banner = _banners.getJSONObject(j);
							currentImageBannerIds.put(banner.getString("BANNER_ID"));
						}
					}else if(_addressData.get("BANNER_TYPE").equals("1")){
						JSONArray _banners = _addressData.getJSONArray("BANNERS");
						int numberOfBanner = _banners.length();
						for (int j = 0; j < numberOfBanner; j++) {
							JSONObject banner = _banners.getJSONObject(j);
							
							// When FULL_BANNER_TYPE is absent the banner counts as full web, as in
							// GvBannerId, so only an explicit value of 2 marks an image banner.
							int fullBannerType = GvBannerId.BANNER_TYPE_FULL_WEB;
							if(banner.has("FULL_BANNER_TYPE")) {
								fullBannerType = banner.getInt("FULL_BANNER_TYPE");
							}
							
							if(fullBannerType == GvBannerId.BANNER_TYPE_FULL_IMAGE)
								currentImageBannerIds.put(banner.getString("BANNER_ID"));
						}
					}
				}
				
				// Saved before the cleanup so that the next initialize compares against this run's
				// list.
				GvNewsDataManager.shared().saveStringData("imageBannerIds",currentImageBannerIds.toString());
				
				// Example: saved [A, B] and current [B, C] remove only A's PNG; B keeps its file,
				// and C's image is handled when its GvBannerId is built.
				if(savedImageBannerIds != null) {
					int _savedSize = savedImageBannerIds.length();
					int _currentSize = currentImageBannerIds.length();
						for(int i = 0; i< _savedSize; i++) {
							String _savedId = (String) savedImageBannerIds.get(i);
							boolean checked = false;
							for(int j=0; j<_currentSize; j++) {
								
								String _currentId = (String) currentImageBannerIds.get(j);
								
								GvUtils.log("+----------------------------------");
								GvUtils.log("|Check BannerImage");
								GvUtils.log("|_savedId : "+_savedId);
								GvUtils.log("|_currentId : "+_currentId);
								GvUtils.log("+----------------------------------");
								if(_savedId.equals(_currentId)) {
									checked = true;
									break;
								}
							}
							if(!checked) {
								GvNewsDataManager.shared().removePngFile(_savedId);
							}
						}
					}
				
				
				
				
				for (int k = 0; k < _numberOfAddress; k++) {
					/* DEBUG */
					GvUtils.log("+----------------------------------");
					GvUtils.log("|Initialize Banner Address View with Banner Address Data ");
					GvUtils.log("|addressIds[k] : "+bannerAddressIdNames[k]);
					GvUtils.log("|bannerAddress.get(addressIds[k])  : "+ bannerAddressMap.get(bannerAddressIdNames[k]));
					GvUtils.log("|bannerAddressIdNames[k]  : "+ bannerAddressIdNames[k]);
					GvUtils.log("+----------------------------------");
					// Address ids must be numeric, because a NumberFormatException here is not
					// caught by the JSONException handler and leaves initialize.
					int addresId = Integer.parseInt(bannerAddressIdNames[k]);					
					GvNewsAddressView addressView = (GvNewsAddressView) GvViewController.shared().getView(addresId);
					
					// Addresses without a registered view keep their data only in the map.
					if(addressView != null)
						addressView.setBannerAddressData( bannerAddressMap.get(bannerAddressIdNames[k]));
				}
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the GvBannerAddress with given address id.
	 * @param _addressId Id of address.
	 * @return An object of GvBannerAddress corresponding to the address id.
	 */
	public GvBannerAddress getGvBannerAddress(String _addressId) {
		// Returns null before initialize, after release, and for an unknown id.
		GvBannerAddress rtn = null;
		if(bannerAddressMap!=null)
		 rtn = bannerAddressMap.get(_addressId);
		return  rtn;
	}
	
	
		
	/** 
	 * Makes log data string for impression.
	 */
	public void makeImpressionLogData() {
		// A new summary is built only while no earlier one is stored under "totalImpressions".
		String lastTotal = GvNewsDataManager.shared().loadStringData("totalImpressions");
		if(lastTotal==null && bannerAddressIdNames!=null ) {
			GvUtils.log("===============================");
			GvUtils.log("| makeImpressionLogData start");
			GvUtils.log("===============================");
			try {
				SharedPreferences.Editor _edit = GvNewsDataManager.shared().getSharedPreferencesEditor();
				StringBuffer strBuffer = new StringBuffer();
				int addresSize = bannerAddressIdNames.length;
				for(int i=0; i< addresSize; i++) {
					GvBannerAddress address = getGvBannerAddress(bannerAddressIdNames[i]);
					// Counts every banner listed for the address, including banners the address
					// left out of display.
					int idSize = address.getNumberOfBanner();
					for(int j = 0; j < idSize; j++) {
						String id = address.bannerIdStrArray[j];
						int impression = GvNewsDataManager.shared().loadIntData(id+GvBannerId.IMPRESSION_COUNT);
						// Builds entries such as "101:3|102:0|", one per banner, each ending with
						// a bar.
						strBuffer.append(id).append(":"+impression);
						strBuffer.append("|");    
						// The reset goes through the same editor, so it reaches storage only at
						// the commit below; an exception before that saves neither the resets nor
						// the summary.
						_edit.putInt(id+GvBannerId.IMPRESSION_COUNT, 0);
					}
				}
				
				_edit.commit();
				GvUtils.log("===============================");
				GvUtils.log("| makeImpressionLogData "+strBuffer.toString());
				GvUtils.log("===============================");
				GvNewsDataManager.shared().saveStringData("totalImpressions", strBuffer.toString());
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else {
			GvUtils.log("===============================");
			GvUtils.log("| Need to send this data first : "+lastTotal);                              
			GvUtils.log("===============================");			
		}
	}
	
	/**
	 * Releases resources.
	 */
	public void release() {
		if(bannerAddressMap!=null){
			bannerAddressMap.clear();
			bannerAddressMap = null;
		}
		
		currentImageBannerIds=null;
		// After this, shared() returns a new manager whose map stays null until initialize is
		// called again.
		myInstance=null;
	}
}
