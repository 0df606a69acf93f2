/*
 * Runs a startup check for a game activity and shows a blocking dialog when the check fails. On a
 * worker thread it can require a SIM serial, refreshes a blocklist of package names from remote
 * XML when a remote marker string differs from the stored one, then compares that list with
 * running processes and tasks. The outcome goes into the state field, which onPostExecute reads on
 * the UI thread to choose a non-cancelable dialog that finishes the activity, or a retry dialog.
 * The list, its check value and the marker are kept in the "checkerData" preferences under
 * "taskData", "task" and "xmlDataModifed".
 */
package com.rentevo.lib.security;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Only params[0] is read. Both returns in doInBackground give "Data", which onPostExecute passes
 * to super and does not otherwise use.
 */
public class GvTorchwood extends AsyncTask<String, String, String>
{

	private static final int DATE = 20130906;
	/**
	 * The XML tag names both parsers look for: the text inside each "item" becomes one blocklist
	 * entry, and the text inside "jhs" becomes the check value stored under "task".
	 */
	private static final String TORCH = "jhs";
	private static final String ITEM = "item";
	
	private static final int NONE = 0;
	private static final int NET_UNAVAILABE = 2;
	
	
	/**
	 * Written on the worker thread and read in onPostExecute, and a later write replaces an
	 * earlier one. For example, NET_PASS from the network step can become NOT_FOUND_FILE or
	 * CHECKED in checkTasks. Only NET_UNAVAILABE, NOT_FOUND_FILE, NO_SIM and CHECKED produce a
	 * dialog. NONE and NET_PASS show nothing and let the activity carry on.
	 */
	private int state;
	
	// state value
	private static final int NO_SIM = 1;
	private static final int NOT_FOUND_FILE = 3;
	private static final int CHECKED = 4;
	private static final int NET_PASS= 5;
	
	// dialog
	private static final byte txt_label_net = 0;
	/**
	 * Values 0 to 9 are positions in every language array below, so each array must keep ten
	 * entries in the same order. A new message has to be added at the same index in all five
	 * arrays.
	 */
	private static final byte txt_info_net = 1;
	private static final byte txt_label_error = 2;
	private static final byte txt_info_error = 3;
	private static final byte txt_label = 4;
	private static final byte txt_info = 5;
	private static final byte txt_confirm = 6;
	private static final byte txt_retry = 7;
	private static final byte txt_sim_error_label = 8;
	private static final byte txt_sim_error = 9;
	
	/**
	 * Set only by the Context constructor. Every dialog casts it to Activity, so it must be an
	 * Activity.
	 */
	private Context mContext;
	
	/**
	 * Set by isTimeChanaged to the slot that answered. downloadData starts its loop at this slot
	 * instead of slot 0.
	 */
	private int lastIndex;
	/**
	 * Set by the Retry click, which runs before the dialog's dismiss listener fires. This lets
	 * that listener tell a retry apart from a close.
	 */
	private boolean isRetried;
	/**
	 * Blocklist entries from the decoded "taskData" string. It stays null when nothing valid was
	 * loaded, and checkTasks treats null as "no list".
	 */
	private String[] dataList;
	
	// Korean
	private static final String[] kt_message = {
			"Network Not Available",
			"네트워크 접속이 원활하지 못하여 실행 정보를 찾지 못하였습니다.\n접속 가능한 Wi-Fi를 찾아서 연결하시거나 3G/4G로 연결하시고 다시 실행해주세요.",
			"Network Error",
			"실행 정보를 찾지 못하였습니다.\n접속 가능한 Wi-Fi를 찾아서 연결하시거나 3G/4G로 연결하시고 다시 실행해주세요.",
			"경고 : 법적 책임 안내",
			"데이터변경 프로그램 실행은 민형사상 책임이 부과될 수 있으니 삭제 후 게임을 이용하세요.",
			"종료",
			"재시도",
			"안내",
			"게임정보를 정상적으로 호출하지 못하였습니다.\n종료 후 다시 실행 하세요.\n*정상적인 게임실행을 위한 확인사항\n" +
			"  1.[비행모드]설정이 되어 있는 경우는 해당 모드를 해제\n" +
			"  2.[해외로밍]상태에서는 게임을 구동할 수 없습니다.\n" +
			" 어플 재실행 후에도 현재 페이지의 오류가 해결되지 않을 경우 게임빌 홈페이지 고객센터 문의하기를 이용해 주시기 바랍니다."
	};
	// English
	private static final String[] en_message = {
			"Network Not Available",
			"Cannot run the program due to bad network connection.\nPlease find and use available Wi-Fi or 3G/4G connection and try again.",
			"Network Error",
			"Cannot run the program.\nPlease find and use available Wi-Fi or 3G/4G connection and try again.",
			"Warning: Unlawful activity",
			"Modifying program information will result in legal prosecution. Please delete the program and try again.",
			"End",
			"Retry",
			"Notice",
			"Game did not load properly.\nPlease terminate the application and load again.\n*Please check the following:\n" +
			"  1. Turned OFF [Airplane Mode]\n" +
			"  2. The game will not load in [Roaming] status.\n" +
			" Please contact RENTEVO customer contact center if none of the above resolves the problem."
	};
	
	// Japanese
	private static final String []ja_message =  {
			"ネットワークが使用できません。",
			"ネットワーク状況がよくないため実行情報を検索出来ませんでした。\n接続可能なWi-Fiを探して接続するか,または3G/4Gに接続してから再度実行してください。",
			"ネットワークエラー",
			"実行情報を検索できませんでした。\n接続可能なWi-Fiを探して接続するか,または3G/4Gに接続してから再度実行してください。",
			"注意",
			"データ及びプログラムの改竄は処罰の対象になる可能性があります。削除後ゲームをご利用ください。",
			"終了",
			"リトライ",
			"エラー",
			"ゲーム情報が読み込めませんでした。\n終了後再度実行してください。\n*確認事項\n1.USIMカードが正常に挿入されているか\n2.[機内モード]が設定されていないか\n3.[海外ローミング]利用状態ではないか\nアプリ再実行後も解決されない場合、ゲームヴィルのユーザー問い合わせをご利用ください。"
	};
	
	
	// Chinese(simplified)
	private static final String []rCN_message =  {
			"无法连接网络",
			"网络不稳定找不到实行信息。\n请先连接到可用的WIFI或3G/4G网络后，重新运行。",
			"网络错误",
			"找不到实行信息。\n请先连接到可用的WIFI或3G/4G网络后，重新运行。",
			"警告：法律责任",
			"运行修改程序将收到法律起诉。请删除恶意程序后再运行游戏。",
			"结束",
			"重试",
			"通知",
			"游戏未加载成功。\n请结束应用程序重新加载。 \n*请检查一下内容\n" +
			" 1. 是否正确插入USIM卡\n" +
			" 2. 关闭飞行模式\n" +
			" 3. 本游戏无法在漫游状态下使用\n" +
			"如果检查之后还是无法解决问题，请联系GAMEVIL客服中心。"
	};
	
	// Chinese(traditional)
	private static final String []rTW_message =  {
			"無法連接網絡",
			"網絡不穩定找不到實行信息。\n請先連接到可用的WIFI或3G/4G網路後，再次啟動。",
			"網絡錯誤",
			"找不到實行信息。\n請先連接到可用的WIFI或3G/4G網路後，再次啟動。",
			"警告：法律責任",
			"運行修改程序將收到法律起訴。請刪除惡意程序後再運行遊戲。",
			"結束",
			"重試",
			"通知",
			"遊戲未加載成功。\n請結束應用程序重新加載。\n*請檢查一下內容\n" +
			" 1. 是否正確插入USIM卡\n" +
			" 2. 關閉飛行模式\n" +
			" 3. 本遊戲無法在漫遊狀態下使用\n" +
			" 如果檢查之後還是無法解決問題，請聯系GAMEVIL客服中心。"
	};
	
	/**
	 * The language code is compared with Locale constants in their toString form, for example
	 * Locale.KOREA gives "ko_KR". Any other code, including other regions of the same language,
	 * falls back to English. The index must be between 0 and 9.
	 */
	private String getString(final byte index)
	{
		if ( GvUtils.getLanguageCode().equals(Locale.KOREA.toString()) )
		{
			return kt_message[index];
		}
		else  if(GvUtils.getLanguageCode().equals(Locale.JAPAN.toString())) 
		{
			return ja_message[index];
		}
		else  if(GvUtils.getLanguageCode().equals(Locale.PRC.toString())) 
		{
			return rCN_message[index];
		}
		else  if(GvUtils.getLanguageCode().equals(Locale.TAIWAN.toString())) 
		{
			return rTW_message[index];
		}
		
		return en_message[index];
	}
	
	/**
	 * Runs off the UI thread, so it only sets state; all UI is left to onPostExecute. At least one
	 * parameter is required because params[0] is read unconditionally.
	 */
	@Override
	protected String doInBackground(String... params) 
	{
		// Check SIM
		if(GvProfileData.isNeedToCheckSIM() == true)
		{
			// A serial of "0" counts as no SIM. The method returns at once and skips the network,
			// download and process checks.
			if(GvUtils.getSimSerialNumber(mContext).equals("0"))
			{
				state = NO_SIM;
				return "Data";
			}
		}

		// Net Check
		if(GvUtils.isNetAvailable(mContext) < 0) { state = NET_PASS; }
		
		// The retry path passes "froyo", so a retried run starts from NET_PASS whatever the
		// network result. Later steps can still overwrite this value.
		if(params[0].equals("froyo")) { state = NET_PASS; }
		
		// Skip the download when called with "jellybeen"
		if(!params[0].equals("jellybeen"))
		{
			// With "jellybeen" only the saved list is checked. Otherwise a download happens when
			// the marker has changed, has no saved value, or could not be read.
			if(isTimeChanaged()) { downloadData(); }
		}
		
		// Check process, apk
		checkTasks();
		
		return "Data";
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		
		// Cleared on the UI thread whatever the state, before any dialog is built.
		GvActivity.pend = false;
		
		// Show Dialog
		if(state == NET_UNAVAILABE)
		{
			// Could not find net
			Dialog alert = new AlertDialog.Builder(mContext)
								.setTitle(getString(txt_label_net))
								.setMessage(getString(txt_info_net))
								.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										((Activity)mContext).finish();
									}
								})
								.create();
			// With back-key cancel off, the dialog closes only through its button or a dismiss.
			// The button handler and the dismiss listener both finish the activity.
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					((Activity)mContext).finish();
				}
			});
			
			alert.show();
		}
		else if(state == NOT_FOUND_FILE)
		{
			// Reset here so that only a Retry click during this dialog stops the dismiss listener
			// from finishing the activity.
			isRetried = false;
			
			// url not found, jhs
			Dialog alert = new AlertDialog.Builder(mContext)
								.setTitle(getString(txt_label_error))
								.setMessage(getString(txt_info_error))
								.setPositiveButton(getString(txt_retry), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										isRetried = true;
										// A new task is created because an AsyncTask instance can
										// be executed only once. The retry still runs the SIM
										// check, the marker check and the process scan.
										GvTorchwood th = new GvTorchwood(mContext);
										th.execute("froyo");
									}
								})
								.setNegativeButton(getString(txt_confirm), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										((Activity)mContext).finish();
									}
								}).create();
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					// Finish Activity
					if(isRetried == false) { ((Activity)mContext).finish(); }
				}
			});
			
			alert.show();
		}
		else if(state == NO_SIM)
		{
			Dialog alert = new AlertDialog.Builder(mContext)
								.setTitle(getString(txt_sim_error_label))
								.setMessage(getString(txt_sim_error))
								.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										((Activity)mContext).finish();
									}
								})
								.create();
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					// Finish Activity
					((Activity)mContext).finish();
				}
			});
			alert.show();
		}
		else if(state == CHECKED)
		{
			// Shown when a running process or top task matches a blocklist entry.
			Dialog alert = new AlertDialog.Builder(mContext)
								.setTitle(getString(txt_label))
								.setMessage(getString(txt_info))
								.setPositiveButton(getString(txt_confirm), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										((Activity)mContext).finish();
									}
								}).create();
			alert.setCancelable(false);
			alert.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					// Finish Activity
					((Activity)mContext).finish();
				}
			});
			alert.show();
		}
	}
	
	/**
	 * Clears each entry and then the reference, so dataList is null afterwards and checkTasks
	 * treats it as "no list".
	 */
	private void releaseDataList()
	{
		if(dataList != null)
		{

			int dataLength = dataList.length;
			for(int i = 0; i < dataLength; i++)
			{
				dataList[i] = null;
			}
		}
		
		dataList = null;
	}
	
	public void releaseAll()
	{
		releaseDataList();
	}
	
	// Getting tasks list
	public void loadSavedData()
	{
		// Both saved values are needed. The list is valid only if the decoded "task" value equals
		// the value calcMD5 computes from the decoded list string.
		SharedPreferences checkerData = GvDataManager.shared().getSharedPreference(mContext, "checkerData");
		
		String encodedTask = checkerData.getString("taskData", null);
		String encodedTorch = checkerData.getString("task", null);
		
		// If either key is missing, the marker is cleared so the next run downloads again, and the
		// state becomes NOT_FOUND_FILE.
		if( encodedTask != null && encodedTorch != null )
		{
			// Decoder
			String decodedTask = null;
			String decodedTorch = null;
			String decodedTorchCmp = null;
			
			try
			{
				decodedTask = new String(Base64Nexus2.decode(encodedTask));
				decodedTorch = new String(Base64Nexus2.decode(encodedTorch));

				// MD5
				decodedTorchCmp = Base64Nexus2.calcMD5(decodedTask);
			}
			catch(Exception e)
			{
				// A decode failure is treated like a mismatch. Execution then reaches the check
				// below, where decodedTorch is null or unequal, so the same reset runs again.
				resetSaveTime();
				state = CHECKED;
			}
			
			// MD5 Check
			if(decodedTorch == null || !decodedTorch.equals(decodedTorchCmp))
			{
				resetSaveTime();
				state = CHECKED;
			}
			else
			{
				releaseDataList();
				
				// Splits on the same ";" that the parsers use to join items, so "a;b" becomes two
				// entries. An empty list string gives one empty entry, which no package name
				// equals.
				dataList = decodedTask.split(";");
				
				if(dataList != null)
				{
					int dataLength = dataList.length;
					for(int i = 0; i < dataLength; i++)
					{
						
					}
				}
			}
		}
		else
		{
			resetSaveTime();
			state = NOT_FOUND_FILE;
		}
	}
	
	/**
	 * loadSavedData runs first and sets dataList. Process package names are scanned before running
	 * tasks, and the first exact string match sets CHECKED and returns at once.
	 */
	public void checkTasks()
	{
		loadSavedData();
		
		if(dataList != null)
		{
			// Get package name
			ActivityManager actManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	        List<RunningAppProcessInfo> processes = actManager.getRunningAppProcesses();
	        
	        for (RunningAppProcessInfo process : processes) 
	        {
	        	// One process can carry several packages, and every one of them is compared with
	        	// every list entry.
	        	int pkgListLength = process.pkgList.length;
	        	
	            for(int i = 0; i < pkgListLength; i++)
	            {
	               String pkgName = process.pkgList[i];
	               
	               if(pkgName != null)
	               {
	            	   int dataLength = dataList.length;
	            	   for(int j = 0; j < dataLength; j++)
		               {
	            		   if(pkgName.equals(dataList[j]))
	            		   {
	            			   state = CHECKED;
	            			   return;
	            		   }
		               }
	               }
	            }
	        }
	        
	        // Get Tasks
	        List<ActivityManager.RunningTaskInfo> info = actManager.getRunningTasks(20);  
	        // Covers up to 20 running tasks and compares the package of each task's top activity
	        // with the list.
	        for(ActivityManager.RunningTaskInfo runningTaskInfo : info) 
	        {  
	            String taskName = runningTaskInfo.topActivity.getPackageName();
	            
	            if(dataList != null)
	            {
	            	int dataLength = dataList.length;
	            	for(int i = 0; i < dataLength; i++)
	            	{
	            		if(taskName.equals(dataList[i]))
	            		{
	            			state = CHECKED;
	            			return;
	            		}
	            	}
	            }
	        }  
		}
		else
		{
			// Reached when loadSavedData left dataList null. This also replaces a CHECKED that
			// loadSavedData set for unreadable data, because a new instance starts with a null
			// list.
			state = NOT_FOUND_FILE;
		}
		
	}
	
	/**
	 * Reads up to 64 bytes from the URL and uses them as a marker. It stores the marker and
	 * returns true when no marker was saved or the new one differs. It returns false when they
	 * match or when opening or reading fails.
	 */
	public boolean isXmlModified(final String url)
	{
		String xmlSaveTime;
		URL textUrl = null;
		String data = null;
		InputStream isText = null;
		
		SharedPreferences checkerData = GvDataManager.shared().getSharedPreference(mContext, "checkerData");
		
		try 
		{
			textUrl = new URL(url);
			isText = textUrl.openStream();
			byte bText[] = new byte[64];
			GvUtils.readUpTo(isText, bText, bText.length);
			
			data = new String(bText);
			
			// SharedPreferences
			if( data != null )
			{
				// Bytes that were not read stay zero. trim() removes characters up to U+0020,
				// including those zero chars, so a short marker compares cleanly.
				xmlSaveTime = data.trim();
				String savedTime = checkerData.getString("xmlDataModifed", null);
				
				if(savedTime == null)
				{
					Editor prefEditor = checkerData.edit();
					prefEditor.putString("xmlDataModifed", xmlSaveTime);
					prefEditor.commit();
					
					return true;
				}
				else 
				{
					if(!xmlSaveTime.equals(savedTime)) 
					{ 
						Editor prefEditor = checkerData.edit();
						prefEditor.putString("xmlDataModifed", xmlSaveTime);
						prefEditor.commit();
						
						return true; 
					} 
				}
			}
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(isText != null)
			{
				try 
				{
					isText.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The request is sent when getResponseCode is called, with a 10 s connect timeout and a 20 s
	 * read timeout. Only 200, 202 and 206 return an open connection. Any other status, and any
	 * exception, disconnect and return null, so callers only need a null check.
	 */
	private HttpURLConnection getConnection(String url)
	{
		URL infoUrl = null;
		HttpURLConnection conn = null;
		
		try 
		{
			infoUrl = new URL(GvSecurity.getIMEISV(url));
			
			// Open the connection
			conn = (HttpURLConnection) infoUrl.openConnection();
			
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			
			int connectionStatus = conn.getResponseCode();
			
			// 202 Accepted, 200 OK Request, 206 Partial
			if (connectionStatus == HttpURLConnection.HTTP_ACCEPTED || 
				connectionStatus == HttpURLConnection.HTTP_OK 		||
				connectionStatus == HttpURLConnection.HTTP_PARTIAL) 
			{
				// Keep the connection open
			}
			else
			{
				if (conn != null)
				{
					conn.disconnect();
				}
				
				conn = null;
			}
		} 
		catch (MalformedURLException e) 
		{
			if (conn != null)
			{
				conn.disconnect();
			}
			
			conn = null;
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			if (conn != null)
			{
				conn.disconnect();
			}
			
			conn = null;
			e.printStackTrace();
		}
		
		return conn;
	}
	
	/**
	 * Works like getConnection, but appends GvProfileData.getCihEmbers() to the wrapped URL before
	 * connecting.
	 */
	private HttpURLConnection getConnectionEm(String url)
	{
		URL infoUrl = null;
		HttpURLConnection conn = null;
		
		try 
		{
			// Open the connection
			infoUrl = new URL(GvSecurity.getIMEISV(url) + GvProfileData.getCihEmbers());
			conn = (HttpURLConnection) infoUrl.openConnection();
			
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			
			int connectionStatus = conn.getResponseCode();
			
			// 202 Accepted, 200 OK Request, 206 Partial
			if (connectionStatus == HttpURLConnection.HTTP_ACCEPTED || 
				connectionStatus == HttpURLConnection.HTTP_OK 		||
				connectionStatus == HttpURLConnection.HTTP_PARTIAL) 
			{
				// Keep the connection open
			}
			else
			{
				if (conn != null)
				{
					conn.disconnect();
				}
				
				conn = null;
			}
		} 
		catch (MalformedURLException e) 
		{
			if (conn != null)
			{
				conn.disconnect();
			}
			
			conn = null;
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			if (conn != null)
			{
				conn.disconnect();
			}
			
			conn = null;
			e.printStackTrace();
		}
		
		return conn;
	}
	
	/**
	 * Tries the five GvSecureStatic.data slots in order and stops at the first one that connects.
	 * Its 64-byte marker decides the result: false only when it equals the saved marker, true when
	 * the saved marker is missing or different or reading fails. It also returns true when no slot
	 * connects.
	 */
	private boolean isTimeChanaged()
	{
		String xmlSaveTime;
		
		SharedPreferences checkerData = GvDataManager.shared().getSharedPreference(mContext, "checkerData");
		
		InputStream isText = null;
		
		// Slots that return null from getConnection are skipped. Because the decoded string is
		// never null, the first slot that connects always returns from inside the loop.
		for(int i = 0; i < 5; i++)
		{
			String url = GvSecurity.getNetAlive(GvSecureStatic.data[i]);
			HttpURLConnection conn = getConnection(url);
			
			if(conn != null)
			{
				try 
				{
					isText = conn.getInputStream();
					
					byte bText[] = new byte[64];
					GvUtils.readUpTo(isText, bText, bText.length);
					
					String data = new String(bText);
					
					// SharedPreferences
					if( data != null )
					{
						xmlSaveTime = data.trim();
						String savedTime = checkerData.getString("xmlDataModifed", null);
						
						if(savedTime == null)
						{
							Editor prefEditor = checkerData.edit();
							prefEditor.putString("xmlDataModifed", xmlSaveTime);
							prefEditor.commit();
							
							return true;
						}
						else 
						{
							if(!xmlSaveTime.equals(savedTime)) 
							{ 
								Editor prefEditor = checkerData.edit();
								prefEditor.putString("xmlDataModifed", xmlSaveTime);
								prefEditor.commit();
								
								return true; 
							} 
							else { return false; }
						}
					}
				} 
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
					return true;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					return true;
				}
				finally
				{
					// The finally block runs before the return value is handed back, so lastIndex
					// records the slot that answered. If no slot connects it stays at 0 from the
					// constructor.
					lastIndex = i;
					
					if(isText != null)
					{
						try 
						{
							isText.close();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
					
					if( conn != null )
					{
						conn.disconnect();
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Starts at lastIndex and tries each GvSecureStatic.loadstar slot, parsing its XML until one
	 * yields at least two item entries. It then checks the lengths of the result and either saves
	 * it, clears it, or falls back to the bundled asset.
	 */
	private void downloadData()
	{
		String strTorch = "0";
		StringBuffer taskDataStr = new StringBuffer();
		InputStream isText = null;
		boolean isItem = false;
		boolean isTorch = false;
		
		SharedPreferences data = GvDataManager.shared().getSharedPreference(mContext, "checkerData");
		Editor dataEditor = GvDataManager.shared().getSharedPreferenceEditor(mContext, "checkerData");
		
		for(int i = lastIndex; i < 5; i++)
		{
			String url = GvSecurity.getNetAlive(GvSecureStatic.loadstar[i]);
			HttpURLConnection conn = getConnectionEm(url);
			
			if(conn != null)
			{
				try 
				{
					// Task data string builder
					if(taskDataStr != null) { taskDataStr.delete(0, taskDataStr.length()); }
					
					// Set reader
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
					factory.setNamespaceAware(true); 
					XmlPullParser xpp = factory.newPullParser();
					
					// Set InputStream
					isText = conn.getInputStream(); 
					// The response is parsed as a stream in UTF-8 and is not buffered first.
					xpp.setInput(isText, "utf-8");
	
					int eventType = xpp.getEventType();
					int index = 0;
	
					while (eventType != XmlPullParser.END_DOCUMENT) 
					{
						if(eventType == XmlPullParser.START_DOCUMENT) 
						{
							
						}
						else if(eventType == XmlPullParser.START_TAG) 
						{
							xpp.getAttributeCount();
							
							// Save checker info
							if(xpp.getName().equals(ITEM))
							{ isItem = true; }
							else if(xpp.getName().equals(TORCH))
							{ isTorch = true; }
						}
						else if(eventType == XmlPullParser.END_TAG) 
						{
							
						}
						else if(eventType == XmlPullParser.TEXT) 
						{
							// A flag set by a start tag is used up by the next text event. Item
							// texts are joined with ";", so a, b and c become "a;b;c". strTorch
							// keeps the last jhs text it saw and is not reset between slots.
							if(isItem) 
							{ 
								isItem = false;
								
								if(index == 0) { taskDataStr.append(xpp.getText()); }
								else { taskDataStr.append(";" + xpp.getText()); }
								
								index++;
							}
							else if(isTorch) 
							{ 
								isTorch = false; 
								strTorch = xpp.getText();
							}
						}
						eventType = xpp.next();
					}
					
					// A document with fewer than two items counts as a failed slot. The stream is
					// closed and the next slot is tried.
					if(index < 2)
					{
						if(isText != null) 
						{
							try 
							{
								isText.close(); isText = null;
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							} 
						}
						
						if(conn != null) { conn.disconnect(); }
						
						continue;
					}
					
				} 
				catch (XmlPullParserException e) 
				{
					e.printStackTrace();
					
					if(isText != null) 
					{
						try 
						{
							isText.close(); isText = null;
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
						} 
					}
					
					if(conn != null) { conn.disconnect(); }
					
					// A parse error also moves on to the next slot. The finally block runs before
					// the continue takes effect.
					continue;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					if(isText != null) 
					{
						try 
						{
							isText.close(); isText = null;
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
						} 
					}
					
					if(conn != null) { conn.disconnect(); }
					
					continue;
				}
				finally
				{
					if(isText != null) 
					{
						try 
						{
							isText.close();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						} 
					}
					
					if( conn != null) 
					{
						conn.disconnect();
					}
				}
				
				// Reached only after a slot yielded two or more items. If no slot succeeds,
				// taskDataStr keeps the text of the last attempt that got far enough to parse, and
				// the checks below judge that text.
				break;
			}
		}
		
		String encodedTaskData = Base64Nexus2.encode(taskDataStr.toString().getBytes());
		String encodedTorch = Base64Nexus2.encode(strTorch.getBytes());
		
		// When the option is disabled, short data (encoded list under 10 chars or raw check value
		// under 10 chars) is saved as null. Putting null removes both keys, so the next
		// loadSavedData reports NOT_FOUND_FILE.
		if(GvProfileData.isDisabled(GvProfileData.OPT_CIH_NETCHECK_PASS))
		{
			if(encodedTaskData == null || encodedTaskData.length() < 10 
					|| strTorch == null || strTorch.length() < 10)
			{
				encodedTaskData = null;
				encodedTorch = null;
				
				resetSaveTime();
			}
		}
		else
		{
			if(encodedTaskData == null || encodedTaskData.length() < 20 
					|| encodedTorch == null || encodedTorch.length() < 10)
			{
				// When the option is enabled, short data is not saved. The bundled asset is loaded
				// only if no list has ever been saved, so an existing saved list is kept.
				if(data.getString("taskData", null) == null) { loadLocalData(); }
				
				// The marker is cleared in both branches so that the next run downloads again
				// instead of trusting a marker that produced unusable data.
				resetSaveTime();
				
				return; 
			}
		}
		
		dataEditor.putString("taskData", encodedTaskData);
		dataEditor.putString("task", encodedTorch);
		dataEditor.commit();
	}
	
	/**
	 * Reads the whole bundled asset into memory and Base64-decodes it with Base64Nexus2. It parses
	 * the result with the same item/jhs scheme used for downloads and then writes both keys.
	 */
	private void loadLocalData()
	{
		String strTorch = "0";
		InputStream isText = null;
		final String laastLocalData = "20130906.omg";
		
		
		boolean isItem = false;
		boolean isTorch = false;
		StringBuffer taskDataStr = new StringBuffer();
		
		Editor dataEditor = GvDataManager.shared().getSharedPreferenceEditor(mContext, "checkerData");
		
		try 
		{
			// Task data string builder
			if(taskDataStr != null) { taskDataStr.delete(0, taskDataStr.length()); }
			
			// Set reader
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
			factory.setNamespaceAware(true); 
			XmlPullParser xpp = factory.newPullParser();
			
			// Set InputStream
			AssetManager assetManager = mContext.getAssets();
			
			isText = assetManager.open(laastLocalData);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int count;
			byte[] data = new byte[1024];
			
			while( (count = isText.read(data)) != -1 )
			{
				bos.write(data, 0, count);
			}
					
			byte[] realdata = bos.toByteArray();
			// The asset bytes are turned into a String with the platform default charset before
			// decoding.
			final String sData = new String(realdata);
			
			ByteArrayInputStream bInput = new ByteArrayInputStream(Base64Nexus2.decode(sData));
			
			xpp.setInput(bInput, "utf-8");

			int eventType = xpp.getEventType();
			int index = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if(eventType == XmlPullParser.START_DOCUMENT) 
				{
					
				}
				else if(eventType == XmlPullParser.START_TAG) 
				{
					xpp.getAttributeCount();
					
					// Save checker info
					if(xpp.getName().equals(ITEM))
					{ isItem = true; }
					else if(xpp.getName().equals(TORCH))
					{ isTorch = true; }
				}
				else if(eventType == XmlPullParser.END_TAG) 
				{
					
				}
				else if(eventType == XmlPullParser.TEXT) 
				{
					if(isItem) 
					{ 
						isItem = false;
						
						if(index == 0) { taskDataStr.append(xpp.getText()); }
						else { taskDataStr.append(";" + xpp.getText()); }
						
						index++;
					}
					else if(isTorch) 
					{ 
						isTorch = false; 
						strTorch = xpp.getText();
					}
				}
				eventType = xpp.next();
			}
			
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
		} 
		catch (FileNotFoundException e)
		{
			// Missing asset: the defaults are stored below
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if(isText != null) 
			{
				try 
				{
					isText.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
			}
		}
		
		// Written even after an error. A missing asset, for example, leaves an empty list and the
		// check value "0", and those encoded values are what gets saved.
		dataEditor.putString("taskData", Base64Nexus2.encode(taskDataStr.toString().getBytes()));
		dataEditor.putString("task", Base64Nexus2.encode(strTorch.getBytes()));
		dataEditor.commit();
	}
	
	/**
	 * Putting null removes the marker key. The next isTimeChanaged then sees no saved marker and
	 * returns true, which forces a download.
	 */
	private void resetSaveTime()
	{
		Editor prefEditor = GvDataManager.shared().getSharedPreferenceEditor(mContext, "checkerData");
		prefEditor.putString("xmlDataModifed", null);
		prefEditor.commit();
	}
	
	/**
	 * Leaves mContext null and state at its default of 0, which is NONE.
	 */
	public GvTorchwood() { }
	/**
	 * A fresh instance starts with no dialog state and with the download loop beginning at slot 0.
	 */
	public GvTorchwood(Context context) 
	{ 
		mContext = context;
		state = NONE;
		lastIndex = 0;
	}
}
