/*
 * Button that can be declared in layout XML. On click it opens the live screen at the login
 * startup URL when the user is logged in, and otherwise shows the login dialog.
 */
package com.rentevo.nexus2.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class RentevoLiveButton extends Button implements View.OnClickListener{

	private Context myContext;

	public RentevoLiveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myContext = context;
		// The button listens to its own clicks, so setting another click listener would replace
		// this behaviour.
		setOnClickListener(this);

		System.out.println("+-------------------------------");
		System.out.println("|"+"Create\tRentevoLiveButton"+"\t ");
		System.out.println("+-------------------------------");
	}

	@Override
	public void onClick(View view) {


		if(RentevoLive.shared().isLogined()){
			RentevoLive.shared().openRentevoLive(RentevoLive.shared().getLoginStartupUrl());
		}else{
			RentevoLive.shared().showLoginDialogue();
		}
		
	}

}
