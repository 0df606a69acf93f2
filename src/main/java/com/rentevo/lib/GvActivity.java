/*
 * Sets up screen scaling, push registration and optional expansion-file paths when the activity is
 * created, using options from a profile bundle passed in the launching intent. GvMessageManager
 * delivers messages to mHandler, which handles push registration reports, download and unzip
 * progress, news clicks and warnings by updating dialogs, stored flags and empty hooks that
 * subclasses can override. The lifecycle callbacks start GvTorchwood tasks on the first resume and
 * when airplane mode switches on. If the lock screen is up, onGameResume waits until the user
 * unlocks. On destroy the activity releases views and receivers and, by default, ends the process.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.Window;

import com.rentevo.lib.downloader.GvDownloadHelper;
import com.rentevo.lib.gcm.GCMRegistrar;
import com.rentevo.lib.gcm.GvGCMServer;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;
import com.rentevo.lib.security.GvTorchwood;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;

import java.io.File;
import java.util.Locale;

/**
 * Static fields hold state shared across the app: the current instance, the pause flag, the screen
 * size and the scale. Other code reads the scale and rotation through getRatioPx and getRotation
 * without needing an instance.
 */
public class GvActivity extends Activity {
	
	public static final int RESULT_TO_CLOSE		= 11119;
	public static final int REQUEST_TO_UPDATE	= 22229;
	public static final int REQUEST_EXTEND_DOWNLOAD = 33339;
	
	/**
	 * Set in onCreate and cleared in onDestroy. While it is null, mHandler ignores every message
	 * and requestAuthAndFinish does nothing.
	 */
	public static GvActivity myActivity = null;
	
	public static boolean isForceToClose = false;
	/**
	 * True from onPause until the next onResume.
	 */
	public static boolean mPause = false;
	
    /**
     * getRatioPx divides by this value. onCreate sets it so the shorter screen side maps to 480
     * base units when the screen is longer than about 5:3; otherwise the longer side maps to 800.
     */
    private static float scaleBase;
	/**
	 * These defaults apply until onCreate measures the display. After that, screenWidth is the
	 * horizontal side of the layout in either orientation.
	 */
	public static float screenWidth = 400.0f;
	public static float screenHeight = 800.0f;
	/**
	 * Set to ROTATION_180 when the manifest declares portrait and ROTATION_90 otherwise. If the
	 * activity info lookup fails, it keeps its previous value, which starts at 0.
	 */
	private static int rotation;
	
	private BroadcastReceiver airplanModeReceiver; 
	public String resolution;

	/**
	 * requestAuthAndFinish sets this so that onDestroy keeps the process alive for the licensing
	 * activity it has just started.
	 */
	private boolean doNotKillProcess;
	
	/**
	 * onCreate sets this to false, so only the first onResume of this instance runs doTorchwood.
	 */
	private boolean isFirst;
	private boolean isAlreadyCalled;
	/**
	 * Static and public. It is set true before the first doTorchwood, and while it stays true,
	 * later resumes skip doJellyBeen.
	 */
	public static boolean pend = false;
	/**
	 * Holds the background upload started by sendGcmRegistrationId; it is cleared when the upload
	 * finishes.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * The download and unzip cases in mHandler share this one dialog.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Registered only while onResume finds the keyguard active; a non-null value means a
	 * registration is still outstanding.
	 */
	private UnlockReceiver unlockReceiver;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which is why it comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GvUtils.log("+--------------------");
        GvUtils.log("| GvActivity");
        GvUtils.log("+--------------------");
	        
		doNotKillProcess = false;
		isForceToClose = false;
		myActivity = this;
		
		isAlreadyCalled = false;
		
		Intent _intent = getIntent();
		// The push, expansion and CIH options read below all come from this bundle, so it must be
		// loaded before them.
		GvProfileData.setProfileWithBundle(_intent.getBundleExtra("profileBundle"));
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
        try
        {
            ComponentName cn = new ComponentName(getPackageName(), getClass().getName());
            ActivityInfo aInfo = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            GvUtils.log("+------------------------------");
            GvUtils.log("| GvActivity.screenOrientation = " + aInfo.screenOrientation);
            GvUtils.log("+------------------------------");
            // Portrait maps to 180 so that the orientation test below takes the portrait branch.
            // Every other orientation setting, including sensor and unspecified, counts as
            // landscape.
            if (aInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
            	rotation = Surface.ROTATION_180;
            } else {
            	rotation = Surface.ROTATION_90;
            }

        } catch (PackageManager.NameNotFoundException e)
        {
            GvUtils.log("+------------------------------");
            GvUtils.log("| GvActivity  NameNotFoundException");
            GvUtils.log("+------------------------------");
            e.printStackTrace();
        }
        GvUtils.log("+--------------------");
        GvUtils.log("| GvActivity rotation " + rotation);
        GvUtils.log("| GvActivity metrics.widthPixels " + metrics.widthPixels);
        GvUtils.log("| GvActivity metrics.heightPixels " + metrics.heightPixels);
        GvUtils.log("+--------------------");
	    
        // In landscape, width is the longer side. For 1280x720 the aspect is 1.78, above 1.666, so
        // scaleBase = 480*1.78 = 853 and getRatioPx(100) = 1280*100/853 = 150. For 1024x768 the
        // aspect is 1.33, so scaleBase = 800 and getRatioPx(100) = 128.
        if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        {
        	if (metrics.widthPixels > metrics.heightPixels)
        	{
        		screenWidth = metrics.widthPixels;
        		screenHeight = metrics.heightPixels;
        	} else
        	{
        		screenWidth = metrics.heightPixels;
        		screenHeight = metrics.widthPixels;
        	}
        	
        	float aspectR = screenWidth/screenHeight;
        	if (aspectR > 1.666f) {
        		scaleBase = 480 * aspectR;
        	} else {
        		scaleBase = 800;
        	}
        }  else {
        	// In portrait, width is the shorter side. For 768x1024 the aspect is 1.33, below
        	// 1.666, so scaleBase = 800/1.33 = 600 and getRatioPx(100) = 768*100/600 = 128, the
        	// same result as the landscape case for this device.
        	if (metrics.widthPixels < metrics.heightPixels)
        	{
        		screenWidth = metrics.widthPixels;
        		screenHeight = metrics.heightPixels;
        	} else
        	{
        		screenWidth = metrics.heightPixels;
        		screenHeight = metrics.widthPixels;
        	}
        	
        	float aspectR = screenHeight/screenWidth;
        	if (aspectR < 1.666f) {
        		scaleBase = 800 / aspectR;
        	} else {
        		scaleBase = 480;
        	}
        }
        
        // From here on, manager messages can reach mHandler at any time while myActivity is set.
        GvMessageManager.shared().setMessageHandler(mHandler);
        
        // Push enable 세팅에 따라 초기화.
		if (!GvProfileData.isDisabled(GvProfileData.OPT_SERVER_PUSH_MESSAGE)) {
			// C2DM and GCM are alternatives; the profile's push service type decides which one is
			// set up.
			if (GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
				initializeC2dm();
			} else {
				initializeGcm();
			}
		}
		
		// DLC
		if (GvProfileData.getExpansionUrl() != null) {
			// The saved storage location is restored first so that getFilePath returns the
			// directory that holds the expansion zip.
			GvDownloadHelper.shared().restoreExpansionStorageLocation(this, GvProfileData.getExpansionFileName());
			GvDownloadHelper.shared().setExtZipPathName(GvDownloadHelper.shared().getFilePath() 
					+ File.separator 
					+ GvProfileData.getExpansionFileName());
		}
		
        isFirst = false;
      
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		airplanModeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The airplane-mode broadcast carries the new mode in the "state" extra. The check
				// runs only when the mode is switched on and the CIH option is enabled.
				if (intent.getExtras().getBoolean("state")) {
					if (!GvProfileData.isDisabled(GvProfileData.OPT_CIH_CHECK)) {
						doFroyo();
					}
				}
			}
		};
		// Unregistered only in onDestroy, so the receiver stays active while the activity is
		// paused or stopped.
		registerReceiver(airplanModeReceiver, intentFilter);
    }
	
	public String getResolution() {
		// The sizes are floats, so a landscape 1280x720 screen gives "90|1280.0|720.0".
		return rotation +"|"+screenWidth+"|"+screenHeight;
	}

	// Scales a pixel value from the base layout to the current screen.
	public static int getRatioPx(float _px) {
		// Multiplies before dividing and truncates toward zero. With screenWidth 1280 and
		// scaleBase 853.3, an input of 10 gives 15.
		return (int)(screenWidth*_px/scaleBase);
	}
	
	public static int getRotation() {
		return rotation;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
	}
	
	/**
	 * Empty hook for subclasses to override.
	 */
	public void onRentevoLogoEnd() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// onCreate clears isForceToClose. Once it is set true, the next resume finishes the
		// activity before any check or onGameResume runs.
		if (isForceToClose) {
			finish();
			return;
		}
		
		if (!GvProfileData.isDisabled(GvProfileData.OPT_CIH_CHECK)) {
			// Activity 가 처음 생성되었을 때만 실행.
			if (!isFirst) {
				pend = true;
				doTorchwood();
				isFirst = true;
			} else if (!pend){
				doJellyBeen();
			}
		}
		
		mPause = false;
		
		// While the lock screen is up, onGameResume waits until UnlockReceiver sees
		// ACTION_USER_PRESENT. Any earlier receiver is unregistered first, so repeated resumes
		// never leave two receivers registered.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		 if (keyguardManager.inKeyguardRestrictedInputMode()) {
			 IntentFilter unlockReceiverfilter = new IntentFilter();
			 unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			 if (unlockReceiver != null)
				 unregisterReceiver(unlockReceiver);
			 unlockReceiver = new UnlockReceiver();
			 registerReceiver(unlockReceiver, unlockReceiverfilter);
		 } else {
			 onGameResume();
		 }
	}
	
	/**
	 * Empty hook. It runs from onResume when the device is unlocked, or from UnlockReceiver once
	 * the user unlocks.
	 */
	public void onGameResume() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		GCMRegistrar.onDestroy(this);
		GvViewController.shared().releaseAll();
		
		// Matches the registerReceiver call in onCreate. unlockReceiver is removed only if it is
		// still registered.
		unregisterReceiver(airplanModeReceiver);
		airplanModeReceiver = null;
		if (unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
		
		// Cleared before any process kill so that mHandler drops messages still in the queue.
		myActivity = null;

		// Ends the whole process, including any other activities in it, unless the profile
		// disables this or requestAuthAndFinish asked to keep the process alive.
		if (!GvProfileData.isDisabled(GvProfileData.OPT_PROCESS_KILL) && !doNotKillProcess) {
			GvUtils.log("+---- GvActivity onDestroy ------");
			GvUtils.log("| Process end");
			GvUtils.log("+--------------------------------");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		GvUtils.log("+---- GvActivity On Activity Result ------");
		GvUtils.log("| requestCode : " + requestCode);
		GvUtils.log("| resultCode : " + resultCode);
		GvUtils.log("+-----------------------------------------");
	}
	
	public void requestAuthAndFinish() {
		// isAlreadyCalled turns repeated calls into no-ops, so each instance launches the
		// licensing activity at most once.
		if (isAlreadyCalled)
			return;
		
		if (myActivity != null) {
			isAlreadyCalled = true;
			SharedPreferences.Editor prefEditor = 
					GvDataManager.shared().getSharedPreferenceEditor(myActivity, "MyPrefsFile");
			// Both stored flags are reset and committed synchronously before the licensing
			// activity starts.
			prefEditor.putBoolean("profiled", false);
			prefEditor.putBoolean("accept_terms", false);
			prefEditor.commit();
			
			Intent _targetIntent = new Intent(Intent.ACTION_MAIN);
			// The class name is built from the package name, so the app must declare an activity
			// named DRMLicensing in its root package.
			_targetIntent.setClassName(myActivity, myActivity.getPackageName()+".DRMLicensing");
			startActivity(_targetIntent);
			doNotKillProcess = true; 
			finish();
		} 
	}
	
	public void sendCertificationData() {
		// The profile is sent only while isProfileSaved reports that it has not been stored.
		if (!GvProfileData.isProfileSaved(this)) {
			GvProfileSender sendProfile = new GvProfileSender();
			sendProfile.setProfileData(this);
			sendProfile.execute("2");
		}
	}
	
	public void onDlcStatus(int _dlcStatus, String _fileName) {
	}
	
	public void initializeC2dm() {
		// 푸쉬 사용 체크 처리
		if (GvDataManager.shared().isUserAcceptC2dm(this)) {
			String regiID = GCMRegistrar.getRegistrationId(this) ;
			
			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM initializeC2dm ");
			GvUtils.log("|C2DM regiID " + regiID);
			GvUtils.log("+-------------------------------");
			
			if (regiID.equals("")) {
				C2dmRegisterTask registerTask = new C2dmRegisterTask();
				registerTask.execute("REGISTER");
			} else {
				if (!GvDataManager.shared().isRegisrationIdSent(this)) {
					sendRegistraionID(regiID);
				}
			}
		} else {
			String regiID = GCMRegistrar.getRegistrationId(this) ;
			
			if (regiID.equals("")) {
				if (!GvDataManager.shared().isUnregisrationSent(this)) {
					sendUnregistraion(regiID);
				}
			} else {
				C2dmRegisterTask registerTask = new C2dmRegisterTask();
				registerTask.execute("UNREGISTER");
			}
		}
	}
	
	public void initializeGcm() {
		// 푸쉬 사용 체크 처리
		if (GvDataManager.shared().isUserAcceptC2dm(this)) {
			final String regId = GCMRegistrar.getRegistrationId(this);

			GvUtils.log("+-------------------------------");
			GvUtils.log("|GCM  initializeGcm ");
			GvUtils.log("|GCM  regiID " + regId);
			GvUtils.log("+-------------------------------");
			
			if (regId.equals("")) {
				GvUtils.log("+-------------------------------");
				GvUtils.log("|GCM  GCMRegistrar.register ");
				GvUtils.log("+-------------------------------");
				// 해당 앱이 아직 GCM 서비스에 등록되지 않은 경우
				GCMRegistrar.register(this, GvProfileData.getGcmSenderIds());
			} else {
				GvUtils.log("+-------------------------------");
				GvUtils.log("|GCM Already registered.");
				GvUtils.log("+-------------------------------");
				if (!GCMRegistrar.isRegisteredOnServer(this)) {
					sendGcmRegistrationId(regId);
				}
			}
		} else {
			GCMRegistrar.unregister(this);
		}
	}
	
	/**
	 * Starts an asynchronous GvTorchwood task; onResume calls this on resumes after the first, but
	 * only while pend is false.
	 */
	public void doJellyBeen() {
		GvTorchwood torchwood = new GvTorchwood(this);
		torchwood.execute("jellybeen");
	}
	
	// Send registraion ,regID to the server for adding more information.
	private void sendRegistraionID(String _registrationId) {
		// Does nothing unless the push type is C2DM, so message 50 uploads nothing when GCM is in
		// use.
		if (GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM " + "sendRegistraionID\t\t ");
			GvUtils.log("|C2DM " + "_regiId " + _registrationId);
			GvUtils.log("+-------------------------------");
			
			if ( _registrationId != null) {
				GvProfileSender sendProfile = new GvProfileSender();
				sendProfile.setProfileData(this);
				sendProfile.setAdditionalC2dmInfo(this, _registrationId);
				sendProfile.execute("3");
			}
		}
	}
	
	/**
	 * Also limited to C2DM. An empty id still passes the null check, which happens when
	 * initializeC2dm finds no id.
	 */
	private void sendUnregistraion(String _regiId) {
		if (GvProfileData.getPushServiceType() == GvProfileData.PUSH_C2DM) {
			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM " + "sendUnregistraionID\t\t ");
			GvUtils.log("|C2DM " + "_regiId " + _regiId);
			GvUtils.log("+-------------------------------");
			
			if (_regiId != null) {
				GvProfileSender sendProfile = new GvProfileSender();
				sendProfile.setProfileData(this);
				sendProfile.setAdditionalC2dmInfo(this, _regiId);
				sendProfile.execute("4", "0");
			}
		}
	}
	
	private void sendGcmRegistrationId(final String _regId) {
		// Checks the server flag again even though initializeGcm already did, so a direct call
		// cannot upload twice.
		if (GCMRegistrar.isRegisteredOnServer(this)) {
			GvUtils.log("+-------------------------------");
			GvUtils.log("|GCM sendGcmRegistrationId\t\t ");
			GvUtils.log("|GCM Already registered Id " + _regId);
			GvUtils.log("+-------------------------------");
		} else {
			// Try to register again, but not in the UI thread.
			final GvActivity activity = this;
			mRegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The network call runs off the UI thread. If the upload fails, the device is
					// unregistered from GCM.
					boolean registered = GvGCMServer.sendGcmRegistrationId(activity, _regId);
					// Registering with the app server failed,
					// so unregister the device from GCM.
					if (!registered) {
						GvUtils.log("+-------------------------------");
						GvUtils.log("|GCM sending GCM RegistrationId FAILED ");
						GvUtils.log("|GCM Call GCMRegistrar.unregister ");
						GvUtils.log("+-------------------------------");
						GCMRegistrar.unregister(activity);
					}
					return null;
				}
	
				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread after the upload and drops the reference to the
					// finished task.
					mRegisterTask = null;
				}
	
			};
			mRegisterTask.execute(null, null, null);
		}
	}
	
	/**
	 * Called from the airplane-mode receiver when the mode switches on.
	 */
	public void doFroyo() {
		GvTorchwood torchwood = new GvTorchwood(this);
		torchwood.execute("froyo");
	}
	
	/**
	 * Raw AsyncTask that takes a single string command; any value other than REGISTER or
	 * UNREGISTER does nothing.
	 */
	private class C2dmRegisterTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			
			if (params[0].equals("REGISTER")) {
				registerC2DM();
			} else if (params[0].equals("UNREGISTER")) {
				unregisterC2DM();
			}
			
			return null;
		}
	}
	
	private void registerC2DM() {
		GvUtils.log("@@@@ registerC2DM Intent !!!");
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The pending broadcast identifies this app to the C2DM service; it is built from
		// myActivity, so that field must be set when the task runs.
		registrationIntent.putExtra("app", 
				PendingIntent.getBroadcast(myActivity, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "push.sender@mail.example");
		startService(registrationIntent);
		
	}
	
	private void unregisterC2DM() {
		// Unregister APP ID
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.putExtra("app", 
				PendingIntent.getBroadcast(myActivity, 0, new Intent(), 0));
		startService(unregIntent);
		
	}
	
	/**
	 * Created while the activity is being constructed, so messages are handled on the UI thread,
	 * which the dialogs need.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Messages that arrive after onDestroy are dropped.
			if (myActivity!=null) {
				switch (msg.what) {
				case 50: {
					GvUtils.log("+--------------------");
					GvUtils.log("|PUSH\tMSG_REPORT_C2DM_REGISTERED");
					GvUtils.log("|\tmsg 1 " + msg.obj);
					GvUtils.log("+--------------------");
					
					// Reads the id from GCMRegistrar rather than from msg.obj, which is only
					// logged.
					sendRegistraionID(GCMRegistrar.getRegistrationId(GvActivity.this));
					break;
				}
				case 54: {
					GvUtils.log("+--------------------");
					GvUtils.log("|PUSH\tMSG_REPORT_C2DM_UNREGISTERED");
					GvUtils.log("|\tmsg 1 " + msg.obj);
					GvUtils.log("+--------------------");
					
					sendUnregistraion((String)msg.obj);
					break;
				}
				case 70: {
					GvUtils.log("+--------------------");
					GvUtils.log("|News\tMSG_NEWS_CLICK_EVENT");
					GvUtils.log("|News\tmsg 1 " + msg.obj);
					GvUtils.log("+--------------------");
					
					onNewsClickEvent((String)msg.obj);
					break;
				}
				case 52: {
					GvUtils.log("+-------------------------------");
					GvUtils.log("|PUSH\tMSG_REPORT_REGISTER_ID_UPLOAD_COMPLET\t ");
					GvUtils.log("+-------------------------------");
					// A successful upload sets both flags, so a later decline with no id sends an
					// unregistration again.
					GvDataManager.shared().setUnRegisrationSent(GvActivity.this, false);
					GvDataManager.shared().setRegisrationIdSent(GvActivity.this, true);
					break;
				}
				case 53: {
					GvUtils.log("+-------------------------------");
					GvUtils.log("|PUSH MSG_REPORT_UNREGISTER_UPLOAD_COMPLET\t ");
					GvUtils.log("+-------------------------------");
					// Marks the unregistration as sent so that initializeC2dm does not repeat it.
					// The registration-sent flag is left unchanged.
					GvDataManager.shared().setUnRegisrationSent(GvActivity.this, true);
					break;
				}
				case (30):
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|DLC\tMSG_DLC_SHOW ###");
					GvUtils.log("+-------------------------------");
					
					// Each show message creates a new determinate dialog; its maximum and progress
					// come from later messages.
					mProgressDialog= new ProgressDialog(GvActivity.this);
					mProgressDialog.setTitle("File Downloading..");
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.show();
					break;
				}
				case (31): {
					
					
					GvUtils.log("+-------------------------------");
					GvUtils.log("|DLC\tMSG_DLC_START obj " + msg.obj);
					GvUtils.log("|DLC\tMSG_DLC_START arg1 " + msg.arg1);
					GvUtils.log("|DLC\tMSG_DLC_START arg2 " + msg.arg2);
					GvUtils.log("+-------------------------------");
					
					// arg1 carries the total length, which becomes the bar's maximum. Message 34
					// then sets progress in the same units through arg1.
					if (mProgressDialog!=null) {
						/* Total length
						 */
						mProgressDialog.setMax(msg.arg1);
					}
					
					break;
				}
				case (32):
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|DLC\tMSG_DLC_SUCCEEDED");
					GvUtils.log("+-------------------------------");
					
					if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
					}
					
					break;
				}
				case (33):
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|DLC\tMSG_DLC_FAILED");
					GvUtils.log("+-------------------------------");
					
					if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
					}
					break;
				}
				case (34):
				{
					if (mProgressDialog!=null) {
						mProgressDialog.setProgress(msg.arg1);
					}
					break;
				}
				case (35):
				{
					// Reuses the download dialog if it still exists, turning it into an
					// indeterminate spinner for the unzip phase.
					if (mProgressDialog==null) {
						mProgressDialog = new ProgressDialog(GvActivity.this);
					}
					if (mProgressDialog!=null) {
						mProgressDialog.setTitle("Unzipping...");
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.show();
					}
					break;
				}
				case (36):
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|DLC\tMSG_DLC_UNZIPING_SUCCEEDED");
					GvUtils.log("+-------------------------------");
					
					if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
					}
					break;
				}
				case (11):
				case (12):
				{
					// Both types show a dismissible warning whose text is msg.obj; type 12 is
					// suppressed when the OPT_GV_AUTH option is disabled.
					if (GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH)
							&& msg.what == 12)
						break;
					
					String _titleStr;
					// The title is Korean only when the language code equals the Korean locale
					// string; otherwise it is English.
					if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
						_titleStr = "경고";
					} else {
						_titleStr = "Warning";
					}
					
					Dialog alert = new AlertDialog.Builder(GvActivity.this)
						.setTitle(_titleStr)
						.setMessage((String)msg.obj)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						})
				        .create();
					alert.show();
				
					break;
				}
				case (10):
				{
					String _titleStr;
					if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
						_titleStr = "경고";
					} else {
						_titleStr = "Warning";
					}
					
					// Type 10 shows a warning that the user cannot cancel.
					Dialog alert = GvUtils.getNonCancelalbeAlertDialog(GvActivity.this, _titleStr, (String)msg.obj);
					alert.setCancelable(false);
					alert.show();
					
					break;
				}
				default:
					break;
				}
				
				// DLC status messages, except progress updates
				if (msg.what >= 30 
						&& msg.what <= 36 
						&& msg.what != 34) {
					// msg.obj is cast to String, so every sender of these status messages must
					// pass a String or null.
					onDlcStatus(msg.what, (String)msg.obj);
				}
				
			}
			
		}
	};
	
	/**
	 * Empty hook; it receives msg.obj from message type 70.
	 */
	public void onNewsClickEvent(String _message) {
		
	}

	public void doTorchwood() {
		GvTorchwood torchwood = new GvTorchwood(this);
		torchwood.execute("ics");
	}
	
	/**
	 * Removes itself after the first unlock, so onGameResume runs once for each resume that was
	 * deferred.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Resumes the game once the user unlocks, then unregisters so that later unlocks do
	        // not call onGameResume again.
	        if( intent.getAction().equals( Intent.ACTION_USER_PRESENT ) ){
	        	onGameResume();
				if (unlockReceiver != null)
				{
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
	        }
	    }
	}
}
