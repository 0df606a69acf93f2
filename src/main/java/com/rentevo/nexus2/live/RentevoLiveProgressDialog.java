/*
 * An untitled, transparent dialog showing the progressbar layout; the activity displays it until
 * the delayed first page load starts.
 */
package com.rentevo.nexus2.live;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.rentevo.test.R;

public class RentevoLiveProgressDialog extends Dialog {

	public RentevoLiveProgressDialog(Context context) {
		super(context,R.style.Transparent);

		System.out.println("+-------------------------------");
		System.out.println("|"+"\tshowLoginDialogue"+"\t ");
		System.out.println("+-------------------------------");

		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressbar);
	}
	
}
