/*
 * Builds a title-less dialog whose content is a single frame of the given pixel size. The frame
 * holds an image fetched from the shared data manager by key, stretched to fill it. The three
 * println calls write a banner to standard output each time a dialog is built.
 */
package com.rentevo.lib.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.lib.manager.GvDataManager;

public class GvRichDialog extends Dialog {

    FrameLayout backgroundImageLayout;
    FrameLayout.LayoutParams backGroundParam;
    
    /**
     * _with and _height are passed straight through as layout sizes, so the constants FILL_PARENT
     * and WRAP_CONTENT work as well as pixel counts.
     */
    public GvRichDialog(Context context, int _with, int _height, int _style) {
        super(context, _style);
        System.out.println("+-------------------------------");
        System.out.println("|\tshowLoginDialogue\t ");
        System.out.println("+-------------------------------");
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        backgroundImageLayout = new FrameLayout(context);
        backGroundParam = new FrameLayout.LayoutParams(_with, _height);
        backgroundImageLayout.setLayoutParams(backGroundParam);

        ImageView topBgImage = new ImageView(context);
        topBgImage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        topBgImage.setImageDrawable(GvDataManager.shared().getDrawable(
                "live_sorry_img"));
        backgroundImageLayout.addView(topBgImage);
        
        // The same params object is used for the frame and for the content view, so both share one
        // size.
        setContentView(backgroundImageLayout, backGroundParam);
    }
}
