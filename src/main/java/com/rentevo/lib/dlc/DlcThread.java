/*
 * Downloads one URL into a local file on its own thread and reports each stage through
 * GvMessageManager message codes. When the name matches the zip pattern, it then unpacks the file
 * in place. run first makes a probing connection for the content length, creates the target
 * folder, streams the body in 2 KB chunks, closes everything and may unzip. It ends by storing a
 * result in the static DlcUtil.mFileDownRet for whoever started or joined the thread. pauseWork
 * and resumeWork share the request field with run under this object's monitor, and a pause seen
 * mid-stream abandons the download.
 */
package com.rentevo.lib.dlc;

import android.content.Context;
import android.util.Log;

import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.utils.GvUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DlcThread extends Thread 
{
    private static final int NORMAL = 0;
    private static final int PAUSE = 1;
    private static final int RESUME = 2;
    /**
     * Written by pauseWork and resumeWork from other threads and read by run, always under this
     * object's monitor; only pauseWork sets PAUSE.
     */
    private int request = NORMAL;	
	
	private int mFileSize;
	private String mFileUrl;
	private String mFilePath;
	private String mFileName;
	private Context mContext;
	/**
	 * Gates only the first message run sends; every later progress, end, unzip and failure message
	 * is sent regardless.
	 */
	private boolean isShowProgress = true;
	
	public DlcThread(Context _c, String fileUrl, String filePath, String fileName
											, int fileSize) 
	{
		mFileUrl = fileUrl;
		mFilePath = filePath;
		mFileName = fileName;
		mFileSize = fileSize;
		
		mContext = _c;
		isShowProgress = true;
	}
	
	public DlcThread(Context _c, String fileUrl, String filePath, String fileName
			, int fileSize, boolean _isShowProgress) 
	{
		mFileUrl = fileUrl;
		mFilePath = filePath;
		mFileName = fileName;
		mFileSize = fileSize;
		
		mContext = _c;
		isShowProgress = _isShowProgress;
	}
	

	@Override
	public void run() 
	{
	        int lenghtOfFile;
	        HttpURLConnection conn = null;

	        // @ Send Download Start Message
			if(isShowProgress == true)
				GvMessageManager.shared().sendMessage(30, mFileName, 0,0 );
					
	        // @ Pre-Connection
			// Get urlConnection for checking Download.
			
			try 
			{
		        URL url = new URL(mFileUrl);
		        conn= (HttpURLConnection) url.openConnection();
		        conn.setConnectTimeout(20000);			        
		        conn.setReadTimeout(20000);
		        conn.setDefaultUseCaches(false);
		        conn.setUseCaches(false);
		        conn.setRequestProperty("Cache-Control", "no-cache");
				// getContentLength makes the request itself and yields -1 when the server sends no
				// length; a failure here only sends the failure code, and run still goes on to the
				// real download below.
				mFileSize = conn.getContentLength();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				GvMessageManager.shared().sendMessage(33, mFileName, 0,0);
			}
			finally
			{
				if(conn != null)
				{
					conn.disconnect();
					conn = null;
				}
			}
			
			
            boolean bZipFile = false;
            // Decided once, before downloading; unpacking also needs a positive byte count later.
            if (mFileName.matches(".*.zip"))
                    bZipFile = true;
            
            // The result, -1 when the folder already exists and 1 otherwise, is only logged, so a
            // folder that cannot be made shows up as a FileOutputStream failure in the catch
            // below.
            int nRtMakeFolder =  DlcUtil.makeFolder(mContext, mFilePath);
            GvUtils.log("GvUtils.makeFolder result x:" + nRtMakeFolder);
            
            conn = null;
            OutputStream out = null;
            InputStream in = null;
            // Number of bytes downloaded, or a negative error code
            int nRtDownLoad = 0; 
			try 
			{
				URL url = new URL(mFileUrl);
				
				// Plain concatenation, so mFilePath must end with a separator, as the paths from
				// DlcUtil do.
				out = new BufferedOutputStream(new FileOutputStream(mFilePath + mFileName));		
						conn= (HttpURLConnection) url.openConnection();
				        conn.setConnectTimeout(20000);			        
				        conn.setReadTimeout(20000);
				        conn.setDefaultUseCaches(false);
				        conn.setUseCaches(false);
				        conn.setRequestProperty("Cache-Control", "no-cache");
				        
				in = conn.getInputStream();
				lenghtOfFile = conn.getContentLength();
				int count = 0, total = 0;
				byte[] data = new byte[1024 * 2];
				
				GvMessageManager.shared().sendMessage(31, null, lenghtOfFile,0);
				
				// Each pass writes up to 2048 bytes and publishes the running total; a 5000-byte
				// body arrives as 2048 + 2048 + 904, leaving total and nRtDownLoad at 5000.
				while ((count = in.read(data)) != -1) 
				{
					waitIfPauseRequest();
					
					out.write(data, 0, count);
					total += count;
					nRtDownLoad = total;
					// @ Publish Progress
					GvMessageManager.shared().sendMessage(34, null,
																total,0 );
					Thread.sleep(1);
				}
				
				// The length check only logs; a short body, or one with unknown length (-1), still
				// counts as success with its byte total.
				if(lenghtOfFile != total)
				{
					GvUtils.log("DlcThread.java > lenghtOfFile != numWritten");
					GvUtils.log(">>>>> lenghtOfFile = " + String.valueOf(lenghtOfFile));
					GvUtils.log(">>>>> numWritten = " + String.valueOf(total));
				}
				else
				{
					GvUtils.log("DlcThread.java > lenghtOfFile == numWritten");
					GvUtils.log(">>>>> lenghtOfFile = " + String.valueOf(lenghtOfFile));
					GvUtils.log(">>>>> numWritten = " + String.valueOf(total));
				}

			} 
			catch (InterruptedException e) 
			{
				// Reached on a pause or an interrupt of sleep: the partial file is removed and the
				// result becomes ERROR_DOWNLOAD_FAIL, which the pause check at the end then
				// replaces with ERROR_FAIL.
				e.printStackTrace();

				File file = new File(mFilePath + mFileName);
				if(file.exists()){
					DlcUtil.renameDeleteFile(file);
				}
				
				nRtDownLoad = DlcUtil.ERROR_DOWNLOAD_FAIL;
				GvMessageManager.shared().sendMessage(33, mFileName, 0,0 );
			}
			catch (Exception e) 
			{
				// Any other failure, such as a connection error, an HTTP error status raised by
				// getInputStream or a file that cannot be opened, cleans up the same way.
				e.printStackTrace();
				File file = new File(mFilePath + mFileName);
				if(file.exists()){
					DlcUtil.renameDeleteFile(file);
				}

				nRtDownLoad = DlcUtil.ERROR_DOWNLOAD_FAIL;
				GvMessageManager.shared().sendMessage(33, mFileName, 0,0 );
			} 
			finally
			{
				try
				{
					if(in != null)
					{
				        in.close();
				        in = null;
					}
			        if(out != null)
			        {
						// Closing the buffered output flushes its last bytes before the file is
						// unzipped below.
						out.close();
						out = null;
			        }
			        if(conn != null)
			        {
			        	conn.disconnect();
						conn = null;				        	
			        }
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			
			// @ Send Progress End Message
			GvMessageManager.shared().sendMessage(32, mFileName, 0,0);
			
			if(bZipFile)
			{
				// A zero-byte download leaves nRtDownLoad at 0, so nothing is unzipped and the
				// caller gets 0.
				if(nRtDownLoad > 0)
				{
					// @ Unzip Start
					GvMessageManager.shared().sendMessage(35, mFileName, 0,0);
					// On failure the result becomes ERROR_UNZIP_FAIL, but the end-of-unzip message
					// is still sent.
					if(!DlcUtil.unZip(mContext, mFileName, mFilePath))
					{
						nRtDownLoad = DlcUtil.ERROR_UNZIP_FAIL;
						GvMessageManager.shared().sendMessage(33, mFileName, 0,0);
					}
					GvMessageManager.shared().sendMessage(36, mFileName, 0,0);
				}
			}
			
			try 
			{
				// A pause still pending here overrides any earlier result with ERROR_FAIL, so a
				// paused run reports -1; a resume that came first sets RESUME and leaves the
				// result alone.
				if(GetPauseRequest() == true)
				{
					nRtDownLoad = DlcUtil.ERROR_FAIL;
					GvMessageManager.shared().sendMessage(33, mFileName, 0,0);
				}
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			DlcUtil.mFileDownRet = nRtDownLoad;
	}
	
    
    /**
     * Aborts instead of blocking: a pending pause becomes an InterruptedException that run's first
     * catch handles.
     */
    private void waitIfPauseRequest() throws InterruptedException 
    {
        synchronized (this) 
        {
            if (request == PAUSE) 
            {
                throw new InterruptedException();
            }
        }
    }
    
    private boolean GetPauseRequest() throws InterruptedException 
    {
        synchronized (this) 
        {
            if (request == PAUSE) 
            {
                return true;
            }
            else
            {
            	return false;
            }
        }
    }
    
    /**
     * Takes effect at the next chunk of run's read loop; a read already blocked waits out its own
     * timeout first.
     */
    public synchronized void pauseWork() 
    {
        Log.d("#Native#", "FileDownThread.java > pauseWork()");
        request = PAUSE;
        this.notify();
    }
    
    /**
     * Acts only while a pause is pending; arriving before the loop's next check, it lets the
     * download carry on.
     */
    public synchronized void resumeWork() 
    {
    	Log.d("#Native#", "FileDownThread.java > resumeWork()");
    	if(request == PAUSE)
    	{
    		Log.d("#Native#", "FileDownThread.java > resumeWork() > RESUME");
            request = RESUME;
            this.notify();
    	}
    }
}
