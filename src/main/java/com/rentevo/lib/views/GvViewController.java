/*
 * Holds a process-wide singleton that owns a transparent full-screen root frame. The root frame
 * carries the offer button and the logo splash, and other overlay views are found in it by id.
 * initialize creates the root and its children, addToTargetViewGroup attaches the root to an
 * activity's content view, and the show, hide and lookup methods then act on views under that
 * root. Lookups return null, and so do nothing, before initialize has run.
 */
package com.rentevo.lib.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GvViewController {

    /**
     * View ids used with setId and findViewById on the root frame; the offer button and logo must
     * keep distinct ids.
     */
    public static final int CPI_OFFER_BUTTON = 1;
    public static final int GV_LOGO = 301;
    public static final int NEWS_POS_FULL = -1;
    public static final int NEWS_POS_TOPDOWN = 0;
    public static final int NEWS_POS_BOTTOMUP = 1;
    
    public static final int NEWS_TEXT_IMAGE = 202;

    private static GvViewController _instance = null;

    /**
     * Lazily creates the instance on first call; later calls return the same object until
     * releaseAll clears it.
     */
    public static GvViewController shared() {
        if (_instance == null)
            _instance = new GvViewController();
        return _instance;
    }

    private GvMainFrame mainViewGroup;

    /**
     * An inner, non-static class, so each root frame holds a reference to the controller that
     * built it.
     */
    class GvMainFrame extends FrameLayout {

        public GvMainFrame(Context context) {
            super(context);

            // creates layout params
            FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);

            // sets layout params to this view
            setLayoutParams(viewParam);

            setVisibility(View.VISIBLE);
            setBackgroundColor(Color.TRANSPARENT);
        }

        public int getPxFromDip(int _dip) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    _dip, this.getResources().getDisplayMetrics());
        }

    }

    /**
     * Must run before addToTargetViewGroup and addBannerAddressId, which use mainViewGroup without
     * a null check. Each call builds a new root and replaces the previous reference.
     */
    public void initialize(Activity context) {

        // create root layout
        mainViewGroup = new GvMainFrame(context);

        GvCpiOfferButton offerButton = new GvCpiOfferButton(context);
        offerButton.setId(CPI_OFFER_BUTTON);
        // The offer button is added before the logo, so the logo frame draws above it.
        mainViewGroup.addView(offerButton, offerButton.getLayoutParams());

        GvLogoFrame frameLogo = new GvLogoFrame(context);
        frameLogo.setId(GV_LOGO);
        mainViewGroup.addView(frameLogo, frameLogo.getLayoutParams());
    }

    public void showRentevoLogo(int _soundResId) {
        // The cast assumes the view with GV_LOGO is a GvLogoFrame, which initialize guarantees.
        GvLogoFrame logo = (GvLogoFrame) getView(GV_LOGO);
        if(logo != null)
            logo.show(_soundResId);
    }

    public void hideRentevoLogo() {
        GvLogoFrame logo = (GvLogoFrame) getView(GV_LOGO);
        if(logo != null)
            logo.hide();
    }

    public void addToTargetViewGroup(ViewGroup _contentView) {
        // A View can have only one parent, so adding the same root to a second content view fails
        // unless it was removed first.
        _contentView.addView(mainViewGroup, mainViewGroup.getLayoutParams());
    }
    
    public void addBannerAddressId(Activity _context, int _bannerAddressId, int _type, int _newsPosition) {
        final GvNewsAddressView addressView = new GvNewsAddressView(_context, _bannerAddressId, _type, _newsPosition);
    
        mainViewGroup.addView(addressView, addressView.getLayoutParams());
    }

    public void addView(int _idx, View _view) {
        if (mainViewGroup != null) {
            mainViewGroup.addView(_view, _view.getLayoutParams());
        }
    }

    public View getView(int _idx) {
        // findViewById searches the root and all its descendants, so nested views can be found by
        // id too.
        return (mainViewGroup == null) ? null : mainViewGroup.findViewById(_idx);
    }

    public void showViewById(int _id) {
        View v = getView(_id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void hideViewById(int _id) {
        View v = getView(_id);
        if (v != null) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void releaseAll() {
        // Only the singleton reference is cleared; the root frame stays in any view group it was
        // added to, and the next shared() builds a fresh instance with no root.
        _instance = null;
    }
}
