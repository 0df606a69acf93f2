/*
 * Builds a clickable 169 by 46 dp image button anchored to the top-right of a FrameLayout parent,
 * inset 20 dp from the right edge. Its background is a drawable fetched from the shared data
 * manager by key.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rentevo.lib.manager.GvDataManager;

public class GvLiveButton extends ImageButton {
    public GvLiveButton(Context context) {
        super(context);
        
        // creates layout params
        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(
                getPxFromDip(169), getPxFromDip(46));
        buttonParam.gravity = (Gravity.TOP | Gravity.RIGHT);
        buttonParam.rightMargin = getPxFromDip(20);
        
        // sets layout params to this view
        setLayoutParams(buttonParam);
        setBackgroundDrawable(GvDataManager.shared().getDrawable("bi_button"));
        setClickable(true);
    }

    /**
     * The int cast truncates, so at density 1.5 a 169 dp width becomes 253 px rather than 253.5.
     */
    public int getPxFromDip(int _dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                _dip, this.getResources().getDisplayMetrics());
    }
}
