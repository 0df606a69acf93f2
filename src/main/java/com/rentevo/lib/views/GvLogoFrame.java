package com.rentevo.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;

/**
 * Shows a full-screen white splash with a centered logo, then plays a sound clip about 300 ms
 * after it appears. Visibility changes are posted to a Handler so that show and hide take effect
 * on the thread that created this frame. Hiding stops the sound and reports the end back to the
 * activity. The media player is a static field, so every instance shares one player, and each new
 * clip stops the previous one.
 */
public class GvLogoFrame extends FrameLayout {
    
    private void addLogoView(Context _context) {
        
        ImageView logo = new ImageView(_context);
        FrameLayout.LayoutParams layoutParam;
        
        // Sideways rotations get a larger logo (460 by 120 dp); upright ones get 350 by 91 dp.
        int rotation = GvActivity.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            layoutParam = new FrameLayout.LayoutParams(getPxFromDip(460),
                    getPxFromDip(120));
        else
            layoutParam = new FrameLayout.LayoutParams(getPxFromDip(350),
                    getPxFromDip(91));
        layoutParam.gravity = (Gravity.CENTER);
        logo.setLayoutParams(layoutParam);
        logo.setBackgroundDrawable(GvDataManager.shared().getDrawable(
                "rentevo_ci_l"));
        // A fixed id lets the logo be found later with findViewById.
        logo.setId(2313);
        addView(logo);
    }

    public GvLogoFrame(Context context) {
        super(context);
        // Kept so that the delayed sound callback in show has a Context to create the player from.
        mContext = context;
        
        // creates layout params
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        
        // sets layout params to this view
        setLayoutParams(layoutParam);

        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.WHITE);

        // Applied to both stereo channels each time a clip starts.
        mVolume = 0.8f;

        addLogoView(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch, so views underneath get no input while the splash covers them.
        return true;
    }

    // ----------------------------------
    // variables
    // ----------------------------------
    private Handler mHandler = new Handler();

    // ---------------------------------
    // Logo Sound
    // ---------------------------------
    private static MediaPlayer mBgmPlayer = null;
    private float mVolume;
    private Context mContext;

    // ----------------------------------
    // public methods
    // ----------------------------------
    public void show(final int _soundResId) {
        // Brought to the front first, so the splash draws above the views added after it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GvLogoFrame.this.bringToFront();
                GvLogoFrame.this.setVisibility(View.VISIBLE);
            }
        });
        // The clip starts 300 ms after the visibility change is posted, not at the same time.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GvLogoFrame.this.playSound(mContext, _soundResId);
            }
        }, 300);
    }

    public void hide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // GONE, unlike INVISIBLE, also frees the layout space the full-screen frame took.
                GvLogoFrame.this.setVisibility(View.GONE);
                stopBGMSound();
                // call back
                GvActivity.myActivity.onRentevoLogoEnd();
            }
        });
    }

    public int getPxFromDip(int _dip) {
        // Unlike the other views, this scales through the activity's ratio helper rather than
        // display density.
        return GvActivity.getRatioPx(_dip);
    }
    
    public void playSound(Context _context, int _resid) {
        try {
            // Any clip still playing is stopped and released before a new one is created, so only
            // one player exists at a time.
            stopBGMSound();
            mBgmPlayer = MediaPlayer.create(_context, _resid);
            // MediaPlayer.create returns null when the resource cannot be prepared; the clip is
            // then skipped without an error.
            if (mBgmPlayer != null) {
                mBgmPlayer.setVolume(mVolume, mVolume);
                mBgmPlayer.start();
            }
        } catch (Exception e) {
            // On any exception the partly built player is released and the static reference
            // cleared.
            stopBGMSound();
            e.printStackTrace();
        }
    }
    
    /**
     * Stop, release, then null: after release the player object can no longer be used, so the
     * reference is dropped.
     */
    public synchronized void stopBGMSound() {
        if(mBgmPlayer != null) {
            mBgmPlayer.stop();
            mBgmPlayer.release();
            mBgmPlayer = null;
        }
    }
}
