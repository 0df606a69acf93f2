/*
 * Builds a hidden frame that holds a news banner. Its height depends on the banner type: a normal
 * banner gets a 160-unit strip across the full width, and any other type fills its parent.
 */
package com.rentevo.lib.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.news.GvNews;

public class GvNewsFrame extends FrameLayout {

    /**
     * Public flag for other code to read and set; nothing in this class uses it.
     */
    public boolean needToDisplay;
    public int bannerType;
    
    public GvNewsFrame(Context context, int _type) {
        super(context);
        
        bannerType = _type;
        // creates layout params
        FrameLayout.LayoutParams newsViewParam;
        // Any type other than NEWS_TYPE_NORMAL, including unknown values, falls through to the
        // full-screen size.
        if(bannerType == GvNews.NEWS_TYPE_NORMAL)
            newsViewParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    getPxFromDip(160));
        else
            newsViewParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
        
        // sets layout params to this view
        setLayoutParams(newsViewParam);

        setVisibility(INVISIBLE);
        setBackgroundColor(0xFF0000);
    }

    public int getPxFromDip(float _dip) {
        // Takes a float so fractional dp values can be passed to the activity's ratio helper.
        return GvActivity.getRatioPx(_dip);
    }
}
