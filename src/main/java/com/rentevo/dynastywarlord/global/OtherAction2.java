/*
 * Runs an in-app purchase through the Google Play billing helper and reports the outcome to the
 * calling activity as result extras. StartService must run first: it creates the shared static
 * IabHelper, and a successful setup is the only place that sets serviceState to OK; every later
 * entry point checks that state. When a purchase flow finishes, the inventory is queried and the
 * first owned purchase is handed to the GL renderer for verification on the GL thread. A handler
 * on the main thread polls every 10 ms until that verification stores the purchase, then closes
 * the activity and reports to the renderer. The static fields in HelperService carry the purchase,
 * payload and verification result between these threads.
 */
package com.rentevo.dynastywarlord.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import java.util.List;

public class OtherAction2 extends Activity {
	int nItemIdx;
	/**
	 * Static and shared by every instance and by HelperService; only the setup listener in
	 * StartService changes it, from NONE to OK.
	 */
	static int serviceState			= OtherAction2.LVC_LICENSED_STATE_NONE;	
	static final int RC_REQUEST		= 10001;
	String pid;
	String mPayload;
	int error_code = 0;
	int sub_error_code;
	static Activity mContext;

	static String TAG = "_ndk_";
	static final int LVC_LICENSED_STATE_NONE = 0;
	static final int LVC_LICENSED_STATE_OK = 1; // 구글 결재 처리 서비스가 연결되고 준비된 상태
	static IabHelper mHelper = null;
	
	@Override
	public void onBackPressed() {
		ActivityClose(RESULT_FIRST_USER, -1, 0);
	}
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent i 					= getIntent();
		int idx						= i.getIntExtra("idx", -1);
		pid							= i.getStringExtra("pid");
		// A missing "payload" extra becomes the text "-1"; this text is later read back by
		// Long.parseLong in the inventory listener, so it must stay a decimal long.
		mPayload					= Long.toString(i.getLongExtra("payload", -1));		
        error_code					= 0;
        sub_error_code				= 0;
        mContext					= this;
        
        if(idx > -1) {

			nItemIdx = idx;							
			
			// Cleared before the state check, so static callbacks only close this activity when a
			// purchase flow was actually launched below.
			HelperService.SetIAPClass(null);
			if(serviceState == LVC_LICENSED_STATE_OK)
			{
				HelperService.SetIAPClass(this);
				mHelper.launchPurchaseFlow(mContext, pid, RC_REQUEST, mPurchaseFinishedListener, mPayload);
			} else {
				// The activity is not finished on this path; it closes only through onBackPressed
				// with RESULT_FIRST_USER and error -1.
				Toast toast = Toast.makeText(this, "You need to upgrade the version of your market.", Toast.LENGTH_LONG);
				toast.show();
				
			}
            
        }
        else
    	{
        	ActivityClose(RESULT_FIRST_USER, -1, 0);
    	}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        // A failed or cancelled flow closes with error -9998; on success, ConsumePurchase
	        // re-queries the inventory, and the inventory listener carries the rest of the flow.
	        if (result.isFailure()) {
	        	ActivityClose(RESULT_FIRST_USER, -9998, 0);
	        	
	            return;
	        }
	        HelperService.ConsumePurchase();
	    }
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        if (result.isSuccess()) {
	    		ActivityClose(RESULT_OK, 1610612736, 0);
	        }
	        else {
	        	ActivityClose(RESULT_FIRST_USER, -1, 0);
	        }
	    }
	};

	void complain(String message) {
	    alert("Error: " + message);
	}

	void alert(String message) {
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    bld.create().show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // handleActivityResult returns true when the result belongs to the flow launched with
	    // RC_REQUEST, and it then calls mPurchaseFinishedListener; any other result goes to the
	    // default handling.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    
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
	    // Once cleared, the static inventory listener and handler skip ActivityClose instead of
	    // finishing a destroyed activity.
	    HelperService.SetIAPClass(null);
	}
	        
	/**
	 * Every exit path goes through here: the caller gets resultcode plus the extras "iap_err" and
	 * "iap_sub_err", for example RESULT_FIRST_USER with -9998 and 0 after a failed purchase flow.
	 */
	public void ActivityClose(int resultcode, int err, int sub_err) {		
		
		Intent intent=new Intent();
		intent.putExtra("iap_err", err);
		intent.putExtra("iap_sub_err", sub_err);
		setResult(resultcode, intent);
		finish();
	}
	
    public static class HelperService {
    	static Activity serviceCon;
    	static OtherAction2 iapClass				= null;
    	static Purchase curPurChase;
    	static long verifyState;
    	static int purchaseCnt;
    	static long payload;
    	static String consume_pid;

    	
    	public static void StartService(Activity con) {
	    	serviceCon		= con;        		
    		
	        // Replaces any earlier helper; every other method uses mHelper, so none may run before
	        // this.
	        mHelper			= new IabHelper(con);
	        mHelper.enableDebugLogging(false);	
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	           public void onIabSetupFinished(IabResult result) {
	              if (!result.isSuccess()) {
	            	  Toast toast = Toast.makeText(serviceCon, "You need to upgrade the version of your market.", Toast.LENGTH_LONG);
						toast.show();
						
	              }
	              else
	              {
	            	  serviceState				= LVC_LICENSED_STATE_OK;
	              }
	           }
	        });
	        
		}
    	
    	/**
    	 * Does nothing until setup has succeeded; the query runs on serviceCon's UI thread.
    	 */
    	public static void PurchaseCheck() {
    		if(serviceState == LVC_LICENSED_STATE_OK)
    		{
    			serviceCon.runOnUiThread(new Runnable(){
    				public void run() {
    					mHelper.queryInventoryAsync(mGotInventoryListener2); 
    				}
    			});
    			
    		}
        }

        public static IabHelper.QueryInventoryFinishedListener mGotInventoryListener2 = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, final Inventory inventory) { 
            	final HistoryOfThreeKingdoms m_context = HistoryOfThreeKingdoms.mContext;
            	if(serviceState == LVC_LICENSED_STATE_OK)
            	{
            		if (result.isFailure()) {
            			m_context.mGLRenderer.onSetTouchState(0);
            			if(iapClass != null)				iapClass.ActivityClose(RESULT_FIRST_USER, -1, 0);
            		}
            		else
                	{
            			List<Purchase> purchases 	= inventory.getAllPurchases();
	                	if(purchases.size() > 0)
	                	{
	                		// Reset before the new verification is queued, so the polling handler
	                		// waits for this result and never acts on an earlier purchase.
	                		curPurChase				= null;
		                	purchaseCnt				= purchases.size();
	                		final Purchase purchase = purchases.get(0);
	                		final String tmp = ""+purchase.orgString();
	                		String dev_payload = purchase.getDeveloperPayload();
	                		// A purchase with an empty or missing developer payload is consumed
	                		// without verification, and the activity closes with error -1.
	                		if(dev_payload == null || dev_payload == "" || dev_payload.equals("")) {
	                			mHelper.consumeAsync(purchase, mConsumeFinishedListener2);
	                			m_context.mGLRenderer.onSetTouchState(0);
	                			if(iapClass != null)				iapClass.ActivityClose(RESULT_FIRST_USER, -1, 0);
	                			return;
	                			}
	                		payload 			= Long.parseLong(purchase.getDeveloperPayload());
	                		
							// onVerify runs on the GL thread. curPurChase is set after
							// verifyState, so once the handler sees curPurChase non-null,
							// verifyState already holds this purchase's result.
							m_context.mGLSurfaceView.queueEvent(new Runnable() {
								public void run() {
									verifyState							=
											m_context.mGLRenderer.onVerify(tmp.getBytes(), 
													purchase.getSignature().getBytes(), 
													payload);
									Log.i(TAG, "verifyState>" +verifyState+ "payLoad: " +payload);
									curPurChase							= purchase;
								}
							});
							// Starts the polling in mHandler, which keeps re-posting itself every
							// 10 ms until curPurChase is set.
							mHandler.sendEmptyMessageDelayed(0, 10);
	                	}
	                	else
	                	{
	                		if(iapClass != null)				iapClass.ActivityClose(RESULT_FIRST_USER, -1, 0);
	                		// With no owned purchases, the renderer gets a result of all zeros:
	                		// state 0, count 0, payload 0.
	                		m_context.mGLRenderer.onPurchaseCheckResult(0, 0, 0);
	                	}
                	}
            	}
            }
        };
        
        public static void PurchaseCheckEnd() {
        	if(serviceState == LVC_LICENSED_STATE_OK)
    		{	
        		serviceCon.runOnUiThread(new Runnable(){
    				public void run() {
    					// Consumes the purchase stored by the last verification, so this must
    					// follow a completed verification, otherwise curPurChase is null.
    					mHelper.consumeAsync(curPurChase, mConsumeFinishedListener2);
    					if(iapClass != null)				iapClass.ActivityClose(RESULT_FIRST_USER, -1, 0);
    				}
    			});
    		}
        }
        
        static void SetIAPClass(OtherAction2 iap) {
        	iapClass					= iap;
        }
        
        public static void ConsumePurchase() {
        	// Despite the name, this only re-queries the inventory; consumption happens later, in
        	// PurchaseCheckEnd or for purchases without a payload.
        	if(serviceState == LVC_LICENSED_STATE_OK)
    		{
    			serviceCon.runOnUiThread(new Runnable(){
    				public void run() {
    					mHelper.queryInventoryAsync(mGotInventoryListener2);
    				}
    			});
    		}
        }
        
        public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener2 = new IabHelper.OnConsumeFinishedListener() {
        	public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {

                } else {

                }
            }
        };
        
        static Handler mHandler				= new Handler() {
        	@Override
        	public void handleMessage(Message msg) {     
        		HistoryOfThreeKingdoms m_context	= HistoryOfThreeKingdoms.mContext;
        		
            	if(serviceState == LVC_LICENSED_STATE_OK)
            	{
            		// wait until the verify event on the GL thread has stored the purchase
            		if(curPurChase == null) { 
                		mHandler.sendEmptyMessageDelayed(0, 10);
                	}else if(verifyState == 0){
                		if(iapClass != null)				
                			iapClass.ActivityClose(RESULT_CANCELED, 0, 0);
                		
                		// On verifyState 0, the activity closes with RESULT_CANCELED and error 0
                		// first, and the renderer then gets state 0 with the purchase count and
                		// payload. Values other than 0 and -1 only close the activity and send no
                		// result to the renderer.
                		m_context.mGLRenderer.onPurchaseCheckResult(verifyState, purchaseCnt, payload);
                	}else if(verifyState == -1){
                		m_context.mGLRenderer.onPurchaseCheckResult(0, purchaseCnt, payload);
                		if(iapClass != null)				iapClass.ActivityClose(RESULT_FIRST_USER, -1, 0);
                	}else{
                		if(iapClass != null)				iapClass.ActivityClose(RESULT_FIRST_USER, -1, 0);
                	}
            	}
        	}
		};
    }
}
