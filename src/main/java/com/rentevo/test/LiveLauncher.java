/*
 * Android activity that registers itself as the context of the shared RentevoLive instance, then
 * shows the main layout. It prints lifecycle transitions to standard output, and the Back key
 * finishes it, which leads onDestroy to end the process.
 */
package com.rentevo.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rentevo.nexus2.live.RentevoLive;

public class LiveLauncher extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    RentevoLive.shared().setContext(this);
	    setContentView(R.layout.main);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		System.out.println("+-------------------------------");
		System.out.println("|\tonResume()\t ");
		System.out.println("+-------------------------------");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		System.out.println("+-------------------------------");
		System.out.println("|\tonPause()\t ");
		System.out.println("+-------------------------------");
	}
	
	// kills the whole process once the activity is finished (not when it is recreated, e.g. on rotation)
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.out.println("+--------------------------");
		System.out.println("|  LiveLauncher onDestroy()");
		System.out.println("+--------------------------");
		if (isFinishing())
			android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    switch(keyCode)
	    {
	    	case KeyEvent.KEYCODE_BACK:
	    		// Returning true after finish() skips the default Back handling; onDestroy then
	    		// sees isFinishing() as true and kills the process.
	    		finish();
	    		return true;
	    }

	    // Every other key falls through to the default handling.
	    return super.onKeyDown(keyCode, event);
	}
}
