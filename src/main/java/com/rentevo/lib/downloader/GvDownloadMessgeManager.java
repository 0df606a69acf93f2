/*
 * Keeps one Android Handler and turns numeric download events into Message objects posted to it.
 * Progress, complete, stop and size-mismatch events carry _arg1 as arg1, while fail and
 * file-not-found events carry nothing. The instance is a lazily created singleton, and release
 * drops it.
 */
package com.rentevo.lib.downloader;

import android.os.Handler;
import android.os.Message;

public class GvDownloadMessgeManager {

	private Handler mCurrentMessageHandler;
	
	//Download progress
	public static final int MSG_DOWNLOAD_PROGRESS		 	= 0x01;
	
	//Download complete
	public static final int MSG_DOWNLOAD_COMPLETE			 	= 0x02;
	
	//Download fail
	public static final int MSG_DOWNLOAD_FAIL				 	= 0x03;
	
	//Network_not_available
	public static final int MSG_NETWORK_NOT_AVAILABLE			 	= 0x04;

	public static final int MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE	= 0x05;
	
	public static final int MSG_NEED_MORE_INTERNAL_STORAGE_SPACE	= 0x06;
	
	//Download all stop message
	public static final int MSG_DOWNLOAD_STOP						 	= 0x07;
	
	//File not found
	public static final int MSG_FILE_NOT_FOUND					 	= 0x08;
	
	//File NO wifi
	public static final int MSG_NO_WIFI								= 0x00;
	
	//file size mismatch
	public static final int MSG_FILESIZE_MISMATCH					= 0x63;
	
	
	
	
	
	
	public static final int MSG_DLC_DOWNLOAD_START			= 0x32;
	public static final int MSG_DLC_MSG_DOWNLOAD_SHOW		= 0x33;
	public static final int MSG_DLC_DOWNLOAD_SUCCEEDED		= 0x34;
	public static final int MSG_DLC_MSG_DOWNLOAD_FAILED		= 0x35;
	public static final int MSG_DLC_MSG_REPORT_PROGRESS		= 0x36;
	public static final int MSG_DLC_MSG_REPORT_UNZIPING		= 0x37;
	
	private static GvDownloadMessgeManager _instance = null;

	public static GvDownloadMessgeManager shared() {
		if(_instance == null){
			_instance = new GvDownloadMessgeManager();
		}
		return _instance;
	}
	
	
	
	
	/**
	 * Replaces any earlier handler, so only the most recently set one receives messages.
	 */
	public void setMessageHandler(Handler _handler){
		if(mCurrentMessageHandler != null)
			mCurrentMessageHandler = null;
		this.mCurrentMessageHandler = _handler;
	}
	
	
	
	/**
	 * Every message is dropped when no handler is set, as is any id not listed, such as
	 * MSG_NO_WIFI or the DLC ids; _obj and _arg2 are never placed in the message.
	 */
	public void sendMessage(int _messageId,Object _obj,int _arg1,int _arg2){
		if(mCurrentMessageHandler != null){
			Message msg;
			switch(_messageId){
				case MSG_DOWNLOAD_PROGRESS:
				case MSG_DOWNLOAD_COMPLETE:
				case MSG_DOWNLOAD_STOP:
				case MSG_FILESIZE_MISMATCH:
					msg = Message.obtain(mCurrentMessageHandler, _messageId,_arg1,0);
					mCurrentMessageHandler.sendMessage(msg);
					break;
				case MSG_DOWNLOAD_FAIL:
				case MSG_FILE_NOT_FOUND:
					msg = Message.obtain(mCurrentMessageHandler, _messageId);
					mCurrentMessageHandler.sendMessage(msg);
					break;
			}
		}
	}
	
	
	/**
	 * The next shared() builds a fresh instance with no handler, while holders of this one still
	 * reach its handler.
	 */
	public void release(){
		_instance = null;
	}
}
