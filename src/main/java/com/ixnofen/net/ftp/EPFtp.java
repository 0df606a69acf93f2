/*
 * Runs on its own thread to bring a local resource folder up to date. It logs in to an FTP server
 * only to list the folder for the device language, then compares each listed file with its local
 * copy by existence and length, and checks free space. After logging out, it fetches each missing
 * or changed file over HTTP from a CDN host, reports progress to the HistoryOfThreeKingdoms
 * instance, and posts one message to the handler given at construction.
 */
package com.ixnofen.net.ftp;

import GLRenderer.GLRenderer_2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixnofen.net.NetError;
import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.dynastywarlord.global.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class EPFtp extends Thread {
	static final public int AFTP_FILECHECK		= 0x00;
	static final public int AFTP_FILEDOWNLOAD	= 0x01;
	
	static final public int FILECHKRET_NOT		= 0x00;
	static final public int FILECHKRET_EXIST	= 0x01;
	static final public int FILECHKRET_ERR		= 0x02;	
	
	private String  FTP_SERVER_IP;
	private int     FTP_SERVER_PORT;
	private String  mId = null;
	private String  mPwd = null;
	private String  mDownPath = null;
	private FTPClient mClient = null;
	
	private int miKind;
	
	private Handler mAfterDown;
	
	/**
	 * Indexed by GLRenderer_2.GetDeviceLang(), which must return 0 to 4. mPathCdn lists the
	 * languages in the same order, so one index names the same language in both the FTP listing
	 * and the CDN URL.
	 */
	private String []mPath = {
		"./ko/",
		"./en/",
		"./ja/",
		"./rcn/",
		"./rtw/"
	};
	
	private String []mPathCdn = {
			"ko/",
			"en/",
			"ja/",
			"rcn/",
			"rtw/"
	};

	// 연결 완료 & 에러 핸들러, 저장위치
	public EPFtp(Handler afterdown,String path,int kind,String ip,int port,String strid,String strpwd) {
		FTP_SERVER_IP = ip;
		FTP_SERVER_PORT = port;
		mId = strid;
		mPwd = strpwd;
		
		mDownPath = path;
		mAfterDown = afterdown;
		miKind = kind;
		
		mClient = new FTPClient();
		mClient.setConnectTimeout(5000); // connect timeout 5 sec
	}
	
	//접속
	private boolean connect()
	{
		// Stays false unless the server's greeting is a positive completion and login succeeds.
		// Each failure path disconnects, leaving the client closed.
		boolean login = false;
        
		try {
			mClient.connect(FTP_SERVER_IP,FTP_SERVER_PORT);
			
			int reply = mClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) { 
				mClient.disconnect();
	            Log.d("TAG","정상적이지 않은 연결이다.");
	        }
			else {
				
				try {
					login = mClient.login(mId,mPwd);
					if(!login) disconnect();
				} catch (IOException e) {
					Log.d("TAG","로그인 실패 ",e);
					disconnect();
				} 
			}
			
		} catch (IOException e) {
            disconnect();
            Log.d("TAG",	"에러발생:  ", e);
		}
		
		return login;
	}
	
	/**
	 * The isConnected() guard lets this run repeatedly, as cancle() and the error paths do. An
	 * IOException while closing is only printed.
	 */
	private void disconnect() {
		if( mClient.isConnected() ) {
			try {
				mClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean logout() {
		boolean _logout = false;
		try {
			_logout = mClient.logout();
		} catch (IOException e) {
			disconnect();
		}
		
		return _logout;
	}

	@Override
    public void run() {
		// The message comes from mAfterDown's pool and is sent once: what 6 with an empty bundle
		// on success, or -1 with a "result" string.
		Message message = mAfterDown.obtainMessage();
		Bundle data = null;
		if(connect())
		{
			data = downloadFile(message);
		}else
		{
			message.what = -1;
			data = new Bundle();
			data.putString("result", "FTP Error" + " [anderr:" + NetError.EPFTP_CONNECTFAIL + "]");
		}

		message.setData(data);
		mAfterDown.sendMessage(message);
	}
	
	/**
	 * Logs out, then drops the connection. It is public so FtpProcess can stop the session, and
	 * downloadFile calls it both before the HTTP phase and at its end.
	 */
	public void cancle()
	{
		logout();
		disconnect();
	}
	
	/**
	 * Streams one file over HTTP into mDownPath/filename, overwriting any existing copy. It
	 * returns false on any exception, including a language index outside mPathCdn, and leaves
	 * whatever part of the file was already written.
	 */
	private boolean get( String filename,long size,String addStr)
	{

		BufferedInputStream in = null;
		FileOutputStream fos = null;
		int ret;
		boolean bRet = true;
		byte[] bts = new byte[32768];
		File downloadFile = new File(mDownPath, filename);
		String resName = "";

		try{

			// Server selection 2 uses the live CDN host and any other value uses the other host.
			if( GLRenderer_2.getSelectServer() == 2){
				resName = "http://cdn-live.example/Res/" + mPathCdn[GLRenderer_2.GetDeviceLang()] + filename;
			}else{
				resName = "http://cdn.example/Res/" + mPathCdn[GLRenderer_2.GetDeviceLang()] + filename;
			}

			Log.i("_ndk_", resName);

			URL url = new URL(resName);
			in = new BufferedInputStream(url.openStream());
			fos = new FileOutputStream(downloadFile);

			while((ret = in.read(bts)) > 0) {
				fos.write(bts, 0, ret);
			}
			fos.close();

		}catch (Exception e) {
			bRet = false;
		} finally {
			try {
				if(in != null) {
					in.close();
				}
				if(fos != null) {
					fos.close();
				}
			} catch(IOException e) {}
		}

		return bRet;
	}
	
	/**
	 * Needs a connected, logged-in client. It counts listed files that are absent locally or whose
	 * local length differs from the listed size, and sums their listed sizes. Example: a.dat (100
	 * bytes, missing) plus b.dat (50 bytes, local copy 40) gives cnt 2 and size 150.
	 */
	public Bundle downloadFileCnt() throws IOException
	{
		int cnt = 0;
		long totalsize = 0;
		
			FTPFile []files = mClient.listFiles(mPath[GLRenderer_2.GetDeviceLang()]);
			File localfile = null;
			String resName;
			
			for( int i = 0;i<files.length;i++ )
			{
				// Built by plain concatenation, so mDownPath must end with a separator to name the
				// same file that get() writes through new File(mDownPath, name).
				resName = mDownPath + files[i].getName();
				localfile = new File(resName);
				
				if( localfile.exists() == false ||
					localfile.length() != files[i].getSize()	){
					cnt++;
					totalsize += files[i].getSize();
				}
			}
		
		
		Bundle bundle = new Bundle();
		bundle.putInt("cnt", cnt);
		bundle.putLong("size", totalsize);
		return bundle;
	}
	
	public Bundle downloadFile(Message message)
	{
		Bundle bundle = new Bundle();
		String strErr = null;
		final int netBufferSize = 16384;
		boolean isRet = true;
		mClient.setBufferSize(netBufferSize);
		mClient.setControlEncoding("UTF-8");
		
		try {
			mClient.setFileType(FTP.BINARY_FILE_TYPE);
		} catch (Exception e) {}
		
		File directory = new File(mDownPath);
		if (!directory.isDirectory()) 
		    directory.mkdirs();
		
		try {
			FTPFile []files = mClient.listFiles(mPath[GLRenderer_2.GetDeviceLang()]);
			File localfile = null;
			String resName;
			
			Bundle countInfo = downloadFileCnt();
 
			int percent=0;
			int totalcnt = countInfo.getInt("cnt");
			HistoryOfThreeKingdoms.getInstance().setProgressMax(totalcnt);
			int curcnt = 0;
			long totalsize = countInfo.getLong("size");


			// Fails when available space is less than or equal to the bytes needed, so 100
			// available against 100 needed is rejected with code 8.
			if( HistoryOfThreeKingdoms.mlAvailSize <= totalsize )
			{
				strErr = HistoryOfThreeKingdoms.getInstance().getString(R.string.network_sizeerr) + "[anderr:" + NetError.EPFTP_LACKFILESIZE+ "]";
				isRet = false;
			}
			
			// The file list is already fetched; downloads go over HTTP
			cancle();
			
			if( isRet == true )
			{
				for( int i = 0;i<files.length;i++ )
				{
					resName = mDownPath + files[i].getName();
					localfile = new File(resName);
					
					if( localfile.exists() == false ||
						localfile.length() != files[i].getSize()	){
	
						// Files are re-tested against the first listing. The first HTTP failure
						// stops the loop, and its error text carries no anderr code.
						if( get(files[i].getName(),files[i].getSize(),"( " + (curcnt+1) +  " / " + totalcnt + " )" ) == false )
						{
							strErr = HistoryOfThreeKingdoms.getInstance().getString(R.string.network_dnloaderr);
							isRet = false;
							break;
						}
						
						curcnt++;
						// Integer percentage of counted files done, e.g. 3 of 8 gives 37.
						percent = curcnt * 100 /totalcnt;
						HistoryOfThreeKingdoms.getInstance().refreshProgress(percent);
						
	
					}
				}
				
				HistoryOfThreeKingdoms.getInstance().refreshProgress(percent);
			}
			
		} catch (IOException e) {
			// Covers both FTP listings and reports code 6.
			strErr = HistoryOfThreeKingdoms.getInstance().getString(R.string.network_dnloaderr) + "[anderr:" + NetError.EPFTP_IOEXCEPTION+ "]";
			isRet = false;
		}
		
		cancle();
		
		if( isRet == true )
		{
			message.what = 6;
		}
		else
		{
			message.what = -1;
			bundle.putString("result", strErr);
		}
		
		return bundle;
		
	}
}
