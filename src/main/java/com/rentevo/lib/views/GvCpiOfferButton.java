/*
 * Builds an image button pinned to the top-right corner of a FrameLayout parent, 138 by 49 dp and
 * 100 dp down from the top, with its background taken from the shared data manager by key. It
 * starts invisible, so another caller must make it visible.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rentevo.lib.manager.GvDataManager;

public class GvCpiOfferButton extends ImageButton {

    public GvCpiOfferButton(Context context) {
        super(context);
        
        // creates layout params
        FrameLayout.LayoutParams offerButtonParam = new FrameLayout.LayoutParams(
                getPxFromDip(138), getPxFromDip(49));
        offerButtonParam.gravity = (Gravity.TOP | Gravity.RIGHT);
        
        offerButtonParam.topMargin = getPxFromDip(100);
        
        // sets layout params to this view
        setLayoutParams(offerButtonParam);
        setBackgroundDrawable(GvDataManager.shared().getDrawable("more_zen_points"));
        setClickable(true);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Converts dp to whole pixels with the current display density; at density 2.0, 138 dp gives
     * 276 px, and the int cast drops any fraction.
     */
    public int getPxFromDip(int _dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                _dip, this.getResources().getDisplayMetrics());
    }
}
