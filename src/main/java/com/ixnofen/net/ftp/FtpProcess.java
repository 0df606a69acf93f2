/*
 * Starts a new EPFtp thread on each start() call, keeps only the latest one, and forwards cancle()
 * to it. process() has no effect.
 */
package com.ixnofen.net.ftp;

import android.os.Handler;
import android.os.Message;

public class FtpProcess {
	private String mBasePath;
	private int miCmd;
	private EPFtp mFtp;
	private Handler mHandler = null;
	
	public FtpProcess() {
		mFtp = null;
	}

	//프로세스 시작
	public void start(int iCmd,int kind,Handler afterdown,String basename,String ip,int port,String strid,String strpwd) {
		mBasePath = basename;
		miCmd = iCmd;
		mHandler = afterdown;
		mFtp = new EPFtp(mHandler,mBasePath,kind,ip,port,strid,strpwd);
		mFtp.start();
	}
	public void process( Message msg)
	{

	}
	
	public void cancle()
	{
		if(mFtp != null)
			mFtp.cancle();
	}
}
