package com.rentevo.lib.news;

import android.text.format.DateUtils;
import android.util.SparseArray;

import com.rentevo.lib.utils.GvUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains information about banner address. 
 */
public class GvBannerAddress {
	/**
	 * Auto rolling period.
	 */
	public int autoRollingPeriod;	
	/**
	 * Redisplay period.
	 */
	public int redisplayPeriod;	
	
	/**
	 * Flag for new news.
	 */
	public int isNewNews;
	         
	/**
	 * An array containing each of the string-based id of banners.
	 */
	public String[] bannerIdStrArray;
	/**
	 * HashMap with string-based id of banner and an object of GvBannerId.
	 */
	public HashMap<String, GvBannerId> bannerIdObjMap = new HashMap<String, GvBannerId>();
	/**
	 * SparseArray with display order index of banner and string-based id of banner.
	 */
	public SparseArray<String> bannerIdStr = new SparseArray<String>();
	
	/**
	 * Indicates the number of banners in this banner address data.
	 */
	private int numberOfBanner;
	
	private int bannerType;
	private String bannerAddressId;
	
	/**
	 * Creates an object of GvBannerAddress. 
	 * @param _id banner address Id
	 * @param _bannerAddressData banner address data
	 */
	public GvBannerAddress(String _id, JSONObject _bannerAddressData) {
		// The stored LAST_UPDATE is kept per address id. Any difference from the incoming value
		// raises the stored isNewNews flag and stores the new value. The isNewNews field is left
		// unchanged.
		bannerAddressId = _id;
		try {
			autoRollingPeriod = _bannerAddressData.getInt("AUTO_ROLLING");
			redisplayPeriod = _bannerAddressData.getInt("REDISPLAY_RATE");
			bannerType = _bannerAddressData.getInt("BANNER_TYPE");
			
			int savedLastUpdate = GvNewsDataManager.shared().loadIntData(bannerAddressId+"LAST_UPDATE");
			int newLastUpdate = _bannerAddressData.getInt("LAST_UPDATE");
			
			if(savedLastUpdate != newLastUpdate) {
				GvNewsDataManager.shared().saveIntData(bannerAddressId+"isNewNews", 1);
				GvNewsDataManager.shared().saveIntData(bannerAddressId+"LAST_UPDATE", newLastUpdate);
			}

			GvUtils.log("+----------------------------------");
			GvUtils.log("|GvBannerAddress id : "+bannerAddressId);
			GvUtils.log("|GvBannerAddress savedLastUpdate : "+savedLastUpdate);
			GvUtils.log("|GvBannerAddress newLastUpdate : "+newLastUpdate);
			GvUtils.log("|GvBannerAddress bannerType : "+bannerType);
			GvUtils.log("+----------------------------------");
			JSONArray _banners = _bannerAddressData.getJSONArray("BANNERS");
			numberOfBanner = _banners.length();
			bannerIdStrArray = new String[numberOfBanner];
			bannerIdObjMap = new HashMap<String, GvBannerId>();
			bannerIdStr = new SparseArray<String>();
			
			
			// Becomes true at the first full web banner that has volume left and is not muted for
			// today. From then on only full web banners are collected.
			boolean isFullWebOnly = false;
			
			int bannerIdIndex = 0;
			GvUtils.log("+----------------------------------");
			GvUtils.log("|## Making bannerIdObjMap Start ## "+bannerAddressId);
			for (int j = 0; j < numberOfBanner; j++) {
				JSONObject _banner = _banners.getJSONObject(j);
				// Raises PRIORITY by 10 in the caller's JSON object itself, so GvBannerId reads
				// the raised value (3 becomes 13). Building an address twice from the same object
				// adds 10 again.
				_banner.put("PRIORITY", _banner.getInt("PRIORITY")+10);
				String _bannerId = _banner.getString("BANNER_ID");
				bannerIdStrArray[j] = _bannerId;
				
				// Without FULL_BANNER_TYPE, an address type other than 2 makes the banner full
				// web, while type 2 leaves it at 0 (an ordinary banner).
				int fullBannerType = 0;
				if(_banner.has("FULL_BANNER_TYPE")) {
					fullBannerType = _banner.getInt("FULL_BANNER_TYPE");
				}else {
					if(bannerType != 2) {
						fullBannerType = GvBannerId.BANNER_TYPE_FULL_WEB;
					}
				}
				
				if(isFullWebOnly) {
					if(fullBannerType == GvBannerId.BANNER_TYPE_FULL_WEB) {
						// Keys stay dense from 0, which sortBannerIdByPriority relies on.
						bannerIdStr.put(bannerIdIndex, _bannerId);
						bannerIdObjMap.put(bannerIdStr.get(bannerIdIndex), new GvBannerId(bannerType, _banner));
						bannerIdIndex++;
						GvUtils.log("| !!! Full Web Banner added !! id = "+_bannerId);
					}
					
				}else {
					if(fullBannerType == GvBannerId.BANNER_TYPE_FULL_WEB) {
						GvUtils.log("| !!! It's BANNER_TYPE_FULL_WEB, Clear All Previous bannerIdObjMap !!"+bannerAddressId);
						// The first eligible full web banner discards every banner gathered before
						// it. Later full web banners are added with no volume or no-more-today
						// check.
						if(checkVolumeCount(_banner) > 0 && !isNomoreForToday(_banner)) {
							isFullWebOnly = true;
							bannerIdStr.clear();
							bannerIdObjMap.clear();
							bannerIdIndex = 0;
							bannerIdStr.put(bannerIdIndex, _bannerId);
							bannerIdObjMap.put(bannerIdStr.get(bannerIdIndex), new GvBannerId(bannerType, _banner));
							GvUtils.log("| !!! Full Web Banner added !! id = "+_bannerId);
							bannerIdIndex++;
						}
						
					}else {
						// Other banners are kept only while some volume is left.
						if(checkVolumeCount(_banner) > 0) {
							GvUtils.log("| !!! Added bannerIdObjMap id = "+_bannerId);
							bannerIdStr.put(bannerIdIndex, _bannerId);
							bannerIdObjMap.put(bannerIdStr.get(bannerIdIndex), new GvBannerId(bannerType, _banner));
							bannerIdIndex++;
						}
					}	
				}
			}
			
			
			GvUtils.log("|## Making bannerIdObjMap End ## "+bannerAddressId);
			GvUtils.log("+----------------------------------");
			
			// Reorders bannerIdStr only. bannerIdStrArray keeps the JSON order and lists every
			// banner, kept or not.
			sortBannerIdByPriority();
		} catch (NumberFormatException e) {
			autoRollingPeriod = 0;      //if error has occurred, stop rolling for news
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the volume count for the given banner.
	 * @param _banner banner data
	 * @return count The volume count.
	 */
	public int checkVolumeCount(JSONObject _banner) {
		// Returns the stored remaining count, or DISPLAY_VOLUME when no target is stored or it
		// changed. This mirrors the reset in GvBannerId but writes nothing. Returns 0 if BANNER_ID
		// or DISPLAY_VOLUME is missing.
		int _volumeCount = 0;
		String _bannerId;
		try {
			_bannerId = _banner.getString("BANNER_ID");
			
			int	displayVolume = _banner.getInt("DISPLAY_VOLUME");
			int savedDisplayVolume = GvNewsDataManager.shared().loadIntData(_bannerId+GvBannerId.TARGET_VOLUME);
			_volumeCount = GvNewsDataManager.shared().loadIntData(_bannerId+GvBannerId.VOLUME_COUNT);
			
			if(savedDisplayVolume == 0 || savedDisplayVolume != displayVolume) {
				_volumeCount = displayVolume;
			}
			
			GvUtils.log("| checkVolumeCount"+_bannerId+": count="+_volumeCount);
		} catch (JSONException e) {
		}
		
		return _volumeCount;
	}
	
	/**
	 * Gets the number of banner in this address data.
	 * @return numberOfBanner The number of banner.
	 */
	public int getNumberOfBanner() {
		return numberOfBanner;
	}
	
	/**
	 * Checks whether the given banner should no more appear today.
	 * @param _banner banner data
	 * @return {@code true} if the saved "no more for today" time is today, {@code false} otherwise.
	 */
	public boolean isNomoreForToday(JSONObject _banner) throws JSONException{
		String _bannerId = _banner.getString("BANNER_ID");
		long saveTime = GvNewsDataManager.shared().loadLongData(_bannerId+GvBannerId.NO_MORE_TODAY);
		GvUtils.log("+-isNomoreForToday ---------------------");   
		GvUtils.log("| bannerId = "+_bannerId);
		GvUtils.log("| saveTime = "+saveTime);
		GvUtils.log("| DateUtils.isToday(saveTime) = "+DateUtils.isToday(saveTime));
		GvUtils.log("+--------------------------------------"); 
		// 0 means never set. A time from another day is reset to 0 in the store, so this check has
		// a side effect.
		if(saveTime != 0) {
			if(DateUtils.isToday(saveTime)) {
				return true;
			}else {
				GvNewsDataManager.shared().saveLongData(_bannerId+GvBannerId.NO_MORE_TODAY, 0);
			}
		}
		
		return false;
	}
	
	/**
	 * Sorts ids of banners in descending string order.
	 */
	public void sortBannerIdByPriority() {
		// Bubble sort over keys 0..size-1 that compares id strings rather than priority. Ids "9"
		// and "10" stay as "9","10" because "9" sorts after "10".
		int length = bannerIdStr.size() -1;
		
		if(length > 0) {
		for (int i = 0; i < length; i++) {
	        for (int j = 0; j < length-i; j++) {
	        	if ( bannerIdStr.get(j).compareTo(bannerIdStr.get(j+1)) < 0 ) {
	        		String temp = bannerIdStr.get(j);
	        		bannerIdStr.put(j, bannerIdStr.get(j+1));
	        		bannerIdStr.put(j+1, temp);
	        	} 
	        } 
	    }
		
		GvUtils.log("+----------------------------------");
		GvUtils.log("sortBannerIdByPriority");
		for (int idx = 0; idx < numberOfBanner; idx++) {
			GvUtils.log("priorityList[idx]: "
					+ bannerIdStr.get(idx));
		}
		GvUtils.log("+----------------------------------");	
		
		}
	}
	
	/**
	 * Releases resources.
	 */
	public void release() {
		// Every id in bannerIdStr must have a map entry. Both collections are null afterwards, so
		// the object cannot be used again.
		for(int i = 0; i < bannerIdStr.size(); i++) {
			bannerIdObjMap.get(bannerIdStr.get(i)).release();
		}
		
		bannerIdObjMap.clear();
		bannerIdStr.clear();
		bannerIdObjMap = null;
		bannerIdStr = null;
		
	}
}
