/*
 * An untitled, transparent dialog whose whole content is a LiveWebView loading the shared login
 * URL, with the login header appended as the query string. Both constructors connect the web view
 * to the shared event listener. If the user is still not logged in when the dialog is dismissed,
 * they send EVENT_LOGIN_DISMISSED through the web view. The second constructor also puts "log=1&"
 * before the header.
 */
package com.rentevo.nexus2.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.rentevo.test.R;

public class RentevoLiveLoginDialog extends Dialog {

	public RentevoLiveLoginDialog(Context context) {
		super(context,R.style.Transparent);
		
		System.out.println("+-------------------------------");
		System.out.println("|"+"\tshowLoginDialogue"+"\t ");
		System.out.println("+-------------------------------");

		// requestWindowFeature must come before setContentView, which is why this order is used.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_login);

		final LiveWebView web = (LiveWebView)findViewById(R.id.LiveLoginWeb);
		web.setEventListener(RentevoLive.shared().getLiveEventListener());
		web.loadUrl(RentevoLive.shared().getLoginUrl()+'?'+RentevoLive.shared().getLoginHeader());
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Login state is checked at dismiss time, so a dialog closed after a successful
				// login sends no event.
				if(RentevoLive.shared().isLogined()==false){
					web.sendEvent(RentevoLive.EVENT_LOGIN_DISMISSED);
				}
			}
		});
	}
	
	public RentevoLiveLoginDialog(Context context,final RentevoLive.RentevoLiveEventListener _listener) {
		super(context,R.style.Transparent);

		System.out.println("+-------------------------------");
		System.out.println("|"+"\trequestLogin"+"\t ");
		System.out.println("+-------------------------------");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_login);

		// The query string here becomes "log=1&" followed by the header, whereas the first
		// constructor uses the header alone.
		final String loginUrl = RentevoLive.shared().getLoginUrl()+"?log=1&"+ RentevoLive.shared().getLoginHeader();
		final LiveWebView web = (LiveWebView)findViewById(R.id.LiveLoginWeb);
		web.setEventListener(RentevoLive.shared().getLiveEventListener());
		web.loadUrl(loginUrl);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(RentevoLive.shared().isLogined()==false){
					web.sendEvent(RentevoLive.EVENT_LOGIN_DISMISSED);
				}
			}
		});
	}
}
