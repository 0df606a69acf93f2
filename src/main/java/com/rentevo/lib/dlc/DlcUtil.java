/*
 * Static helpers around the download thread: storage paths and free-space queries, folder creation
 * and deletion, zip extraction and a Last-Modified probe. GetDlcFileFromServer starts a DlcThread,
 * joins it unless non-blocking mode is on, and returns what the thread leaves in mFileDownRet, a
 * byte count or one of the negative ERROR codes. unZip extracts into the archive's own folder,
 * passes every entry path through resolveEntryFile, and removes the archive afterwards. Deletions
 * go through renameDeleteFile, which moves a file to a timestamped name before removing it.
 */
package com.rentevo.lib.dlc;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.utils.GvUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DlcUtil 
{
	/**
	 * Negative results stored in mFileDownRet; a positive value there is a downloaded byte count
	 * instead.
	 */
	public static int ERROR_FAIL = -1;
	public static int ERROR_DOWNLOAD_FAIL = -2;
	public static int ERROR_UNZIP_FAIL = -3;
	public static int ERROR_MAKEFOLDER_FAIL = -4;
	
	/**
	 * Shared with the running DlcThread, which writes it once at the end of run, so it holds the
	 * result of only one download at a time.
	 */
	public static int mFileDownRet;
	
	/**
	 * Last thread started, reachable by callers for pauseWork and resumeWork.
	 */
	public static DlcThread mThread = null;
	
	private static String mCurrentDclPath = null;

	/**
	 * When true, GetDlcFileFromServer returns right after starting the thread instead of joining
	 * it.
	 */
	private static boolean isNonBlock = false;
	
	public static String getDlcPath()
	{
		return mCurrentDclPath;
	}
	
	public static void setDlcPath(String _dlcPath)
	{
		mCurrentDclPath = _dlcPath;
	}
	
	public static String getAbsolueFilePath(Context _c)
	{
		String filepath = _c.getFilesDir().getAbsolutePath();
		// The trailing slash lets callers append a file name directly, as DlcThread and unZip do.
		return filepath + "/";
	}
	
	public static String getExternalStorageFilePath(Context _c)
	{
		File exdir = _c.getExternalFilesDir(null);
		
		if(exdir != null)
		{
			// Returns null when getExternalFilesDir reports no external storage.
			return exdir.toString() + "/";
		}
		else
		{
			return null;
		}
	}
	
	public static long getAvailableInternalMemorySize()
	{
		File dataDir = Environment.getDataDirectory();
		StatFs stat = new StatFs(dataDir.getPath());
		@SuppressWarnings("deprecation")
         long blockSize = stat.getBlockSize();
         @SuppressWarnings("deprecation")
         long availableBlocks = stat.getAvailableBlocks();
         // Multiplied as long values; 1,000 free blocks of 4096 bytes give 4,096,000.
         return availableBlocks * blockSize;
	}
	
	public static long getTotalInternalMemorySize()
	{
		File dataDir = Environment.getDataDirectory();
		StatFs stat = new StatFs(dataDir.getPath());
		@SuppressWarnings("deprecation")
         long blockSize = stat.getBlockSize();
         @SuppressWarnings("deprecation")
         long totalBlocks = stat.getBlockCount();
         return totalBlocks * blockSize;
	}
	
	public static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		
		if(state.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	public static long getAvailableExternalMemorySize() 
	{
	  long availableSpace= -1L;
	  
	  // -1 when storage is not mounted keeps that case apart from a mounted card with 0 bytes
	  // free.
	  if(isExternalStorageMounted() == true)
	  {
		  File exsdcardDir= Environment.getExternalStorageDirectory();
		  if(exsdcardDir != null) 
		  {
		      StatFs stat = new StatFs(exsdcardDir.getPath()); 
		      // Both factors are cast before multiplying so large cards do not overflow int.
		      availableSpace= (long) stat.getBlockSize() * 
		(long)stat.getAvailableBlocks();
		  }
	  }
	  
	  return availableSpace;
	}

	public static long getExternalMemorySize() 
	{
	  long Space= -1L;
	  
	  if(isExternalStorageMounted() == true)
	  {
		  File exsdcardDir= Environment.getExternalStorageDirectory();
		  if(exsdcardDir != null) 
		  {
		      StatFs stat = new StatFs(exsdcardDir.getPath()); 
		      Space= (long) stat.getBlockSize() * 
		(long)stat.getBlockCount();
		  }
	  }
	  
	  return Space;
	}
	
	/**
	 * Returns -1 when the path already exists, even as a file, and 1 otherwise whether or not
	 * mkdirs succeeds.
	 */
	public static int makeFolder(Context _c, String path) 
	{
        int nRnt = -1;
        
        GvUtils.log("makeFolder > path = " + path);
        
		GvUtils.log("makeFolder > path = " + path);
        File folder = new File(path);
        if(folder.exists()) return -1; // Folder exist;
        
        GvUtils.log("makeFolder2 > path = " + path);
		File dir = new File(path);
		dir.mkdirs();
		nRnt = 1; // Folder create;
        
        return nRnt;
	}

	/**
	 * Reads the archive at path + file, so path must end with a separator. Returns false with no
	 * cleanup when the archive is missing, and false after deleting the whole path folder when an
	 * entry fails or resolves outside it.
	 */
	public static boolean unZip(Context _c, String file, String path)
	{
		String locationPath = path;
		final int BUFF_SIZE = 128;
		int offSet = 0;
		
		ZipInputStream zipInputStream = null;
		
		{
			try 
			{
				GvUtils.log("| Unzip locationPath : " + locationPath);
				FileInputStream fis = new FileInputStream(locationPath + file);
				zipInputStream = new ZipInputStream(fis);
				
				for(ZipEntry zipEntry;(zipEntry = zipInputStream.getNextEntry()) != null;)
				{
					// Each '/' found in the entry name marks one parent to create; "a/b/c.png"
					// creates "a" then "a/b", and a name starting with '/' creates none because
					// index 0 ends the loop.
					int fileNameBeginPos = 0;
					
					// Create each parent directory of the entry
					for(int index; (index = zipEntry.getName().indexOf("/", fileNameBeginPos)) > 0;)
					{
						
						String subPath = zipEntry.getName().substring(0, index);
						String subDirPath = locationPath + subPath;
							GvUtils.log("| subDirPath : " + subDirPath);
						File subDirFile = resolveEntryFile(locationPath, subPath);
						
						if(!subDirFile.exists())
						{
							subDirFile.mkdir();
							
							// Made with mkdir, so it is a directory, and only inside a parent that
							// was just created.
							File dir = new File(subDirPath, ".nomedia");
							if(!dir.exists())
							{
								dir.mkdir();
							}
						}
						
						fileNameBeginPos = index + 1;
					}
					
					if(zipEntry.isDirectory())
						continue;
					
					// The target passes the same containment check, and an existing file of that
					// name is overwritten.
					FileOutputStream fileout = new FileOutputStream(resolveEntryFile(locationPath, zipEntry.getName()));
					byte [] fileBuf = new byte[BUFF_SIZE];
					// Copies in 128-byte chunks until read returns 0 or -1 at the entry's end.
					while((offSet = zipInputStream.read(fileBuf)) > 0)
					{
						fileout.write(fileBuf, 0, offSet);
					}
					
					zipInputStream.closeEntry();
					fileout.close();
				}
			} 
			catch (FileNotFoundException e) 
			{
				GvUtils.log("| Unzip FileNotFoundException : ");
				e.printStackTrace();
				return false;
			}
			catch (IOException e) 
			{
				// FileNotFoundException is caught first, so only other I/O failures reach this
				// deletion of the whole target folder.
				GvUtils.log("| Unzip IOException : ");
				e.printStackTrace();
				DeleteFolder(_c, path); //delete folder
				return false;
			}
			
			try
			{
				zipInputStream.close();
			}
			catch (IOException e)
			{
				GvUtils.log("| Unzip IOException close: ");
				e.printStackTrace();
				return false;
			}
		}
		
		// Reached only after every entry and the close succeeded, so the archive is removed just
		// on success.
		File zipfile = new File(path + file);
		if(zipfile.exists())
		{
			File dir = new File(path + file);
			DlcUtil.renameDeleteFile(dir);
			DlcUtil.renameDeleteFile(zipfile);
		}
		
		return true;
	}
	
	/**
	 * Compares canonical forms: with base "/data/dlc/", entry "../x" resolves to "/data/x", which
	 * neither equals "/data/dlc" nor starts with "/data/dlc/", so it throws. The separator in the
	 * prefix keeps "/data/dlcx" from passing as inside "/data/dlc".
	 */
	private static File resolveEntryFile(String base, String entryName) throws IOException
	{
		String basePath = new File(base).getCanonicalPath();
		File target = new File(base + entryName);
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
		{
			throw new IOException("Zip entry outside of target folder: " + entryName);
		}
		return target;
	}
	
	public static long getListModified(String _url)
	{
        HttpURLConnection conn = null;
        URL url = null;
        long modifyTime = 0;
        
		try 
		{
			url = new URL(_url);
			conn= (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
	        conn.setRequestProperty("Cache-Control", "no-cache");
			// Gives the Last-Modified header in milliseconds since the epoch, 0 when it is absent;
			// a failed connection also leaves 0.
			modifyTime = conn.getLastModified();
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if(conn != null)
			conn.disconnect();
		return modifyTime;
	}
	
	
	/** 
	 * @param _isNonBlock
	 * 
	 */
	public static void  enableNonBlock(boolean _isNonBlock)
	{
		isNonBlock = _isNonBlock;
	}
	/** 
	 * @param _c A Activity
	 * @param fileURL
	 * @param filePath
	 * @param fileName
	 * @param fileSize 
	 * @param showProgress
	 * @return int
	 * 
	 */
	public static int GetDlcFileFromServer(Context _c, String fileURL, String filePath, 
							String fileName, int fileSize, boolean showProgress)
	{
        // >0: downloaded bytes
        // -1: fail (paused)
        // -2: fail to file download
        // -3: fail to unzip

        ///////////////////////////////////////////////////////
        // @ Init Global Value
        ///////////////////////////////////////////////////////
        mFileDownRet = -1;
        
		// Returns -1 without starting a thread.
		if(GvActivity.mPause == true)
		{
			return mFileDownRet;
		}

		///////////////////////////////////////////////////////
		// @ Download Thread Start
		///////////////////////////////////////////////////////
		GvUtils.log("+-------------------------------");
		GvUtils.log("|\tFileDownThread create\t ");
		GvUtils.log("+-------------------------------");
		mThread = new DlcThread(_c, fileURL, filePath, fileName, fileSize, showProgress);
		mThread.start();	
		// In non-blocking mode the return is whatever mFileDownRet holds now, -1 unless the thread
		// has already finished.
		if(isNonBlock == false)
		{
			try
			{
				// If the join is interrupted, the current mFileDownRet is still returned.
				mThread.join();
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
		return mFileDownRet;
	}
	
	/** 
	 * @param _c A Activity
	 * @param fileURL
	 * @param filePath
	 * @param fileName
	 * @param fileSize
	 * @return int
	 * 
	 */
	public static int GetDlcFileFromServer(Context _c, String fileURL, String filePath, 
												String fileName, int fileSize)
	{
		return GetDlcFileFromServer(_c, fileURL, filePath, fileName, fileSize, true);
	}
	
	/** 
	 * @param _c A Activity
	 * @param szPath : Delete target!
	 * @return boolean
	 * 
	 */
	public static boolean DeleteFolder(Context _c, String szPath)
	{
		File targetFolder = new File(szPath);
		// A missing folder counts as deleted.
		if(!targetFolder.exists())
		{
			return true;
		}
			
		return DoDeleteFolder(targetFolder);
	}
	

	/**
	 * Depth-first: files and subfolders go first, then the folder itself; results for children are
	 * ignored, and only whether targetFolder is gone decides the return.
	 */
	private static boolean DoDeleteFolder(File targetFolder)
	{
		File[] childFile = targetFolder.listFiles();
		int size = childFile.length;
		if(size > 0)
		{
			for(int i = 0 ; i < size; i++)
			{
				if(childFile[i].isFile())
				{
					DlcUtil.renameDeleteFile(childFile[i]);
				}
				else
				{
					DoDeleteFolder(childFile[i]);
				}
			}
		}
		
		DlcUtil.renameDeleteFile(targetFolder);
		
		if(targetFolder.exists())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	public static boolean renameDeleteFile(File _file)
	{
		// "/d/a.zip" becomes "/d/a.zip12345" and is then deleted; if the rename fails the new name
		// does not exist, so delete returns false and the original stays.
		File newfile = new File(_file.getPath() + Long.toString(System.currentTimeMillis()));
		_file.renameTo(newfile);
		return newfile.delete();
	}
}
