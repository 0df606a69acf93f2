/*
 * Builds a 400 by 50 dp frame centered horizontally at the top of a FrameLayout parent, with a
 * background drawable from the shared data manager. It starts invisible, so whoever adds it must
 * show it.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rentevo.lib.manager.GvDataManager;

public class GvLiveWelcomBackView extends FrameLayout {
    public GvLiveWelcomBackView(Context context) {
        super(context);
        
        // creates layout params
        FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(
                getPxFromDip(400), getPxFromDip(50));
        viewParam.gravity = (Gravity.CENTER | Gravity.TOP);
        
        // sets layout params to this view
        setLayoutParams(viewParam);
        setVisibility(View.INVISIBLE);
        setBackgroundDrawable(GvDataManager.shared().getDrawable("live_login_base"));
    }

    public int getPxFromDip(int _dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                _dip, this.getResources().getDisplayMetrics());
    }
}
