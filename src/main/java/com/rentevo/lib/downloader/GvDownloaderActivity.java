/*
 * Downloads one file named by the launching intent's extras and then reports the outcome through
 * the activity result code. onCreate first picks or rechecks a storage location with enough free
 * space through the shared GvDownloadHelper. It then either asks the user about Wi-Fi or starts a
 * GvDownloader task. The downloader's progress, completion and error messages reach mHandler,
 * which is registered with GvDownloadMessgeManager, and they update a view tree built in code and
 * sized by getRatioPx. The dialogs, the handler and the back key end the activity through
 * finishActivity, which stops the task before setting the result.
 */
package com.rentevo.lib.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.utils.GvUtils;

import java.util.Locale;

public class GvDownloaderActivity extends Activity {

	static final int DOWNLOAD_DONE   = 0;
	final static int DEFAULT_TIMEOUT = 30 * 1000;
	/**
	 * Request code for the system Wi-Fi settings screen; onActivityResult matches it to start the
	 * download once the user comes back.
	 */
	static final int REQEST_WIFI_SETTING = 8282;
    
	/**
	 * Static flag that is reset each time the stop or no-Wi-Fi dialog is built. It is set when the
	 * user picks Yes to open Wi-Fi settings, so the dialog's dismiss listener does not also start
	 * a download over mobile data.
	 */
	private static boolean isWifiSetting = false;

	private String download_url;
	private String file_name;
	private long file_size;
	private long startTime;
    private GvDownloader downloadTask;

	/**
	 * Localized message tables, all indexed directly by the GvDownloadMessgeManager constants
	 * passed to getMessage. Each of the four tables must keep the same nine entries in the same
	 * order, or a constant will pick the wrong text or go out of bounds.
	 */
	private static final String[] kt_message = {
		"현재 Wi-Fi 환경이 아닙니다.\nWi-Fi 환경으로 진행 하시겠습니까?",
		"파일 다운로드 중입니다.",
		"다운로드 및 설치가 완료 되었습니다!.",
		"에러가 발생하였습니다.\n게임 종료 후 처음부터 실행해 주시기 바랍니다.",
		"네트워크 연결 상태를 확인 하시고 다시 실행해 주세요.",
		"SD Card에 저장 공간이 부족합니다.\n다운로드 할 공간을 확보 하신 후 다시 실행해 주세요",
		"저장 공간이 부족합니다.\n다운로드 할 공간을 확보 하신 후 다시 실행해 주세요",
		"다운로드를  중지 하시겠습니까?", "해당 파일을 찾을 수 없습니다"
	};
	private static final String[] ja_message ={
		"現在Wi-Fiに接続していません。\nWi-Fiに接続しますか?",
		"ファイルをダウンロード中です。",
		"ダウンロード及びインストールが完了しました!",
		"エラーが発生しました。\nゲーム終了後、最初から実行して下さい。",
		"ネットワーク接続の状態を確認して再度実行してください。",
		"SD Cardに保存領域が不足しています。\nダウンロードする容量を確保した後、再度実行してください。",
		"記憶領域が不足しています。\nダウンロードする容量を確保した後、再度実行してください。",
		"ダウンロードを中止しますか？",
		"そのファイルを見つけることができません。"
	};
	private static final String[] rCN_message = {
		"Wi-Fi在您的设备未连接。 您想连接到Wi-Fi吗",
		"正在下载文件",
		"下载和安装完成",
		"发生错误. \n请关闭游戏，重新启动",
		"请检查网络连接的状态，重新启动",
		"SD Card 存储空间不足， 必须足够下载空间后重新启动",
		"存储空间不足，必须足够下载空间后重新启动",
		"您愿意停止下载吗",
		"无法找不到该文件"
	};
	private static final String[] en_message ={
		"You are not connected to Wi-Fi.\nWould you like to connect to Wi-Fi？",
		"The file is being downloaded.",
		"The download and installation completed.",
		"An error has occurred.\nPlease close the game and restart.",
		"Please check your network connection and try again.",
		"Not enough storage space on the SD card. Please make more space for download and try again.",
		"Not enough storage space, please make more space for download and try again. ",
		"Would you like to stop downloading?",
		"The file not found."
	};
	private String[] messageList;

	/**
	 * Static defaults that initializeDisplayInfo replaces with the real display size; they are
	 * static because the static getRatioPx reads them.
	 */
	private static float screenWidth = 400f;
	private static float screenHeight = 800f;

	/**
	 * Stays zero until initializeDisplayInfo runs, and getRatioPx divides by it, so the display
	 * info must be set up before any layout sizing.
	 */
	private static float scaleBase;
	/**
	 * Not read from the display; it only records whether the manifest declares this activity
	 * portrait (ROTATION_180) or not (ROTATION_90).
	 */
	private static int rotation;
	  
	/**
	 * Assigned while GvFullScreenView is built and later updated by mHandler and setNetTypeText,
	 * so the UI must exist before either of those runs.
	 */
	private TextView infoTitleTextView;
	private TextView mProgressPercent;
	private TextView percentTextView;
	private TextView netTypeTextView;
	private ProgressBar pbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(downloadTask!=null){
			downloadTask.cancel(true);
		}
		
		downloadTask = null;
		
		// The launching intent must carry extras, or getExtras yields null; getLong gives
		// file_size 0 when that key is missing.
		Bundle _extra = this.getIntent().getExtras();
		download_url = _extra.getString("download_url");
		file_name = _extra.getString("file_name");
		file_size = _extra.getLong("file_size");

		// Order matters: initializeDisplayInfo sets scaleBase and screenWidth, which every
		// getRatioPx call in initializeDownloadUI depends on.
		initializeDisplayInfo();
		initializeDownloadUI();

		// Registers the handler before any download starts so that no message from GvDownloader is
		// missed.
		GvDownloadMessgeManager.shared().setMessageHandler(mHandler);
		
		// 확장파일 저장 위치 확인
		if(GvDownloadHelper.shared().expansionStorageLocation == null){
			// 확장파일 정보 없음
			if(GvDownloadHelper.shared().isSdCardMounted){
				// SD Card 상태 
				if(GvDownloadHelper.shared().getAvailableExteranlMemorySize()  > file_size){
					// With no location chosen yet, the SD card is preferred and internal memory is
					// the fallback; free space must be strictly greater than file_size. Example:
					// 100 MB file, 80 MB external, 500 MB internal gives the internal dir.
					GvDownloadHelper.shared().expansionStorageLocation = GvDownloadHelper.shared().getExternalFileDir(this);					// Expansion File을 저장할 위치 설정
					}
				else if(GvDownloadHelper.shared().getAvailableInternalMemorySize()  > file_size){
					GvDownloadHelper.shared().expansionStorageLocation = GvDownloadHelper.shared().getInteralFileDir(this);					// Expansion File을 저장할 위치 설정
					}
				else {
					// Download 할 free size 가 모자름 (SD Card 기준)
					showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE);
					// Returning here leaves no task running; the space dialog's OK or dismiss ends
					// the activity with the message type as result code.
					return;
					}
			} else {
				// Internal Memory 상태 
				if(GvDownloadHelper.shared().getAvailableInternalMemorySize()  > file_size){
					GvDownloadHelper.shared().expansionStorageLocation = GvDownloadHelper.shared().getInteralFileDir(this);					// Expansion File을 저장할 위치 설정
				} else {
					// Download 할 free size 가 모자름 (Internal Memory 기준)
					showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE);
					return;
				}
			}
		  } else {
			  // 확장파일 정보 있음 
			  if(GvDownloadHelper.shared().isSdCardMounted){
				  // SD Card 마운트 상태일때 
				  if(GvDownloadHelper.shared().locationId == GvDownloadHelper.EXTERNAL_STORAGE){
					  // 확장파일 위치가 SD Card
					  if(GvDownloadHelper.shared().getAvailableExteranlMemorySize() <= file_size){
						  // With a location already recorded, only that location's space is
						  // rechecked; a locationId that is neither EXTERNAL_STORAGE nor
						  // INTERNAL_STORAGE skips the check.
						  showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE);
						  return;
					  }
				  } else if(GvDownloadHelper.shared().locationId == GvDownloadHelper.INTERNAL_STORAGE){
					  // 확장파일 위치가 internal Memory
					  if(GvDownloadHelper.shared().getAvailableInternalMemorySize() <= file_size){
						  showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE);
						  return;
					  }
				  }
			  } else {
				  // SD Card 미 마운트상태일때 
				  if(GvDownloadHelper.shared().getAvailableInternalMemorySize()  <= file_size){
					  // Download 할 free size 가 모자름 (Internal Memory 기준)
					  showDialogMessage(GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE);
					  return;
					  }
				  }

			  }
		  
		// 네트워크 연결 상태 체크 
		int netType = GvDownloadHelper.shared().isNetAvailable(this);

		// Only a mobile connection asks about Wi-Fi first; any other value from isNetAvailable
		// starts the download at once.
		if(netType == ConnectivityManager.TYPE_MOBILE){
			// 와이파이 미연결 상태
			showDialogMessage(GvDownloadMessgeManager.MSG_NO_WIFI);
		} else {
			setNetTypeText();
			startDownload();
		}
	}

	// Download Start
	private void startDownload(){
		// Download 폴더 생성 ( expansionStorageLocation 값 확인 후 생성 )
		GvDownloadHelper.shared().makeFolder(this,GvDownloadHelper.shared().expansionStorageLocation, GvDownloadHelper.EXPANSION_FOLDER);
		// Download 요청
		Bundle downloadInfo = new Bundle();
		// The request goes to GvDownloader as one Bundle; file_path is read after makeFolder has
		// created the expansion folder under the chosen location.
		downloadInfo.putString("download_url", download_url);
		downloadInfo.putString("file_path", GvDownloadHelper.shared().getFilePath());
		downloadInfo.putString("file_name", file_name);
		downloadInfo.putLong("file_size", file_size);
		startTime = System.currentTimeMillis();
		
		// Keeps a single task alive. startDownload can be reached from onCreate, the Wi-Fi dialog
		// buttons, its dismiss listener and onActivityResult.
		if(downloadTask!=null){
			downloadTask.cancel(true);
			downloadTask=null;
		}
		
		downloadTask = new GvDownloader();
		downloadTask.execute(downloadInfo);
	}
	
	// 네트워크 연결상태 텍스트뷰에 설정 
	private void setNetTypeText(){
		// Queries the network type again rather than reusing onCreate's value, so the label
		// reflects the state after returning from Wi-Fi settings; any other type shows a blank
		// label.
		if(GvDownloadHelper.shared().isNetAvailable(this) == ConnectivityManager.TYPE_MOBILE) {
			netTypeTextView.setText("LTE/3G");
		} else if(GvDownloadHelper.shared().isNetAvailable(this) == ConnectivityManager.TYPE_WIFI) {
			netTypeTextView.setText("Wi-Fi");
		} else {
			netTypeTextView.setText(" ");
		}
		infoTitleTextView.setText(getMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_PROGRESS));
	}
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread,
     * where the views may be touched.
     */
    private final Handler mHandler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE:
				GvUtils.log("|GvDownloadMessgeManager MSG_DOWNLOAD_COMPLETE ");
				// 다운로드 완료
				infoTitleTextView.setText(getMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE));
				// Cleared before finishActivity so the finished task is not told to stop or
				// cancel.
				downloadTask=null;
				finishActivity(GvDownloadMessgeManager.MSG_DOWNLOAD_COMPLETE);
				break;
	
			case GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL:
				// 다운로드 에러
				showDialogMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL);
				break;
				
			case GvDownloadMessgeManager.MSG_DOWNLOAD_PROGRESS:
				// 프로그레스바 업데이트
				int percent = msg.arg1;
				// pbar keeps ProgressBar's default maximum of 100, so arg1 is treated as a 0 to
				// 100 percentage.
				pbar.setProgress(percent);
				percentTextView.setText(String.valueOf(percent)+" %");
				break;
				
			case GvDownloadMessgeManager.MSG_FILE_NOT_FOUND:
				// 네트워크 연결 변경 감지 
				showDialogMessage(GvDownloadMessgeManager.MSG_FILE_NOT_FOUND);
				break;
				
			case GvDownloadMessgeManager.MSG_FILESIZE_MISMATCH:
				// 다운로드 받은 파일 사이즈가 다를 경우 
				Toast toast = Toast.makeText(GvDownloaderActivity.this, "!! DEVELOPER FAILURE !!\nFile size mismatched...!!!!", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
				toast.show();
				// The activity closes right after the toast; the toast still shows because it does
				// not depend on this activity staying open.
				finishActivity(GvDownloadMessgeManager.MSG_FILESIZE_MISMATCH);			
				break;
			default:

				break;
			}
		}
	};
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GvUtils.log("+-----------------------------");
		GvUtils.log("| onKeyDown " + keyCode);
		GvUtils.log("+-----------------------------");
		boolean isHandled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are reported as handled and nothing else is done with them.
			case KeyEvent.KEYCODE_VOLUME_DOWN:break;
	
			case KeyEvent.KEYCODE_BACK:
				// Back while a task runs asks for confirmation; if the task reports it has
				// stopped, the activity ends with result code 3. In every back case this method
				// returns false.
				if(downloadTask != null){
					if(!downloadTask.isStoped)
						showDialogMessage(GvDownloadMessgeManager.MSG_DOWNLOAD_STOP);
					else
						finishActivity(3);
					}
				isHandled = false;
				break;
				
			default:
				isHandled = super.onKeyDown(keyCode, event);
				break;
		}

		return isHandled;
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GvUtils.log("+-----------------------------");
		GvUtils.log("| WIFI Setting complete ");
		GvUtils.log("+-----------------------------");

		// Any result code starts the download, including when the user backs out of settings
		// without joining Wi-Fi; only the label is refreshed to show the current network.
		if(requestCode == REQEST_WIFI_SETTING){
			//다운로드 시작
			setNetTypeText();
			startDownload();
			}
		super.onActivityResult(requestCode, resultCode, data);
		}

	private void showDialogMessage(int _messageType){
		Dialog alert;
		final int messageType = _messageType;
		String message = getMessage(messageType);
		switch (messageType) {
		// Download 에러 메시지
		// 메시지 확인후에 캔슬
		case GvDownloadMessgeManager.MSG_DOWNLOAD_FAIL:
		case GvDownloadMessgeManager.MSG_NETWORK_NOT_AVAILABLE:
		case GvDownloadMessgeManager.MSG_NEED_MORE_EXTERNAL_STORAGE_SPACE:
		case GvDownloadMessgeManager.MSG_NEED_MORE_INTERNAL_STORAGE_SPACE:
		case GvDownloadMessgeManager.MSG_FILE_NOT_FOUND:
			// Error dialogs end the activity whether the user presses OK or dismisses them,
			// passing the message type as the result code.
			alert = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finishActivity(messageType);
					}
					}).create();
		
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					finishActivity(messageType);
				}
			});
			alert.show();
			alert.show();
		
				break;
		// 다운로드 중지 여부 확인(KEY BACK)
		case GvDownloadMessgeManager.MSG_DOWNLOAD_STOP:
		// 와이파이 미연결
		case GvDownloadMessgeManager.MSG_NO_WIFI:
			// Reset here so a Yes from an earlier dialog cannot block the dismiss path of this
			// one.
			isWifiSetting = false;
			// On the stop dialog, Yes ends the activity. On the no-Wi-Fi dialog, Yes opens Wi-Fi
			// settings and sets the flag before the button's automatic dismiss runs the listener
			// below.
			alert = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if(messageType == GvDownloadMessgeManager.MSG_DOWNLOAD_STOP){
						// 다운로드 멈추고 Activity Close
						finishActivity(messageType);
					} else {
						// 네트워크가 와이파이가 아닐 경우 와이파이 설정 화면 
						isWifiSetting = true;
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivityForResult(intent, REQEST_WIFI_SETTING);
					}
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The downloadTask == null check keeps No and the later dismiss from starting
					// two downloads. On the stop dialog, No just closes it and the download
					// continues.
					if(messageType == GvDownloadMessgeManager.MSG_NO_WIFI && downloadTask == null){
						setNetTypeText();
						startDownload();
					}
			}
		}).create();
		
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
					public void onDismiss(DialogInterface dialog) {
					// Dismissing the no-Wi-Fi dialog without choosing, for example with back, also
					// starts the download over the current connection.
					if(messageType ==GvDownloadMessgeManager.MSG_NO_WIFI && !isWifiSetting && downloadTask == null){
							setNetTypeText();
							startDownload();
					}
				}
			});
				alert.show();
				break;
				default:
		
				break;
		}
	}

	/**
	 * Overrides the framework method, but uses the argument as this activity's own result code.
	 * Passed values are message constants or 3.
	 */
	@Override
	public void finishActivity(int _resultCode){
		if(downloadTask != null){
			downloadTask.stopDownload();
			downloadTask.cancel(true);
			downloadTask = null;
		}
		Intent intent = new Intent();
		setResult(_resultCode, intent);
		finish();
	}

	private void initializeDownloadUI() {
		setContentView(new GvFullScreenView(this));
	}
	
	/**
	 * Builds the whole screen in code: a header frame with a background image and logo, then a
	 * middle area holding the title, network label, progress bar and percent text, which fill the
	 * activity's view fields.
	 */
	class GvFullScreenView extends FrameLayout{
		private LinearLayout fullPopupLayout;
		public GvFullScreenView(Context context) {
			super(context);
			FrameLayout.LayoutParams paramframe = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			paramframe.gravity = Gravity.LEFT | Gravity.TOP;
			
			this.setPadding(0,0,0,0);
			this.setBackgroundColor(Color.TRANSPARENT);
			
			fullPopupLayout = new LinearLayout(context);
			FrameLayout.LayoutParams paramframeBack = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			paramframeBack.gravity = Gravity.CENTER;
			fullPopupLayout.setOrientation(LinearLayout.VERTICAL);
			fullPopupLayout.setBackgroundColor(Color.TRANSPARENT);
			
			FrameLayout topLayout = new FrameLayout(context);
			FrameLayout.LayoutParams topLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			topLayout.setLayoutParams(topLayoutParam);

			ImageView topBgImage = new ImageView(context);
			FrameLayout.LayoutParams topImageParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getRatioPx(92));
			topImageParam.gravity = Gravity.TOP | Gravity.LEFT;
			topBgImage.setLayoutParams(topImageParam);
			topBgImage.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_bg"));
			topLayout.addView(topBgImage);
			
			
			ImageView topImageTitle = new ImageView(context);
			FrameLayout.LayoutParams topImageTitleParam = new FrameLayout.LayoutParams(getRatioPx(186), getRatioPx(66));
			topImageTitleParam.topMargin=getRatioPx(8);
			
			topImageTitle.setLayoutParams(topImageTitleParam);
			topImageTitle.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_ci"));
			topLayout.addView(topImageTitle);
			fullPopupLayout.addView(topLayout);

			addView(fullPopupLayout);
			
			setMessageView(context);
			
			}
			private void setMessageView(Context context){
				FrameLayout middleBackLayout = new FrameLayout(context);
				LinearLayout.LayoutParams middleBackLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Weight 1 lets the middle area take all vertical space left below the header.
				middleBackLayoutParam.weight=1;
				middleBackLayout.setLayoutParams(middleBackLayoutParam);
				middleBackLayout.setBackgroundColor(Color.TRANSPARENT);

				LinearLayout middleLayout = new LinearLayout(context);
				FrameLayout.LayoutParams middleLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				middleLayoutParam.gravity = Gravity.CENTER;
				middleLayoutParam.topMargin = getRatioPx(20);
				middleLayoutParam.bottomMargin = getRatioPx(20);
				middleLayoutParam.leftMargin = getRatioPx(50);
				middleLayoutParam.rightMargin = getRatioPx(50);
				middleLayout.setOrientation(LinearLayout.VERTICAL);
				middleLayout.setBackgroundColor(Color.TRANSPARENT);
				
				FrameLayout titleLayout = new FrameLayout(context);
				FrameLayout.LayoutParams titleLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				titleLayout.setBackgroundColor(Color.TRANSPARENT);	
				titleLayout.setLayoutParams(titleLayoutParam);
				
				titleLayout.setPadding(0,0,0, getRatioPx(8));
				infoTitleTextView = new TextView(context);
				FrameLayout.LayoutParams infoTitleTextViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				infoTitleTextViewParam.gravity = Gravity.CENTER;

				infoTitleTextView.setLayoutParams(infoTitleTextViewParam);
				infoTitleTextView.setText(" ");
				infoTitleTextView.setTextColor(Color.WHITE);
				infoTitleTextView.setTextSize(21);
				infoTitleTextView.setGravity(Gravity.CENTER);
				titleLayout.addView(infoTitleTextView);				

				netTypeTextView = new TextView(context);
				FrameLayout.LayoutParams netTypeTextViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				netTypeTextViewParam.gravity = Gravity.CENTER;
				netTypeTextView.setLayoutParams(netTypeTextViewParam);
				netTypeTextView.setTextColor(0xffc1c1c1);
				netTypeTextView.setTextSize(15);
				netTypeTextView.setBackgroundColor(Color.TRANSPARENT);
				netTypeTextView.setGravity(Gravity.LEFT);
				netTypeTextView.setText("WIFI");

				middleLayout.addView(titleLayout);
				middleLayout.addView(netTypeTextView);

				percentTextView = new TextView(context);
				FrameLayout.LayoutParams percentTextViewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				percentTextViewParam.gravity = Gravity.CENTER;
				percentTextView.setLayoutParams(percentTextViewParam);
				percentTextView.setTextColor(0xffb1b1b1);
				percentTextView.setTextSize(13);
				percentTextView.setBackgroundColor(Color.TRANSPARENT);
				percentTextView.setGravity(Gravity.RIGHT);
				percentTextView.setText("0%");

				FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getRatioPx(8));
				progressBarParam.gravity = Gravity.CENTER;
				pbar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
				pbar.setLayoutParams(progressBarParam);

				middleLayout.addView(pbar);
				middleLayout.addView(percentTextView);
				
				middleBackLayout.addView(middleLayout, middleLayoutParam);
				fullPopupLayout.addView(middleBackLayout, middleBackLayoutParam);

				FrameLayout buttonLayout = new FrameLayout(context);
				FrameLayout.LayoutParams buttonLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getRatioPx(118));
				buttonLayoutParam.gravity = Gravity.CENTER;
				buttonLayout.setLayoutParams(buttonLayoutParam);
				
				Drawable btOn;
				Drawable btOver;
				StateListDrawable drawables;
				
			    //////// YES btn ////////////////////////////////////////
				btOn = GvDataManager.shared().getDrawable("popup_b_update");
				btOver = GvDataManager.shared().getDrawable("popup_b_update_over");
    
				drawables = new StateListDrawable();
				int statePressed = android.R.attr.state_pressed;
				// The pressed state is added before the empty state set because StateListDrawable
				// uses the first matching entry, and an empty set matches every state.
				drawables.addState(new int[]{statePressed}, btOver);
				drawables.addState(new int[]{}, btOn);
				
				Button yesButtone = new Button(context);
				// Sizes are given in design units and converted by getRatioPx, so the button keeps
				// its proportions across screens.
				FrameLayout.LayoutParams yesParam = new FrameLayout.LayoutParams(GvDownloaderActivity.getRatioPx(246), GvDownloaderActivity.getRatioPx(65));
				yesParam.gravity = Gravity.CENTER;
				yesParam.leftMargin = GvDownloaderActivity.getRatioPx(77);
				
				yesButtone.setLayoutParams(yesParam);
				yesButtone.setBackgroundDrawable(drawables);
				yesButtone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				      }
				});
				
				/////////// NO btn ///////////////////////
				btOn = GvDataManager.shared().getDrawable("popup_b_cancle");
				btOver = GvDataManager.shared().getDrawable("popup_b_cancle_over");
    
				drawables = new StateListDrawable();
				int statePressed2 = android.R.attr.state_pressed;
				drawables.addState(new int[]{statePressed2}, btOver);
				drawables.addState(new int[]{}, btOn);
				
				Button noButtone = new Button(context);
				FrameLayout.LayoutParams noParam = new FrameLayout.LayoutParams(GvDownloaderActivity.getRatioPx(135), GvDownloaderActivity.getRatioPx(65));
				noParam.gravity = Gravity.CENTER;
				noParam.rightMargin = GvDownloaderActivity.getRatioPx(123);
				
				noButtone.setLayoutParams(noParam);
				noButtone.setBackgroundDrawable(drawables);
				noButtone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				      }
				});
			}
		}
	
	/**
	 * Converts a design-unit size to pixels by the factor screenWidth / scaleBase. Example: a
	 * 1080x1920 portrait screen gives scaleBase 480, so 92 becomes 1080*92/480 = 207 px.
	 */
	public static int getRatioPx(float _px){
		return (int) (screenWidth * _px / scaleBase);
	}
			
	@SuppressWarnings("deprecation")
	private void initializeDisplayInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		
	    try
	    {
			// Reads this activity's declared screenOrientation from the manifest. If the lookup
			// fails, rotation keeps its last static value, which starts at 0 and so leads to the
			// portrait branch.
			ComponentName cn = new ComponentName(this.getPackageName(), this.getClass().getName());
	        ActivityInfo aInfo = this.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
			if ( aInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
			{
				rotation = Surface.ROTATION_180;
			}
			else
			{
				rotation = Surface.ROTATION_90;
			}
		}
	    catch(PackageManager.NameNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	            
		// Landscape: width is the longer side, against a 800x480 design. Wider than 1.666 sets
		// scaleBase = 480*ratio, so the factor becomes screenHeight/480. Example: 1920x1080 gives
		// scaleBase 853.3, and 92 gives 207 px.
		if ( rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 )
		{
			if ( metrics.widthPixels > metrics.heightPixels )
			{
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			else
			{
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}

			float ratio = (screenWidth / screenHeight);
			if ( ratio > 1.666f )
			{
				scaleBase = 480f * ratio;
			}
			else
			{
				scaleBase = 800f;
			}
		}
		else
		{
			// Portrait: width is the shorter side. Under 1.666 sets scaleBase = 800/ratio, so the
			// factor is screenHeight/800. Example: 800x1280 gives ratio 1.6, scaleBase 500, and
			// 100 gives 160 px.
			if ( metrics.widthPixels < metrics.heightPixels )
			{
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			else
			{
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
					
			float ratio = (screenHeight / screenWidth);
			if ( ratio < 1.666f )
			{
				scaleBase = 800f / ratio;
			}
			else
			{
				scaleBase = 480f;
			}
		}
	}
	
	/**
	 * Matches the language code against the Locale strings ko_KR, ja_JP and zh_CN, and falls back
	 * to English for any other value. _idx must be a valid index into all four tables.
	 */
	private String getMessage(int _idx){
		String lang = GvUtils.getLanguageCode();

		return lang.equals(Locale.KOREA.toString()) ?  kt_message[_idx] 
					: lang.equals(Locale.JAPAN.toString()) ? ja_message[_idx] 
					: lang.equals(Locale.PRC.toString()) ? rCN_message[_idx] : en_message[_idx];

	}

	}
