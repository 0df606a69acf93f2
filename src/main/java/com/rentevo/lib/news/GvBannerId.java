package com.rentevo.lib.news;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.lib.utils.GvUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains information about banner image.
 */
public class GvBannerId {
	
	/**
	 * Indicator for the full web banner type.
	 */
	public static final int BANNER_TYPE_FULL_WEB = 1;
	
	/**
	 * Indicator for the full image banner type.
	 */
	public static final int BANNER_TYPE_FULL_IMAGE = 2;
	
	/**
	 * Indicator for the category of target volume.
	 */
	public static final String TARGET_VOLUME = "TargetVolume";
	/**
	 * Indicator for the category of volume count.
	 */
	public static final String VOLUME_COUNT = "VolumeCount";
	/**
	 * Indicator for the category of impression count.
	 */
	public static final String IMPRESSION_COUNT = "ImpressionCount";
	/**
	 * Indicator for the category of "no more for today" time.
	 */
	public static final String NO_MORE_TODAY = "NoMoreForToday";
	
	/**
	 * Indicates whether the image is loaded or not.
	 */
	public boolean isImageLoaded;
	/**
	 * Indicator for string-based banner Id.
	 */
	public String bannerId;
	/**
	 * Indicator for banner type.
	 */
	public int type;
	
	/**
	 * FULL_BANNER_TYPE from the banner data. When it is absent, this is always
	 * BANNER_TYPE_FULL_WEB.
	 */
	public int fullBannerType;
	
	/**
	 * Indicator for push response code.
	 */
	public String pushResponseCode;
	/**
	 * Indicator for log url.
	 */
	public String logUrl;
	/**
	 * Indicator for url.
	 */
	public String url;
	/**
	 * An integer value indicating priority.
	 */
	public int priority;
	/**
	 * An integer value indicating display volume count.
	 */
	public int displayVolume;
	/**
	 * An integer value indicating current volume count.
	 */
	public int volumeCount;
	/**
	 * An integer value for impression count.
	 */
	public int impressionCount;
	/**
	 * Saved time for "no more for today".
	 */
	public long noMoreForToday;
	
	/**
	 * Url for image.
	 */
	private String imageUrl;
	/**
	 * Name of image.
	 */
	private String imageName;
	
	/**
	 * Creates an ojbect of GvBannerId.
	 * @param _type Type of banner, full-web or full-image.
	 * @param _bannerData Banner data in JSONObject.
	 */
	public GvBannerId(int _type, JSONObject _bannerData) {
		type = _type;
		if(_bannerData != null) {
			try {
				bannerId = _bannerData.getString("BANNER_ID");
				pushResponseCode = _bannerData.getString("PUSH_RESPONSE_CD");
				logUrl = _bannerData.getString("LOG_URL");
				url = _bannerData.getString("URL");
				priority = _bannerData.getInt("PRIORITY");
				displayVolume = _bannerData.getInt("DISPLAY_VOLUME");
				
				if(_bannerData.has("FULL_BANNER_TYPE")) {
					fullBannerType = _bannerData.getInt("FULL_BANNER_TYPE");
				}else {
					fullBannerType = GvBannerId.BANNER_TYPE_FULL_WEB;
				}
				
				int savedDisplayVolume = GvNewsDataManager.shared().loadIntData(bannerId+TARGET_VOLUME);
				volumeCount = GvNewsDataManager.shared().loadIntData(bannerId+VOLUME_COUNT);

				impressionCount = GvNewsDataManager.shared().loadIntData(bannerId+IMPRESSION_COUNT);
				noMoreForToday = 	GvNewsDataManager.shared().loadLongData(bannerId+NO_MORE_TODAY);
				
				// A changed DISPLAY_VOLUME stores the new target and restarts the remaining count
				// at it. For example, with target 5 stored and 8 received, volumeCount becomes 8
				// whatever was left.
				if(savedDisplayVolume != displayVolume) {
					GvNewsDataManager.shared().saveIntData(bannerId+TARGET_VOLUME, displayVolume);
					volumeCount = displayVolume;
					GvNewsDataManager.shared().saveIntData(bannerId+VOLUME_COUNT, volumeCount);
				}
				
				// Only image banners fetch an image: address type 2, or type 1 with
				// FULL_BANNER_TYPE 2. An image is fetched again when the stored URL is missing or
				// different, or the PNG is absent. Every fetch restarts the remaining count.
				if(type == BANNER_TYPE_FULL_IMAGE) {
					//full image banner	
					String _saveUrl = GvNewsDataManager.shared().loadStringData(bannerId);
					if((_saveUrl == null) || !_saveUrl.equals(url) || !GvNewsDataManager.shared().isPngExist(bannerId)) {
						GvUtils.log("+<<<<<<<<<<<<<<<<<<<<<<<<downLoadImage>>>>>>>>>>>>>>>>>>>>>>>>>");
						volumeCount = displayVolume;
						GvNewsDataManager.shared().saveIntData(bannerId+VOLUME_COUNT, volumeCount);
						// The URL is stored before downloading. A failed download removes the PNG,
						// so the isPngExist check retries it on the next build.
						GvNewsDataManager.shared().saveStringData(bannerId, url);
						// Runs on the calling thread, inside the constructor.
						downLoadImage(url);
					}

				}else if(type == BANNER_TYPE_FULL_WEB && fullBannerType == BANNER_TYPE_FULL_IMAGE) {
					String _saveUrl = GvNewsDataManager.shared().loadStringData(bannerId);
					if((_saveUrl == null) || !_saveUrl.equals(url) || !GvNewsDataManager.shared().isPngExist(bannerId)) {
						GvUtils.log("+<<<<<<<<<<<<<<<<<<<<<<<<FULL downLoadImage>>>>>>>>>>>>>>>>>>>>>>>>>");
						volumeCount = displayVolume;
						GvNewsDataManager.shared().saveIntData(bannerId+VOLUME_COUNT, volumeCount);
						GvNewsDataManager.shared().saveStringData(bannerId, url);
						downLoadImage(url);
					}
				}

			} catch (NumberFormatException e) {
				// Fields read before the failure keep their values. Only priority and
				// displayVolume are zeroed.
				priority = 0;
				displayVolume = 0;
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Downloads image with the given url address.
	 * @param _url Url of the image.
	 */
	private void downLoadImage(String _url) {
		Bitmap img = downloadNewsImage(_url);
		if(img != null) {
			// A result of 0 means the file was saved. Any other result removes the file and leaves
			// isImageLoaded false.
			if(GvNewsDataManager.shared().savePngFile(img, bannerId)==0)
				isImageLoaded = true;
			else {
				GvNewsDataManager.shared().removePngFile(bannerId);
			}
		}
		else {
			isImageLoaded = false;
			GvNewsDataManager.shared().removePngFile(bannerId);
		}
	}
	
	/**
	 * Downloads the image based on the given url address.
	 * @param url Url of the image we want to download.
	 * @return {@code Bitmap} if image is obtained {@code null} otherwise.
	 */
	private Bitmap downloadNewsImage(String url) {
		Bitmap img = null;
		
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|\tgetNewsImage\t "+url);
		GvUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");

		try {
			InputStream in = new URL(url).openStream();
			// Yields null for data that cannot be decoded, which downLoadImage treats like a
			// failed download.
			img = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return img;
	}
	
	/**
	 * Increases the number of times when this image is displayed.
	 */
	public void increaseImpression()
	{
		// The remaining count stops at 0 while impressions keep counting. Both are written in one
		// commit.
		volumeCount -= 1;
		if(volumeCount <=0) {
			volumeCount = 0;
		}
		impressionCount += 1;
		
		SharedPreferences.Editor _edit = GvNewsDataManager.shared().getSharedPreferencesEditor();
		_edit.putInt(bannerId+GvBannerId.VOLUME_COUNT, volumeCount);
		_edit.putInt(bannerId+GvBannerId.IMPRESSION_COUNT, impressionCount);
		_edit.commit();
		
		GvUtils.log("+++++++++++++++++++++++++++++++++++++++++++++++++++++");
		GvUtils.log("|\tbannerId\t "+bannerId);
		GvUtils.log("|\tDecrease volumeCount\t "+volumeCount);
		GvUtils.log("|\tIncrease impressionCount\t "+impressionCount);
		GvUtils.log("++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	}
	
	
	/**
	 * Releases resources.
	 */
	public void release() {
		
	}
}
