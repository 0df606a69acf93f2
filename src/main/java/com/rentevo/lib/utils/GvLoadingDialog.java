package com.rentevo.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class GvLoadingDialog extends Dialog {
	
	public GvLoadingDialog(Context context) {
		super(context);

		ProgressBar loadingView = null;
		FrameLayout.LayoutParams paramframe = 
			new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		paramframe.gravity = Gravity.CENTER;
			
		loadingView = new ProgressBar(context);
		loadingView.setLayoutParams(paramframe);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(loadingView);
}
}
