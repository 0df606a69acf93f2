/*
 * Keeps the device and app values that the news banner requests send, and stores banner state in
 * the PREFS_NAME preference file through GvDataManager. initialize has to run first, since the
 * storage and file helpers use mContext and the make*Param methods read the fields it fills.
 * setNewsData takes a server JSON reply. An object with IS_UPDATE either opens the update screen
 * or, using checkSkipStatus and the saved last-update stamp, starts a GvNewsNet request or replays
 * saved data through GvNewsTask; an object without IS_UPDATE is stored with the pending stamp and
 * handed to GvNewsTask. The PNG helpers keep banner images in app-private files.
 */
package com.rentevo.lib.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.security.Base64Nexus2;
import com.rentevo.lib.utils.GvUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GvNewsDataManager
{
	/**
	 * String keys; the ones used below name entries in the PREFS_NAME preference file.
	 */
	public static final String GV_NEWS_DATA = "GvNewsData";
	public static final String GV_NEWS_LETTER = "GvNewsLetter";
	public static final String GV_TOTAL_IMPRESSION = "totalImpressions";
	public static final String GV_NEWS_LAST_UPDATE = "GvNewsLastUpdate";
	public static final String GV_IS_NEW_NEWS = "isNewNews";
	public static final String GV_LAST_BANNER_ID = "lastBannerId";
	public static final String GV_BANNER_FIRST_EXCUTE_TIME = "firstExcuteTime";
	public static final String GV_CURRENT_BANNER_SKIP_COUNT = "currentSkipCount";
	
	public static final String GV_LAST_LANGUAGE = "LastLanguage";

	public static final String GV_APP_VERSON_FOR_NEWS = "appVersionForNews";
	public static final String PREFS_NAME = "GvNews";
	
	/**
	 * Keys read from the server JSON reply; JKEY_SKIP_STATUS, JKEY_BANNER_SKIP_COUNT,
	 * JKEY_BANNER_SKIP_HOUR and JKEY_BANNER_IMMEDIATE are also used as preference keys for the
	 * values saved locally.
	 */
	public static final String JKEY_IS_UPDATE = "IS_UPDATE";
	public static final String JKEY_NAME = "NAME";					//업데이트 해주기 위한 팝업창에서 필요한 니임
	public static final String JKEY_DESCRIPTION = "DESCRIPTION";
	public static final String JKEY_TARGET_RUL = "TARGET_URL";
	
	public static final String JKEY_BANNER_ID = "BANNER_ID";
	public static final String JKEY_BANNER_TYPE = "BANNER_TYPE";
	public static final String JKEY_FULL_BANNER_TYPE = "FULL_BANNER_TYPE";
	public static final String JKEY_PUSH_RESPONSE_CD = "PUSH_RESPONSE_CD";
	public static final String JKEY_PRIORITY = "PRIORITY";
	public static final String JKEY_DISPLAY_VOLUME = "DISPLAY_VOLUME";
	
	public static final String JKEY_SKIP_STATUS = "SKIP_STATUS";		
	public static final String JKEY_BANNER_SKIP_COUNT = "BANNER_SKIP_COUNT";
	public static final String JKEY_BANNER_SKIP_HOUR = "BANNER_SKIP_HOUR";
	public static final String JKEY_BANNER_ADDR_ID = "BANNER_ADDR_ID";
	public static final String JKEY_BANNER_IMMEDIATE = "BANNER_IMMEDIATE";
	
	public static final String JKEY_LAST_UPDATE = "LAST_UPDATE";	
	public static final String JKEY_AUTO_ROLLING = "AUTO_ROLLING";
	public static final String JKEY_BANNERS = "BANNERS";
	public static final String JKEY_REDISPLAY_RATE = "REDISPLAY_RATE";
	public static final String JKEY_LOG_URL = "LOG_URL";
	
	public static final String JKEY_URL = "URL";
	
	private static GvNewsDataManager myInstance = null;
	/**
	 * Returns the one lazily created instance, so every caller shares the fields set by
	 * initialize.
	 */
	public static GvNewsDataManager shared()
	{
		if ( myInstance == null )
		{
			myInstance = new GvNewsDataManager();
		}
		return myInstance;
	}
	/**
	 * LAST_UPDATE stamp from the latest control reply whose IS_UPDATE was "0"; it is written to
	 * GV_NEWS_LAST_UPDATE only when a later reply without IS_UPDATE is stored, so the stamp is
	 * saved together with the data it belongs to.
	 */
	private String newLastUpdate;
	
	/**
	 * NO is what loadIntData yields before any status was saved (default 0); checkSkipStatus
	 * itself returns only SKIP or DONE.
	 */
	public static int SKIP_STATUS_NO = 0;
	public static int SKIP_STATUS_SKIP = 1;
	public static int SKIP_STATUS_DONE = 2;

	/**
	 * Loaded in initialize, recomputed and saved by setNewsData, and sent as SKIP_STATUS in the
	 * connect and request parameters.
	 */
	public int skipStatus;
	/**
	 * Nonzero when a reply asked for an immediate banner request; sent as BANNER_IMMEDIATE by
	 * makeRequestParam.
	 */
	public int bannerImmediate;
	
	//공통으로 사용하는 값들
	public String appId;
	public String appVersion;
	public String libVersion;
	public String uuid;
	public String mcc;
	public String mnc;
	public String platform;
	public String model;
	public String language;
	/**
	 * Set only by setImpressionLog; while still null, StringBuffer.append writes it as the text
	 * null.
	 */
	public String impression;
	public String phoneNumber;
	public String udid;
	public String deviceType;
	public String resolution;
	
	/**
	 * Context from initialize; every preference and file helper dereferences it, so initialize
	 * must run before them.
	 */
	private Context mContext;

	/**
	 * One buffer shared by the three make*Param methods; each clears it before appending and
	 * returns a copy through toString.
	 */
	private StringBuffer sb;
	
	public void initialize( Context _context, String _appId, String _appVersion, String _platform, String _size )
	{
		mContext = _context;
		// values for connect/request
		appId = _appId;
		appVersion = _appVersion;
		uuid = GvUtils.getAndroidID( mContext );
		model = GvUtils.getPhoneModel();
		platform = _platform;
		phoneNumber = Base64Nexus2.encode( GvUtils.getPhoneNumber(mContext).getBytes() );
		udid = Base64Nexus2.encode( GvUtils.getDeviceID(mContext).getBytes() );
		

		// A code longer than four characters is split after its third character; for example
		// "12345" gives mcc "123" and mnc "45". Codes of four characters or fewer, empty included,
		// send "0" for both.
		String carrierCode = GvUtils.getCarrierName(mContext);
		int codeLen = carrierCode.length();
		
		if ( codeLen > 4 )
		{
			mcc = carrierCode.substring(0, 3);
			mnc = carrierCode.substring( 3, codeLen );
		}
		else
		{
			mcc = "0";
			mnc = "0";
		}
			
		language = GvUtils.getLanguage( mContext );

		resolution = _size;
		
		libVersion = "v2.1.9";
		
		// Both read back as 0 on a first run, meaning SKIP_STATUS_NO and no immediate request.
		skipStatus = loadIntData( JKEY_SKIP_STATUS );
		bannerImmediate = loadIntData( JKEY_BANNER_IMMEDIATE );
		
	}

	public void setImpressionLog( String _log )
	{
		GvUtils.log( "======================" );
		GvUtils.log( "|setImpressionLog: " + _log);	
		GvUtils.log( "======================" );
		
		impression = _log;
		
	}
	
	/**
	 * Chooses the path by the reply's shape: an object with IS_UPDATE is the control reply, and
	 * one without it is banner data to store and show.
	 */
	public void setNewsData( String _jsonStr )
	{
		try 
		{
			// A null reply falls back to the JSON stored under GV_NEWS_DATA. With nothing stored,
			// the object {empty:empty} has no IS_UPDATE key, so it takes the storing branch and is
			// saved and passed to GvNewsTask.
			if ( _jsonStr == null )
			{
				String tmp = loadStringData( GV_NEWS_DATA );
				if ( tmp != null )
				{
					GvUtils.log( "+-------------------------------" );
					GvUtils.log( "|GvNewsDataManager: setNewsData: Net Data is null so load saved JSON Data" );	
					GvUtils.log( "+-------------------------------" );
				
					_jsonStr = tmp;
				}
				else
				{
					_jsonStr = "{empty:empty}";
				}
			}
			
			if ( _jsonStr.equals( "empty" ) )
			{
				_jsonStr = "{empty:empty}";
			}
			
				
			// Malformed JSON, or a required key missing below such as LAST_UPDATE or NAME, throws
			// JSONException; the catch at the end only prints it, and whatever was already done,
			// such as setting the close flag, stays in effect.
			JSONObject jObj = new JSONObject( _jsonStr );
			
			if ( jObj != null )
			{
				
				if ( jObj.has(JKEY_IS_UPDATE) )
				{
					GvUtils.log( "+-------------------------------" );
					GvUtils.log( "|GvNewsDataManager: onPostExecute: " + jObj.toString(5) );	
					GvUtils.log( "+-------------------------------" );					
					
					// The first-run time is written only while the status is still NO, which is
					// before the first status is saved, and isPassSkipHour measures from it.
					if ( skipStatus == SKIP_STATUS_NO )
					{
						saveLongData( GV_BANNER_FIRST_EXCUTE_TIME, System.currentTimeMillis() );
					}
					
					// Without both skip keys skipping is off and the status goes straight to DONE.
					if ( jObj.has( JKEY_BANNER_SKIP_COUNT ) && jObj.has( JKEY_BANNER_SKIP_HOUR ))
					{
						skipStatus = checkSkipStatus( jObj.getInt( JKEY_BANNER_SKIP_COUNT ), jObj.getInt( JKEY_BANNER_SKIP_HOUR ));
						
					}
					else
					{
						skipStatus = SKIP_STATUS_DONE;
					}
					saveIntData( JKEY_SKIP_STATUS, skipStatus );	
					
					//2. 언어 설정이 바뀐경우 체크 해 본다
					//3. 버전이 바뀐경우 체크해 본다
					String gv_lastLanguage = loadStringData( GvNewsDataManager.GV_LAST_LANGUAGE);
					String lastAppVersion = loadStringData( GvNewsDataManager.GV_APP_VERSON_FOR_NEWS);
					
					// With no saved version the comparison runs against "0.0.0"; a missing saved
					// language also triggers the reset.
					if ( lastAppVersion == null )
						lastAppVersion = "0.0.0";
					
					// Resetting the saved stamp to "0" after a language or app-version change
					// makes the stamp comparison below differ, unless the server's stamp is itself
					// "0", so the data is requested again instead of being replayed from storage.
					if ( gv_lastLanguage == null 
									|| !gv_lastLanguage.equals( language ) 
									|| !GvProfileData.getApp_ver().equals(lastAppVersion)
										)
					{
						GvUtils.log( "+-------------------------------" );
						GvUtils.log( "|GvNewsDataManager: reset GV_NEWS_LAST_UPDATE: ");
						GvUtils.log( "+-------------------------------" );
						
						saveStringData( GV_NEWS_LAST_UPDATE, "0" );
					}
					
					
					// Any IS_UPDATE other than "0" sets the close flag and, if an activity is
					// registered, starts GvInterstitialActivity with the reply's name, description
					// and target URL; banner handling stops there.
					String IS_UPDATE = jObj.getString( JKEY_IS_UPDATE );
					if ( !IS_UPDATE.equals("0"))
					{
						// 업데이트가 필요하므로 일단 팝업을 보여주고 게임을 종료 시킨다.
						GvUtils.log( "+-------------------------------" );
						GvUtils.log( "| !!! Need Application Update !!!");
						GvUtils.log( "+-------------------------------" );
						
						GvActivity.isForceToClose = true;
						
						//추후를 위해서 팝업을 띄울 Activity 명만 바꾸어주면 된다.
						Intent intent = new Intent(mContext, GvInterstitialActivity.class);
						intent.putExtra( JKEY_IS_UPDATE, jObj.getString( JKEY_IS_UPDATE ) );
						intent.putExtra( JKEY_NAME, jObj.getString( JKEY_NAME ) );
						intent.putExtra( JKEY_DESCRIPTION, jObj.getString( JKEY_DESCRIPTION ) );
						intent.putExtra( JKEY_TARGET_RUL, jObj.getString( JKEY_TARGET_RUL ) );
						
						if ( GvActivity.myActivity != null )
							GvActivity.myActivity.startActivityForResult( intent, GvActivity.REQUEST_TO_UPDATE );
					}
					else
					{
						String savedLastUpdate = loadStringData( GV_NEWS_LAST_UPDATE );
						newLastUpdate = jObj.getString( JKEY_LAST_UPDATE );
						
						//skip 상태에서는 LastUpdate를 할 필요가 없다. 	
						// 다음으로 바로 넘어 간다.
						if ( skipStatus == SKIP_STATUS_DONE )
						{
							if ( savedLastUpdate == null || !savedLastUpdate.equals( newLastUpdate ) )	
							{
								saveStringData( GV_LAST_LANGUAGE, language );
								
								GvNewsNet netJob = new GvNewsNet();
								netJob.execute( new String[] { "NEWS_DATA_REQUEST" } );
								
								return;
							}
							else
							{
								String savedData = loadStringData( GV_NEWS_DATA );
								
								if ( savedData != null )
								{
									jObj = new JSONObject( savedData );
									
									GvUtils.log( "+-------------------------------" );
									GvUtils.log( "|GvNewsDataManager: onPostExecute: Saved Data Loaded" + jObj.toString(5) );	
									GvUtils.log( "+-------------------------------" );
									
									GvNewsTask newsTask = new GvNewsTask();
									newsTask.execute( new JSONObject[]{ jObj } );
								}
							}
						}
						else
						{
							// While still skipping, a nonzero BANNER_IMMEDIATE is saved and a
							// request starts anyway. With 0 or the key absent, nothing else
							// happens: the field is set to 0, but the saved flag keeps its earlier
							// value for the next initialize.
							int currentImmediate = 0;
							if ( jObj.has( JKEY_BANNER_IMMEDIATE ) )
								currentImmediate = jObj.getInt( JKEY_BANNER_IMMEDIATE );
							bannerImmediate = currentImmediate;
							
							//즉시 업데이트로 온 경우 
							if ( currentImmediate != 0 )
							{
								GvUtils.log( "+-------------------------------" );
								GvUtils.log( "|GvNewsDataManager: JKEY_BANNER_IMMEDIATE" );	
								GvUtils.log( "+-------------------------------" );
								
								saveIntData( JKEY_BANNER_IMMEDIATE, currentImmediate );
								
								GvNewsNet netJob = new GvNewsNet();
								netJob.execute( new String[] { "NEWS_DATA_REQUEST" } );
							}
						}
						
					}
					
				}
				else
				{
					//2. 읽어들인 정보를 갖는 Str을 저장해 둔다. 
					saveStringData( GV_NEWS_DATA, jObj.toString() );
					//3. 온 정보중 LastUpdate를 저장해 둔다.
					if ( newLastUpdate != null )
						saveStringData( GV_NEWS_LAST_UPDATE, newLastUpdate); 
					//4. 버전을 저장해 둔다
					saveStringData( GV_APP_VERSON_FOR_NEWS, GvProfileData.getApp_ver() );
					
					GvUtils.log( "+-------------------------------" );
					GvUtils.log( "|GvNewsDataManager: onPostExecute: New Data Saved" + jObj.toString(5) );	
					GvUtils.log( "+-------------------------------" );
					
					
					// The version saved above is the same GvProfileData.getApp_ver() value the
					// control branch compares, so the stamp reset does not repeat until the
					// version changes; the object is then passed to GvNewsTask directly.
					GvNewsTask newsTask = new GvNewsTask();
					newsTask.execute( new JSONObject[]{ jObj } );
				}
					
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when no first-run time is saved (0) or when at least _skipHour hours have
	 * passed since it was saved. The 3600L keeps the product in long arithmetic; for example, 24
	 * hours gives 86,400,000 ms, so a gap of 3,600,000 ms returns false.
	 */
	public boolean isPassSkipHour( int _skipHour )
	{

		boolean rtn = true;

		long saveTime = loadLongData( GV_BANNER_FIRST_EXCUTE_TIME );

		long timeGap = System.currentTimeMillis() - saveTime; 

		if ( saveTime != 0 && timeGap < _skipHour * 3600L * 1000 )
		{
			GvUtils.log( "+-------------------------------" );
			GvUtils.log( "|isPassSkipHour:" );	
			GvUtils.log( "| " + timeGap + " out of  " + _skipHour * 3600L * 1000 );	
			GvUtils.log( "+-------------------------------");

			rtn = false;
		}

		return rtn;
	}

	/**
	 * Server limits are saved only while the stored value is 0, so once a limit is set, later
	 * replies cannot change it. A nonzero count limit gives DONE once the used-skip counter
	 * reaches it; otherwise the counter is increased, saved and the result is SKIP. A nonzero hour
	 * limit then decides any result not yet DONE. Example: limit 3, counter 1 becomes 2 (SKIP);
	 * with a 24-hour limit and 30 hours gone, the result is DONE, though the counter was still
	 * increased. Both limits 0 give DONE.
	 */
	public int checkSkipStatus( int _skipCount, int _skipHour )
	{
		int rtnStatus = SKIP_STATUS_NO;

		int skipCount = loadIntData( GvNewsDataManager.JKEY_BANNER_SKIP_COUNT );
		int skipHour = loadIntData( GvNewsDataManager.JKEY_BANNER_SKIP_HOUR );
		int curtSkipCount = loadIntData( GvNewsDataManager.GV_CURRENT_BANNER_SKIP_COUNT );

		if ( skipCount == 0 )
		{
			skipCount = _skipCount;
			saveIntData( GvNewsDataManager.JKEY_BANNER_SKIP_COUNT, skipCount);
		}

		if ( skipHour == 0 )
		{
			skipHour = _skipHour;
			saveIntData( GvNewsDataManager.JKEY_BANNER_SKIP_HOUR, skipHour);
		}

		if ( skipCount == 0 && skipHour == 0 )
		{
			rtnStatus = SKIP_STATUS_DONE;
		}
		else
		{
			if ( skipCount != 0 ) 
			{
				if ( skipCount <= curtSkipCount )
				{
					rtnStatus = SKIP_STATUS_DONE;

					GvUtils.log( "+-------------------------------" );
					GvUtils.log( "|GvNewsDataManager: SKIP_STATUS_DONE:" );	
					GvUtils.log( "+-------------------------------");
				}
				else
				{
					curtSkipCount += 1;
					saveIntData(GvNewsDataManager.GV_CURRENT_BANNER_SKIP_COUNT, curtSkipCount );

					rtnStatus = SKIP_STATUS_SKIP;

					GvUtils.log( "+-------------------------------" );
					GvUtils.log( "|GvNewsDataManager: SKIP_STATUS_SKIP:" + curtSkipCount );	
					GvUtils.log( "+-------------------------------");
				}
			}
			
			if ( skipHour != 0 && rtnStatus != SKIP_STATUS_DONE )
			{	
				if ( isPassSkipHour( skipHour ) )
				{
					rtnStatus = SKIP_STATUS_DONE;
				}
				else
				{
					rtnStatus = SKIP_STATUS_SKIP;
				}
			}
			
		}

		return rtnStatus;
	}
	
	/**
	 * Checks only the app's private files directory, where savePngFile writes.
	 */
	public boolean isPngExist( String fileName )
	{
		boolean rtn = false;

		File path = mContext.getFilesDir();

		if( path != null)
		{
			File file = new File(path, fileName);

			rtn = file.exists();

			
		}

		return rtn;
	}
	
	/**
	 * A missing file is left alone.
	 */
	public void removePngFile( String fileName )
	{
		GvUtils.log( "+-------------------------------" );
		GvUtils.log( "|\tremovePngFile\t " + fileName );	
		GvUtils.log( "+-------------------------------" );
		
		File path = mContext.getFilesDir();

		if( path != null)
		{
			File file = new File(path, fileName);

			if ( file.exists() )
				file.delete();
		}
	}

	/**
	 * Returns 0 on success and -99 if the file cannot be opened or written. MODE_PRIVATE replaces
	 * an existing file, and PNG, being lossless, ignores the quality value 90.
	 */
	public int savePngFile( Bitmap imageData, String fileName)
	{
		int rtn = 0;

		GvUtils.log( "+-------------------------------" );
		GvUtils.log( "|\tsavePngFile\t " + fileName );	
		GvUtils.log( "+-------------------------------" );
		try
		{
			FileOutputStream fos = mContext.openFileOutput( fileName, Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream( fos );

			imageData.compress(Bitmap.CompressFormat.PNG, 90, bos );

			bos.flush();
			bos.close();

			fos.close();

		}
		catch ( FileNotFoundException e)	
		{ 

			e.printStackTrace(); 
			rtn = -99;

		}
		catch (IOException e)
		{ 
			e.printStackTrace();
			rtn = -99;

		}

		return rtn;
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded. An undecodable file is deleted,
	 * so a later isPngExist call reports false.
	 */
	public Bitmap loadPngFile( String fileName)
	{
		Bitmap rtn = null;

		File path = mContext.getFilesDir();

		if( path != null)
		{
			File file = new File(path, fileName);

			if ( file.exists() )
			{
				GvUtils.log( "+-------------------------------" );
				GvUtils.log( "|\tloadPngFile\t" + fileName );	
				GvUtils.log( "+-------------------------------" );
				
				Bitmap myBitmap = BitmapFactory.decodeFile(file.getPath());
				rtn = myBitmap;
				
				//에러 발생 된 파일은 삭제하고 다시 시작한다.
				if ( myBitmap == null )
				{
					removePngFile( fileName );
				}
			}

		}

		return rtn;
	}
	
	/**
	 * Each write helper gets the PREFS_NAME editor through GvDataManager and uses commit, which
	 * writes synchronously before returning.
	 */
	public void saveStringData( String _key, String _data )
	{
		SharedPreferences.Editor settings = GvDataManager.shared().getSharedPreferenceEditor( mContext, PREFS_NAME );
		settings.putString( _key, _data );
		settings.commit();
	}

	/**
	 * Returns null for a missing key, which setNewsData uses as "nothing saved".
	 */
	public String loadStringData( String _key )
	{
		SharedPreferences settings = GvDataManager.shared().getSharedPreference( mContext, PREFS_NAME );
		return settings.getString( _key, null );
	}

	public void removeStringData( String _key )
	{
		SharedPreferences.Editor settings = GvDataManager.shared().getSharedPreferenceEditor( mContext, PREFS_NAME );
		settings.remove( _key );
		settings.commit();
	}

	public void saveIntData( String _key, int _data )
	{
		SharedPreferences.Editor settings = GvDataManager.shared().getSharedPreferenceEditor( mContext, PREFS_NAME );
		settings.putInt( _key, _data );
		settings.commit();
	}

	/**
	 * Returns 0 for a missing key, which checkSkipStatus treats as "limit not set yet".
	 */
	public int loadIntData( String _key )
	{
		SharedPreferences settings = GvDataManager.shared().getSharedPreference( mContext, PREFS_NAME );
		return settings.getInt( _key, 0 );
	}

	public void saveLongData( String _key, long _data )
	{
		SharedPreferences.Editor settings = GvDataManager.shared().getSharedPreferenceEditor( mContext, PREFS_NAME );
		settings.putLong( _key, _data );
		settings.commit();
	}

	/**
	 * Returns 0 for a missing key, which isPassSkipHour treats as "no first-run time".
	 */
	public long loadLongData( String _key )
	{
		SharedPreferences settings = GvDataManager.shared().getSharedPreference( mContext, PREFS_NAME );
		return settings.getLong( _key, 0 );
	}

	/**
	 * Works the same as removeStringData, since remove clears a key of any type.
	 */
	public void removeIntData( String _key )
	{
		SharedPreferences.Editor settings = GvDataManager.shared().getSharedPreferenceEditor( mContext, PREFS_NAME );
		settings.remove( _key );
		settings.commit();
	}
	
	/**
	 * The caller must commit or apply the edits itself.
	 */
	public SharedPreferences.Editor getSharedPreferencesEditor()
	{
		return GvDataManager.shared().getSharedPreferenceEditor(mContext, PREFS_NAME);
	}
	
	/**
	 * Unlike makeRequestParam, this sends IMPRESSION and TYPE 1 and leaves out BANNER_IMMEDIATE;
	 * the values are appended exactly as stored.
	 */
	public String makeConnectParam()
	{
		
		if ( sb == null )
			sb = new StringBuffer();
		
		sb.delete(0, sb.length() );
		
		sb.append( "APP_ID=" ).append( appId );
		sb.append( "&APP_VER=" ).append( appVersion );
		sb.append( "&UUID=" ).append( uuid );
		sb.append( "&MCC=" ).append( mcc );
		sb.append( "&MNC=" ).append( mnc );
		sb.append( "&PLATFORM_TYPE=" ).append( platform );
		sb.append( "&PHONE_MODEL=" ).append( model );
		sb.append( "&LANGUAGE=" ).append( language );
		sb.append( "&IMPRESSION=" ).append( impression );
		sb.append( "&P_NUMBER=" ).append( phoneNumber );
		sb.append( "&UDID=" ).append( udid );
		sb.append( "&TYPE=" ).append( 1 );
		sb.append( "&DEVICE_TYPE=" ).append( 1 );
		sb.append( "&RESOLUTION=" ).append( resolution );
		sb.append( "&LIB_VERSION=" ).append( libVersion );	
		sb.append( "&SKIP_STATUS=" ).append( skipStatus );	
		
		return sb.toString();
	}
	
	/**
	 * Sends BANNER_IMMEDIATE, which holds the last value set by initialize or setNewsData, and
	 * leaves out IMPRESSION and TYPE.
	 */
	public String makeRequestParam()
	{
		
		if ( sb == null )
			sb = new StringBuffer();
		
		sb.delete(0, sb.length() );
		
		sb.append( "APP_ID=" ).append( appId );
		sb.append( "&APP_VER=" ).append( appVersion );
		sb.append( "&UUID=" ).append( uuid );
		sb.append( "&MCC=" ).append( mcc );
		sb.append( "&MNC=" ).append( mnc );
		sb.append( "&PLATFORM_TYPE=" ).append( platform );
		sb.append( "&PHONE_MODEL=" ).append( model );
		sb.append( "&LANGUAGE=" ).append( language );
		sb.append( "&RESOLUTION=" ).append( resolution );
		sb.append( "&P_NUMBER=" ).append( phoneNumber );
		sb.append( "&UDID=" ).append( udid );
		sb.append( "&DEVICE_TYPE=" ).append( 1 );
		sb.append( "&LIB_VERSION=" ).append( libVersion );	
		sb.append( "&SKIP_STATUS=" ).append( skipStatus );	
		sb.append( "&BANNER_IMMEDIATE=" ).append( bannerImmediate );	
		
		return sb.toString();
	}
	
	/**
	 * Reads most fields through shared() and sends TYPE 2, with no APP_VER, IMPRESSION or
	 * SKIP_STATUS.
	 */
	public String makeClickLogParam()
	{
		if ( sb == null )
			sb = new StringBuffer();
		
		sb.delete(0, sb.length() );

		sb.append( "APP_ID=" ).append( GvNewsDataManager.shared().appId );
		sb.append( "&UUID=" ).append( GvNewsDataManager.shared().uuid );
		sb.append( "&MCC=" ).append( GvNewsDataManager.shared().mcc );
		sb.append( "&MNC=" ).append( GvNewsDataManager.shared().mnc );
		sb.append( "&PLATFORM_TYPE=" ).append( GvNewsDataManager.shared().platform );
		sb.append( "&PHONE_MODEL=" ).append( GvNewsDataManager.shared().model );
		sb.append( "&LANGUAGE=" ).append( GvNewsDataManager.shared().language );
		sb.append( "&RESOLUTION=" ).append( GvNewsDataManager.shared().resolution );
		sb.append( "&P_NUMBER=" ).append( GvNewsDataManager.shared().phoneNumber );
		sb.append( "&UDID=" ).append( GvNewsDataManager.shared().udid );
		sb.append( "&TYPE=" ).append( 2 );
		sb.append( "&DEVICE_TYPE=" ).append( 1 );
		sb.append( "&LIB_VERSION=" ).append( libVersion );					
		
		return sb.toString();
		
	}
	
	
}
