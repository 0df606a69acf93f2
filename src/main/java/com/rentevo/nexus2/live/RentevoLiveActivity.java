/*
 * Hosts a LiveWebView. It shows a progress dialog, waits briefly on a background thread, then
 * POSTs the shared header data to the home URL joined with the intent's "url" extra. The category
 * radio group is hidden when mLiveType is 1; otherwise each check becomes a changeCategory call,
 * which highlights buttons and loads category pages on the main thread. Back shows a close
 * confirmation only after the page has finished. onActivityResult completes the pending upload
 * callback held in the static mUploadMessage and rejects files over 5 MB.
 */
package com.rentevo.nexus2.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rentevo.test.R;

import java.io.File;

public class RentevoLiveActivity extends Activity {
	
	/**
	 * PICK_IMAGE, FILECHOOSER_RESULTCODE and SELECT_PICTURE all equal 1, so the request-code check
	 * in onActivityResult matches any of them.
	 */
	public static final int PICK_IMAGE = 1;
	
	/**
	 * Must be set before the chooser result arrives; onActivityResult returns early while it is
	 * null and clears it after delivering a value.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	public final static int FILECHOOSER_RESULTCODE=1;
	public final static int SELECT_PICTURE = 1;
	public static String selectedImagePath;
	public static String filemanagerstring;
	
	public RentevoLiveActivity() {}

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted by
	 * changeCategory run on the UI thread.
	 */
	Handler mHandler = new Handler();
	RentevoLiveProgressDialog dialog;
	
	private LiveWebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("+-------------------------------");
		System.out.println("|\tRentevoLive Activity  ");
		System.out.println("+-------------------------------");
		
		setContentView(R.layout.live_main);
		
		
		final RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroupMain);
		if( RentevoLive.shared().mLiveType==1){
			rg.setVisibility(View.GONE);
		}else{
			rg.setOnCheckedChangeListener(
					new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// clearCheck calls this listener again with -1, which matches no
							// branch; the group therefore never stays checked, and the visible
							// state comes from setSelected in changeCategory.
							if (checkedId == R.id.buttonA) {
								RadioButton button = (RadioButton)rg.findViewById(R.id.buttonA);
								if(rg!=null){
									rg.clearCheck();
								}

								changeCategory(1);
							}else if (checkedId == R.id.buttonB) {
								RadioButton button = (RadioButton)rg.findViewById(R.id.buttonB);
								if(rg!=null){
									rg.clearCheck();
								}

								changeCategory(2);
							}else if (checkedId == R.id.buttonC) {
								RadioButton button = (RadioButton)rg.findViewById(R.id.buttonC);
								if(rg!=null){
									rg.clearCheck();
								}

								changeCategory(3);
							}else if (checkedId == R.id.buttonD) {
								RadioButton button = (RadioButton)rg.findViewById(R.id.buttonD);
								if(rg!=null){
									rg.clearCheck();
								}

								changeCategory(4);
							}
						}
					} 
					);
		}
		
		webView = (LiveWebView)findViewById(R.id.LiveWeb);
		dialog = new RentevoLiveProgressDialog(this);
		dialog.setCancelable(true);
		dialog.show();
		
		// The page is posted only when this task finishes, so the progress dialog stays up for at
		// least the task's delay.
		WebLoadTask webload = new WebLoadTask();
		webload.execute();
	
	}
	
	class WebLoadTask extends AsyncTask<Integer, Integer, Integer> {

		public WebLoadTask() {}

		@Override
		public Integer doInBackground(Integer... params) {
			// Runs off the main thread; onPostExecute then runs on the main thread, where touching
			// the web view is allowed.
			SystemClock.sleep(80);
			return 1;
		}
		@Override
		public void onPostExecute(Integer result) {
			startLoadUrl();
		}
	}
	
	private void startLoadUrl(){
		if(dialog!=null){
			dialog.cancel();
			// Nulling the field makes a second call skip the cancel.
			dialog = null;
		}
		
		// If the extra is missing, string concatenation appends the text "null" to the home URL.
		String _url= this.getIntent().getStringExtra("url");
		String _data = RentevoLive.shared().getHeaderData();
		
		if(webView!=null){
			
			// getHeaderData must return non-null; its bytes, in the platform default charset, form
			// the POST body.
			webView.postUrl(RentevoLive.shared().getHomeUrl()+_url, _data.getBytes());
		}
		
	}
	
	@Override
	protected void onStart() {
	
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
		FrameLayout f = (FrameLayout)findViewById(R.id.frameLayout1);
    	FrameLayout.LayoutParams pl  = (FrameLayout.LayoutParams)f.getLayoutParams();
    	// Setting the view's own params again requests a new layout pass; any failure, such as a
    	// missing view, is ignored.
    	f.setLayoutParams(pl);
		} catch (Exception e){
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean rtnVal = true;
		switch (keyCode) {
		// Back is consumed in every case, so before the page finishes it does nothing at all.
		case KeyEvent.KEYCODE_BACK:
			if(webView!=null&&webView.isPageFinished){
				showCloseDialogue();
			}
			break;
		default:
			rtnVal = super.onKeyDown(keyCode, event);
			break;
		}
		return rtnVal;
	}
	
	

	/**
	 * Safe to call from any thread, since the work is posted to mHandler. With _isOnlyButton true,
	 * only the highlight changes: changeCategory(3, true) selects buttonC and leaves the page as
	 * it is.
	 */
	public void changeCategory(final int _categoryInex, final boolean _isOnlyButton) {

		System.out.println("+-------------------------------");
		System.out.println("|"+"\tchangeCategory : "+"\t "+_categoryInex);
		System.out.println("+-------------------------------");

		mHandler.post(new Runnable(){
			@Override
			public void run() {
				
				// The group is only GONE when mLiveType is 1, so it is still found here.
				RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroupMain);
				RadioButton buttonA = (RadioButton)rg.findViewById(R.id.buttonA);
				if(buttonA!=null)
					buttonA.setSelected(false);
				RadioButton buttonB = (RadioButton)rg.findViewById(R.id.buttonB);
				if(buttonB!=null)
					buttonB.setSelected(false);
				RadioButton buttonC = (RadioButton)rg.findViewById(R.id.buttonC);
				if(buttonC!=null)
					buttonC.setSelected(false);
				RadioButton buttonD = (RadioButton)rg.findViewById(R.id.buttonD);
				if(buttonD!=null)
					buttonD.setSelected(false);
				
				switch(_categoryInex){
				case 1:{
					if(buttonA!=null)
						buttonA.setSelected(true);
					if(_isOnlyButton==false&&webView!=null)
						webView.loadCategoryUrl(1);
				}break;
				
				case 2:{
					if(buttonB!=null)
						buttonB.setSelected(true);
					if(_isOnlyButton==false&&webView!=null)
						webView.loadCategoryUrl(2);
				}break;
				
				case 3:{
					if(buttonC!=null)
						buttonC.setSelected(true);
					if(_isOnlyButton==false&&webView!=null)
						webView.loadCategoryUrl(3);
				}break;
				
				case 4:{
					if(buttonD!=null)
						buttonD.setSelected(true);
					if(_isOnlyButton==false&&webView!=null)
						webView.loadCategoryUrl(4);
				}break;
				// Category 5 loads a page but has no button, so every button ends up unselected;
				// values outside 1 to 5 only clear the buttons.
				case 5:{
					if(_isOnlyButton==false&&webView!=null)
						webView.loadCategoryUrl(5);
				}break;
				
				}	
			}});
	}
	public void changeCategory(final int _categoryInex) {
		changeCategory(_categoryInex,false);
	}
	public void closeLive(){
		showCloseDialogue();
	}
	
	/**
	 * Unlike closeLive, this finishes at once with no confirmation.
	 */
	public void logoutAndcloseLive(){
		finish();
	}
	private void showCloseDialogue() {
		Dialog alert = new AlertDialog.Builder(this)
		.setTitle(R.string.live_close_title)
		.setMessage(R.string.live_close_message)
		.setPositiveButton(R.string.live_close_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		})
		.setNegativeButton(R.string.live_close_no, new DialogInterface.OnClickListener() {
			// Cancelling only dismisses the dialog and keeps the activity open.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
		alert.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("+-------------------------------");
		System.out.println("|"+"\tonActivityResult : "+"\t "+resultCode);
		System.out.println("+-------------------------------");

		if(resultCode==RESULT_OK) {
			if(requestCode==FILECHOOSER_RESULTCODE){
				 // Returns without delivering anything when no upload is pending.
				 if (null == mUploadMessage) return;
					Uri result = null;
			        
			            if (data != null && resultCode == RESULT_OK) {
			            	result = data.getData();
			            }
					try {
			            // A null path makes new File throw, and the catch below turns it into a
			            // null result.
			            File img = new File(getPath(result));
			            // files larger than 5 MB are rejected
			            if(img.length()>1024*1024*5){
			            	result = null;
			            	new AlertDialog.Builder(this)
			        		.setTitle(R.string.live_close_title)
			        		.setMessage(R.string.live_image_limit)
			        		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        			public void onClick(DialogInterface dialogInterface, int i) {}}).setCancelable(true).create().show();
			            }
			            
			        } catch(Exception e){
			        	result = null;
			        }
		        
		        // The value, possibly null, is always delivered and the callback cleared, so the
		        // next chooser can register a new one.
		        mUploadMessage.onReceiveValue(result);
		        mUploadMessage = null;
				
			}

		}else if(resultCode == RESULT_CANCELED){
			// Result codes other than OK and CANCELED reach neither branch and leave the callback
			// pending.
			if (mUploadMessage != null) {
		        mUploadMessage.onReceiveValue(null);
		        mUploadMessage = null;
			}
		}
	}
	                                           
	
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // A managed cursor has its lifecycle handled by the activity, which is why it is not
        // closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor!=null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On an empty cursor moveToFirst fails and getString throws; the only caller wraps
            // this call in a try.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else return null;
    }
}
