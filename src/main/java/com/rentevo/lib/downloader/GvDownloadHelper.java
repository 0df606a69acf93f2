/*
 * Decides where a downloaded expansion file lives and whether it must be fetched, then reads files
 * out of an expansion zip or the app's bundled assets. downloadAdditionalFile looks for the file
 * in the external files directory first and then the internal one, compares its length with the
 * expected size, and either reports completion or launches GvDownloaderActivity for a result.
 * Storage location, mount state and the open read stream are kept in shared fields. Reading
 * therefore follows a fixed order: ccOpenFileFromExpansion, then the size call, then the data
 * call, then ccCloseFileFromExpansion, as readFileFromExpansion does.
 */
package com.rentevo.lib.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.utils.GvUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GvDownloadHelper {
	private static GvDownloadHelper _instance = null;
	

	/**
	 * Created on the first call and reused afterwards, so every caller sees the same storage and
	 * stream fields.
	 */
	public static GvDownloadHelper shared() {
		if(_instance == null){
			_instance = new GvDownloadHelper();
		}
		return _instance;
	}
	
	public static final String KEY_STORAGE_PATH = "storage_path";
	/**
	 * Intent extra keys that startDownloadActivity fills when it launches the downloader.
	 */
	public static final String KEY_DOWNLOAD_URL = "download_url";
	public static final String KEY_FILE_NAME = "file_name";
	public static final String KEY_FILE_PAHT = "file_path";
	public static final String KEY_FILE_SIZE = "file_size";
	
	public static final String EXPANSION_FOLDER = File.separator + "expansion";
	public static final String DLC_SO_FOLDER = File.separator + "dlcSO";


	/***
	 * 확장 파일 저장 위치
	 */
	public String expansionStorageLocation = null;

	/**
	 * Set by getExistExpansionFileLocation to EXTERNAL_STORAGE, INTERNAL_STORAGE or NONE_STORAGE,
	 * according to where the file was found.
	 */
	public int locationId = NONE_STORAGE;

	public static final int NONE_STORAGE = 0;
	public static final int EXTERNAL_STORAGE = 1;
	public static final int INTERNAL_STORAGE = 2;

	/**
	 * Cached mount state that getExistExpansionFileLocation reads instead of querying, so it must
	 * be refreshed before that call, as restoreExpansionStorageLocation and downloadAdditionalFile
	 * do.
	 */
	public boolean isSdCardMounted = false;
	
	/**
	 * When true, downloadAdditionalFile skips every storage and size check and reports the
	 * download as complete.
	 */
	public boolean isSoDlc  = false;
	public String soStorageLocation = null;
	
	/**
	 * Null until a location is known; otherwise the base directory with "/expansion" appended.
	 */
	public String getFilePath(){
		if(expansionStorageLocation == null)
				return null;
		return expansionStorageLocation + EXPANSION_FOLDER;
	}
		
	
	/**
	 * Returns null until soStorageLocation is set, otherwise that directory with "/dlcSO"
	 * appended.
	 */
	public String getSoFilePath(){
		if(soStorageLocation == null)
				return null;
		return soStorageLocation + DLC_SO_FOLDER;
	}
	
	/**
	 * Searches only when no location is cached, so a location found by an earlier call is kept as
	 * it is.
	 */
	public void restoreExpansionStorageLocation(Context _context,String _fileName ){
		if(expansionStorageLocation == null){
			isSdCardMounted = isExternalStroageMouted();
			expansionStorageLocation  = getExistExpansionFileLocation(_context, _fileName);
		}
	}
	
	
	/***
	 * 
	 * @param _c 
	 * @param _url	다운로드 URL
	 * @param _fileName 다운로드 파일 이름 
	 * @param _dataSize 다운로드 파일 사이즈 
	 * @return	true: 다운로드 완료 상태 false: 다운로드 시작
	 */
	public boolean downloadAdditionalFile(Activity _c, String _url,String _fileName,long _dataSize,boolean _isSoDlc ){
		boolean isDownloadComplete = false;
		isSoDlc  = _isSoDlc;
		
		isSdCardMounted = isExternalStroageMouted();
		// Worked cases with an expected size of 1000: no file found deletes the expansion folder
		// and downloads from scratch; a 1200-byte file deletes the folder and restarts; a 600-byte
		// file is kept and the downloader is started on it again; exactly 1000 bytes falls through
		// and returns true.
		if(!isSoDlc){
			//1. 기존 파일 & 파일 사이즈 체크.
			expansionStorageLocation  = getExistExpansionFileLocation(_c, _fileName);
			
			GvUtils.log("+---------------------------");
			GvUtils.log("|downloadAdditionalFile ");
			GvUtils.log("|isSdCardMounted "+isSdCardMounted);
			GvUtils.log("+---------------------------");

			if(expansionStorageLocation == null){
				locationId = NONE_STORAGE;
				GvUtils.log("+---------------------------");
				GvUtils.log("|downloadAdditionalFile New Start");
				GvUtils.log("+---------------------------");

				//기존 파일이 없는 경우 폴더 삭제하고, 새로 다운로드 
				deleteFolder(_c, EXPANSION_FOLDER);
				startDownloadActivity(_c, _url, _fileName, _dataSize);
				// False means the download was handed to the activity; its outcome comes back as
				// an activity result with GvActivity.REQUEST_EXTEND_DOWNLOAD.
				return isDownloadComplete;
			}
			
			//2. 파일 사이즈 사이즈 비교 
			long fileSize = getFileSize(_c, getFilePath() + File.separator + _fileName);
			if(_dataSize < fileSize ){
				GvUtils.log("+---------------------------");
				GvUtils.log("|downloadAdditionalFile Reset & Start");
				GvUtils.log("+---------------------------");
				deleteFolder(_c, EXPANSION_FOLDER);
				startDownloadActivity(_c, _url, _fileName, _dataSize);
				return isDownloadComplete;
			} else if(_dataSize > fileSize){
				//파일이 중간에 다운로드가 끊긴 경우 , 이어받기 
				GvUtils.log("+---------------------------");
				GvUtils.log("|downloadAdditionalFile Resume");
				GvUtils.log("+---------------------------");
				// Unlike the oversized case, the folder is kept, so the partial file stays at
				// getFilePath() for the downloader.
				startDownloadActivity(_c, _url, _fileName, _dataSize);
				return isDownloadComplete;
			}
		}
		GvUtils.log("+---------------------------");
		GvUtils.log("|downloadAdditionalFile Complete file is Existed");
		GvUtils.log("+---------------------------");
		isDownloadComplete = true;
		return isDownloadComplete;
	}
	
	
	/**
	 * Expansion-file form of the call, with the DLC flag off.
	 */
	public boolean downloadAdditionalFile(Activity _c, String _url,String _fileName,long _dataSize){
		return downloadAdditionalFile(_c, _url, _fileName, _dataSize, false);
	}
	
	
	private void startDownloadActivity(Activity _c,String _url,String _fileName,long _dataSize){
		Intent intent = new Intent(_c, GvDownloaderActivity.class);
		intent.putExtra(KEY_DOWNLOAD_URL,_url);
		intent.putExtra(KEY_FILE_NAME, _fileName);
		// When no file was found, the literal text "null" is sent as the path instead of leaving
		// the extra out.
		if(expansionStorageLocation == null){
			intent.putExtra(KEY_FILE_PAHT, "null");
		} else {
			intent.putExtra(KEY_FILE_PAHT, getFilePath());
		}
		intent.putExtra(KEY_FILE_SIZE,_dataSize);
		_c.startActivityForResult(intent, GvActivity.REQUEST_EXTEND_DOWNLOAD);
	}
	
	public String getInteralFileDir(Context _c){
		return _c.getFilesDir().getAbsolutePath();
	}
	
	public String getExternalFileDir(Context _c){
		// getExternalFilesDir returns null when shared storage is unavailable, and this method
		// passes that on.
		File externalFileDir = _c.getExternalFilesDir(null);
		if(externalFileDir != null) return externalFileDir.toString();
		return null;
	}
	
	
	/**
	 * Gives the length in bytes, or -1 when the path does not exist, so callers test "< 0" for
	 * absence; an empty file gives 0 and still counts as present.
	 */
	private  long getFileSize(Context _c,String _path) {
				File file =  new  File(_path);
				if(file.exists()){
					return file.length();
				}
				return -1;
	 }
	
	public String getExistExpansionFileLocation(Context _c,String _fileName){
		//default values
		String fileLocation = null;
		
		String externalFileDir = getExternalFileDir(_c);
		
		// The result is the base directory without this suffix, or null when the file is in
		// neither place.
		String path =EXPANSION_FOLDER+File.separator +_fileName;
		
		// Check the external location first
		locationId = EXTERNAL_STORAGE;
		// External storage is used only when it is mounted and the file exists there; otherwise
		// the internal files directory is tried, and locationId ends as NONE_STORAGE if that also
		// lacks the file.
		if(!isSdCardMounted || (getFileSize(_c, externalFileDir + path) <0) ){
			//not available check internal directory
			String InternalFileDir = getInteralFileDir(_c);
			fileLocation = InternalFileDir;
			
			locationId = INTERNAL_STORAGE;
			if(getFileSize(_c, InternalFileDir + path) <0){
				locationId = NONE_STORAGE;
				fileLocation = null;
			}
		} else {
			//external
			fileLocation = externalFileDir;
		}
		
		return fileLocation;
	}
	
	
	
	/***
	 * 
	 * @return byte
	 */
	public long getAvailableInternalMemorySize() {
	    File path = Environment.getDataDirectory(); 
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    // Four blocks are held back; with 4096-byte blocks and 1000 free blocks the result is 996
	    // × 4096 = 4,079,616 bytes.
	    long availableBlocks = stat.getAvailableBlocks()-4;
	    return blockSize*availableBlocks;
	}
	/***
	 * 
	 * @return byte
	 */
	public long getTotalInternalMemorySize() {
	    File path = Environment.getDataDirectory(); 
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    return blockSize*totalBlocks;
	}
	
	/***
	 * 
	 * @return byte
	 */
	public long getAvailableExteranlMemorySize() {
		
		// Stays -1 when external storage is not mounted or gives no directory.
		long rtnSize = -1;
		if(isExternalStroageMouted()){
			File path =  Environment.getExternalStorageDirectory();
			if(path != null){
			    StatFs stat = new StatFs(path.getPath());
			    long blockSize = stat.getBlockSize();
			    long availableBlocks = stat.getAvailableBlocks()-4;
			   rtnSize = blockSize*availableBlocks;
			}
		}
		
		
		return rtnSize;
	}
	
	/***
	 * 
	 * @return byte
	 */
	public long getTotalExteranlMemorySize() {
		long rtnSize = -1;
		if(isExternalStroageMouted()){
			File path =  Environment.getExternalStorageDirectory();
			if(path != null){
			    StatFs stat = new StatFs(path.getPath());
			    long blockSize = stat.getBlockSize();
			    long totalBlocks = stat.getBlockCount();
			   rtnSize = blockSize*totalBlocks;
			}
		}
		return rtnSize;
	}
	
	
	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as not mounted.
	 */
	public boolean isExternalStroageMouted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/********************************************************************
	 * 파일 디렉토리 생성
	 * 
	 ********************************************************************/
	public int makeFolder(Context _c,String _makepath, String _path) 
	{
	     // Returns -1 when the folder already exists and 1 after calling mkdirs; the check joins
	     // the two strings directly, so _path is expected to start with a separator, as
	     // EXPANSION_FOLDER does.
	     int ret = -1;
	     File file = new File(_makepath + _path);
	     if (file.exists() == true) {
	          ret = -1;
	     } else {
	          File forder = new File(_makepath, _path);
	          forder.mkdirs();
	          ret = 1;
	     }
	     return ret;
	}
	
	/********************************************************************
	 * 파일 디렉토리 삭제
	 * 
	 ********************************************************************/
	public boolean deleteFolder(Context _c, String _path){
		boolean is_ok = true;
	    //데이터 초기화
	    File dir = new File(getExternalFileDir(_c) + _path);
	    if(!dir.exists()){
	    	dir = new File(getInteralFileDir(_c) + _path);
	    	if(!dir.exists()){
	    		return is_ok;
	    	}
	    }
	    File[] childFile = dir.listFiles();
	    int file_length = childFile.length;
	    if(file_length > 0) {
	    	 // Only plain files directly inside are removed; if a subfolder remains, dir.delete()
	    	 // cannot remove the folder and the method returns false.
	    	 for (int i=0; i<file_length; i++) {
	    		 if (childFile[i].isFile()) {
	    			 childFile[i].delete();
	    		 }
	    	 }
	    }
	    dir.delete();
	    
	    if(dir.exists()){
	    	is_ok = false;
	    }
	    
	    return is_ok;
	}
	
	/***
	 * 파일 플레이시간 ms-> 시분형태로 변경 
	 * @param durationInMilliseconds
	 * @return
	 */
	public String getTimeString(long durationInMilliseconds) {
		SimpleDateFormat sdf = null;  
		// Durations above one hour show hours and minutes, others minutes and seconds; UTC keeps
		// the device offset out of the epoch-based Date. Example: 90,000 ms gives "01:30" as
		// mm:ss, and 5,400,000 ms gives "01:30" as HH:mm.
		if( durationInMilliseconds > 3600000 ){
			sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());  
		} else {
			sdf = new SimpleDateFormat("mm:ss",Locale.getDefault());
		}
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(durationInMilliseconds));
	}
	
	/*-----------------------------------------------------------/* 
	/* Function  : int isNetAvailable(Context _c)
	/* Parameter :  
	/* Return    : int
	/* Comment   : 네트워크 존재유무 
	/*-----------------------------------------------------------*/
	public int isNetAvailable(Context _c) {
		ConnectivityManager conn_manager;
		NetworkInfo network_info;
		boolean _reachable = false;
		conn_manager = (ConnectivityManager) _c.getSystemService(Context.CONNECTIVITY_SERVICE);
		network_info = conn_manager.getActiveNetworkInfo();

		if (network_info != null)
			_reachable = network_info.isConnected();

		// Returns the connected network's ConnectivityManager type constant, otherwise -1, so
		// callers compare against -1 rather than a boolean.
		return _reachable ? network_info.getType() : -1;
	}
	
	
	
	/*
	 *  extension zip 패치 구현
	 */
	 
	private static GvZipResource mExZipResource = null;
	public void setExtZipPathName(String zipName)
	{
		try
		{
		    // On an IOException the resource is left null, so later opens fall back to app assets
		    // and getAssetFileDescriptor returns null.
		    mExZipResource = new GvZipResource(zipName);
		}
		catch (IOException ex)
		{
		    mExZipResource = null;
		}
	
	}
	
	public byte[] readFileFromExpansion(Context _context, String _fileName )
	{
		return readFileFromExpansion(_context, _fileName, false);
	}
	
	/**
	 * Null when the file cannot be opened; with _ignoreExpansion true the zip is skipped and only
	 * app assets are read.
	 */
	public byte[] readFileFromExpansion(Context _context, String _fileName, boolean _ignoreExpansion )
	{
		byte[] rtn = null;
		if(ccOpenFileFromExpansion(_context, _fileName, _ignoreExpansion)){
			int size = ccGetFileSizeFromExpansion(_ignoreExpansion);
	    	rtn = ccGetFileDataFromExpansion(size,_ignoreExpansion);
	    	ccCloseFileFromExpansion();
		}
		return rtn;
	}

	
	public AssetFileDescriptor getAssetFileDescriptor(Context _context, String _fileName)
	{
		AssetFileDescriptor afd = null;

		if (mExZipResource != null)
		{
			afd = mExZipResource.getAssetFileDescriptor(_fileName);
	    }
		return afd;
	}
	
	/**
	 * Shared by the open, size, read and close calls, so only one file is open at a time; a
	 * non-empty ExZipModuleName marks that the open file came from the zip.
	 */
	private static InputStream assetInputStream = null;
	private static String ExZipModuleName = "";

	public boolean ccOpenFileFromExpansion(Context _context, String fileName)
	{
		return ccOpenFileFromExpansion( _context, fileName,false);
	}
	public boolean ccOpenFileFromExpansion(Context _context, String fileName, boolean _ignoreExpasion)
	{
		boolean result = true;
		// Releases any stream left open by an earlier call before a new one is assigned.
		ccCloseFileFromExpansion();
		
		
		if(!_ignoreExpasion){
			if(mExZipResource != null)
			{
				try{
				    assetInputStream = mExZipResource.getInputStream(fileName);
				    if (assetInputStream != null)
					{
				    	ExZipModuleName = fileName;
				       return result;
					}
				}catch (IOException e){
					ExZipModuleName = "";
				}
			}
		}
		
		// Reached when the zip is ignored, absent or lacks the file, so the bundled assets are
		// tried next.
		ExZipModuleName = "";
		AssetManager asset = _context.getAssets();
		try{
			assetInputStream = asset.open(fileName);		
			
			if(assetInputStream == null)result = false;
			
		}catch (IOException e){
			try {
				if (assetInputStream != null)assetInputStream.close();
			} catch (IOException ioe) {
				result = false;
			}
			result = false;
		}
		
		return result;
	}
	public void ccCloseFileFromExpansion()
	{
		ExZipModuleName = "";
		if (assetInputStream != null)
		{
			try
			{
				assetInputStream.close();
				assetInputStream = null;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	public int ccGetFileSizeFromExpansion()
	{
		return ccGetFileSizeFromExpansion(false);
	}
	
	public int ccGetFileSizeFromExpansion(boolean _ignoreExpansion)
	{
		int available = 0;
		if(assetInputStream == null){
	    	return 0;
	    }
		
		// For a zip entry a second stream is opened only to read available(), leaving
		// assetInputStream untouched; if that fails the size stays 0.
		if(!_ignoreExpansion && ExZipModuleName.length() > 0){
			InputStream is =null;
			try {
				is = mExZipResource.getInputStream(ExZipModuleName);
				available = is.available();
				is.close();
			} catch (IOException e) {
				
			}
		}else{
			try {
				available = assetInputStream.available();
				// An IOException from available() or reset() reports a size of 0.
				assetInputStream.reset();
			} catch (IOException e) {
				available = 0;
			}
		}
		
		return available;
	}

	
	public byte[] ccGetFileDataFromExpansion(int size)
	{
		return ccGetFileDataFromExpansion(size,false);
	}
	/**
	 * size should come from ccGetFileSizeFromExpansion for the same open file; a short read yields
	 * null, never a partial array.
	 */
	public byte[] ccGetFileDataFromExpansion(int size, boolean _ignoreExpansion)
	{
		byte[] data = null;
		InputStream is = null;
		long startTime = System.currentTimeMillis();
		byte[] buffer;
		// The zip branch reads through a fresh stream for the entry, so the position of
		// assetInputStream does not matter there.
		if(!_ignoreExpansion && ExZipModuleName.length() > 0){
			
			try {
				is = mExZipResource.getInputStream(ExZipModuleName);
				
				buffer = new byte[size];
				int readLen = GvUtils.readUpTo(is, buffer, size);
		        is.close();
				 
		        long elapsed = System.currentTimeMillis() - startTime;
		        // only a complete read is returned
		        if(readLen == size){
		        	data = buffer;
		        }
			} catch (IOException e) {
				GvUtils.log("JniHelper# ccGetAssetFileData Exception");
			}
		}else{
			try {
				// A size of 0 or less is replaced by what the asset stream reports as available.
				if(size <= 0 ){
					size = assetInputStream.available();
					assetInputStream.reset();
				}
				
				buffer = new byte[size];
				
		        // A single read() call; if it returns fewer than size bytes, null is returned.
		        int readLen = assetInputStream.read(buffer,0,size);
		        long elapsed = System.currentTimeMillis() - startTime;
		        // only a complete read is returned
		        if(readLen != -1 && readLen == size){
		        	data = buffer;
		        } 
			} catch (IOException e) {
				GvUtils.log("JniHelper# ccGetAssetFileData Exception");
			}
		}
		
		
		return data;
	}
}
