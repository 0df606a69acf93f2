/*
 * Builds a full-screen white overlay that shows two agreement documents in web views, one check
 * button under each, and an accept button that stays blocked until both boxes are checked. The
 * constructor assembles every child view up front. setDrmView2 must run getDrmBaseView before the
 * two getCertifiSelectLayout calls, because they read the web area height it sets. Nothing loads
 * until init is called, which fetches both remote pages. DrmWebView swaps a page for a bundled
 * asset when loading fails, times out, or the page script asks for it.
 */
package com.rentevo.lib.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvProfileSender;
import com.rentevo.lib.utils.GvUtils;

/**
 * The root container starts INVISIBLE and is clickable, so while shown it takes the touches meant
 * for views beneath it. Layers added later are drawn above earlier ones.
 */
public class DrmView extends FrameLayout
{
    public static int CERTIFIY_MAIN_LAYOUT   			= 100;
    public static int CERTIFIY_SELECT_LAYOUT 			= 101;
    public static int CERTIFIY_MESSAGE_OK_LAYOUT 		= 102;
    public static int CERTIFIY_MESSAGE_YES_NO_LAYOUT 	= 103;

    public static int CERTIFIY_MESSAGE_INFO_TEXT_VIEW = 105;
    public static int CERTIFIY_MESSAGE_SMS_TEXT_VIEW = 106;
    public static int CERTIFIY_SUB_LAYOUT_1 = 107;
    public static int CERTIFIY_SUB_LAYOUT_2 = 108;
    public static int CERTIFIY_BUTTOM_LAYOUT = 109;
    public static int CERTIFIY_WEBVIEW1 = 110;
    public static int CERTIFIY_WEBVIEW2 = 111;

    /**
     * The accept button sits under certiButtonYesDisable in the same frame. While that overlay is
     * visible it receives the taps, so accepting is only reachable once the check buttons hide it.
     */
    ImageButton certiButtonYes;
    ImageButton certiButtonYesDisable;

    /**
     * Created on the constructing thread, so the load-timeout runnables posted by DrmWebView run
     * on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    private static final String URL1 = "http://live.auth.example/auth_term.php";
    private static final String URL2 = "http://live.auth.example/auth_privacy.php";

    int rentevoInternalAccount;
    /**
     * Surface rotation given to the constructor. It only picks the landscape or portrait
     * arrangement in getDrmBaseView.
     */
    int rotation;
    /**
     * Set by getDrmBaseView and read in getCertifiSelectLayout as the dp height of each web area,
     * so the base view has to be built first.
     */
    int webViewHeight;
    int webViewWith;
    /**
     * One counter shared by both check buttons. Each select adds 1 and each deselect subtracts 1,
     * so it stays between 0 and 2 and equals 2 only when both boxes are selected.
     */
    int checkCount;

    /**
     * Spinners overlaid on the centre of each web view. They are shown and hidden through layoutId
     * by the DrmWebView page callbacks.
     */
    private ProgressBar prograss1;
    private ProgressBar prograss2;
    private DrmWebView webView1;
    private DrmWebView webView2;

    private TextView version;

    /**
     * Children are added in this order: the invisible message panel, the agreement body with its
     * button bar, the header background and logo, and the version label. The header therefore
     * draws over the body's 84dp top padding, which leaves room for the 76dp header.
     */
    public DrmView(Context context , int _rotation)
    {
        super(context);
        rotation = _rotation;
        checkCount = 0;
        FrameLayout.LayoutParams paramframe = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        paramframe.gravity = Gravity.LEFT | Gravity.TOP;
        setLayoutParams(paramframe);
        setId(CERTIFIY_MAIN_LAYOUT);
        setVisibility(View.INVISIBLE);
        setClickable(true);
        setFocusableInTouchMode(true);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.WHITE);

        ImageView topBgImage = new ImageView(context);
        FrameLayout.LayoutParams topBgImageparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(76));
        topBgImage.setLayoutParams(topBgImageparam);
        topBgImage.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_bg"));

        ImageView topImage = new ImageView(context);
        FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(getPxFromDip(186), getPxFromDip(66));
        lparam.gravity = Gravity.LEFT | Gravity.TOP;
        lparam.topMargin = getPxFromDip(8);
        lparam.leftMargin = getPxFromDip(20);
        topImage.setLayoutParams(lparam);
        topImage.setImageDrawable(GvDataManager.shared().getDrawable("rentevo_logo"));

        setSmsMessageView(context);
        setDrmView2(context);

        addView(topBgImage);
        addView(topImage);

        version = new TextView(context);
        version.setText("V9");
        version.setTextSize(7);
        version.setTextColor(Color.DKGRAY);
        FrameLayout.LayoutParams versionparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        versionparam.gravity = Gravity.LEFT | Gravity.BOTTOM;
        version.setLayoutParams(versionparam);
        addView(version);
    }

    /**
     * Drops the view references held in fields. The web views and spinners keep their references.
     */
    public void release()
    {
        version = null;
        certiButtonYes = null;
        certiButtonYesDisable = null;
    }

    /**
     * For ROTATION_90 or ROTATION_270 the two sections sit side by side in an 800x440dp box.
     * Otherwise they stack in a 480x700dp box. The web area height is 190dp in both cases.
     */
    private LinearLayout getDrmBaseView(Context context)
    {
        LinearLayout certifiSelectLayout = new LinearLayout(context);
        LayoutParams paramframe;
        if(rotation == Surface.ROTATION_90 ||  rotation == Surface.ROTATION_270)
        {
            webViewWith = 360;
            webViewHeight = 190;
            certifiSelectLayout.setOrientation(LinearLayout.HORIZONTAL);
            paramframe = new FrameLayout.LayoutParams(getPxFromDip(800) , getPxFromDip(440));
        }
        else
        {
            webViewWith = 450;
            webViewHeight = 190;
            certifiSelectLayout.setOrientation(LinearLayout.VERTICAL);
            paramframe = new FrameLayout.LayoutParams(getPxFromDip(480) , getPxFromDip(700));
        }

        certifiSelectLayout.setId(CERTIFIY_SELECT_LAYOUT);
        paramframe.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        certifiSelectLayout.setPadding(getPxFromDip(14), getPxFromDip(84), getPxFromDip(14), getPxFromDip(14));
        certifiSelectLayout.setBackgroundColor(Color.WHITE);
        certifiSelectLayout.setLayoutParams(paramframe);
        return certifiSelectLayout;
    }

    /**
     * Builds one agreement section: a title image, a web view with a centred spinner, and a check
     * button. The id decides which title asset, web view field, spinner and layoutId are used. Any
     * id other than CERTIFIY_SUB_LAYOUT_1 takes the second set.
     */
    private LinearLayout getCertifiSelectLayout(Context context , int id)
    {
        LinearLayout certifiSelectLayout = new LinearLayout(context);
        certifiSelectLayout.setId(id);
        // FILL_PARENT with weight 1 on both sections makes them split the base layout equally, by
        // width in the horizontal case and by height in the vertical case.
        LinearLayout.LayoutParams paramframe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        paramframe.weight = 1;

        certifiSelectLayout.setLayoutParams(paramframe);
        certifiSelectLayout.setPadding(getPxFromDip(14), getPxFromDip(8), getPxFromDip(14), getPxFromDip(0));

        certifiSelectLayout.setOrientation(LinearLayout.VERTICAL);
        certifiSelectLayout.setBackgroundColor(Color.WHITE);
        FrameLayout titImageLayout = new FrameLayout(context);

        FrameLayout.LayoutParams titImageLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(55));
        titImageLayoutParam.gravity = Gravity.CENTER;
        titImageLayout.setLayoutParams(titImageLayoutParam);

        ImageView titImage = new ImageView(this.getContext());
        FrameLayout.LayoutParams titImageParam;
        if(id == CERTIFIY_SUB_LAYOUT_1)
        {
            titImageParam = new FrameLayout.LayoutParams(getPxFromDip(165), getPxFromDip(28));
            titImage.setImageDrawable(GvDataManager.shared().getDrawable("auth_tit1"));
        }
        else
        {
            titImageParam = new FrameLayout.LayoutParams(getPxFromDip(263), getPxFromDip(28));
            titImage.setImageDrawable(GvDataManager.shared().getDrawable("auth_tit2"));
        }
        titImageParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titImage.setLayoutParams(titImageParam);

        titImageLayout.addView(titImage);

        certifiSelectLayout.addView(titImageLayout);

        FrameLayout webLayout = new FrameLayout(context);
        FrameLayout.LayoutParams webLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, getPxFromDip(webViewHeight));
        webLayout.setLayoutParams(webLayoutParam);

        LinearLayout.LayoutParams webparame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        if(id == CERTIFIY_SUB_LAYOUT_1)
        {
            webView1 = new DrmWebView(context);
            webView1.setBackgroundColor(Color.WHITE);
            webView1.setLayoutParams(webparame);
            webView1.layoutId = CERTIFIY_WEBVIEW1;
            webLayout.addView(webView1 , webView1.getLayoutParams());
            prograss1 = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams param = new LayoutParams(getPxFromDip(40) , getPxFromDip(40) , Gravity.CENTER);
            webLayout.addView(prograss1 , param);
            certifiSelectLayout.addView(webLayout , webLayout.getLayoutParams());
        }
        else
        {
            webView2 = new DrmWebView(context);
            webView2.setBackgroundColor(Color.WHITE);
            webView2.setLayoutParams(webparame);
            webView2.layoutId = CERTIFIY_WEBVIEW2;
            webLayout.addView(webView2 , webView2.getLayoutParams());
            prograss2 = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams param = new LayoutParams(getPxFromDip(40) , getPxFromDip(40) , Gravity.CENTER);
            webLayout.addView(prograss2 , param);
            certifiSelectLayout.addView(webLayout , webLayout.getLayoutParams());
        }

        LinearLayout checkButtonLayout = new LinearLayout(context);
        checkButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams checkButtonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getPxFromDip(34));
        checkButtonLayoutParam.gravity = Gravity.LEFT | Gravity.TOP;
        checkButtonLayoutParam.topMargin = getPxFromDip(12);
        checkButtonLayout.setLayoutParams(checkButtonLayoutParam);

        final ImageButton checkButton = new ImageButton(context);
        FrameLayout.LayoutParams checkButtonParam = new FrameLayout.LayoutParams(getPxFromDip(121), getPxFromDip(34));
        checkButtonParam.gravity = Gravity.LEFT | Gravity.TOP;
        checkButton.setScaleType(ScaleType.FIT_XY);
        checkButton.setLayoutParams(checkButtonParam);
        Drawable btSelect = GvDataManager.shared().getDrawable("bt_check");
        Drawable btDeselect = GvDataManager.shared().getDrawable("bt_uncheck");

        // Shows bt_check while the button is selected and bt_uncheck otherwise. The catch-all
        // empty state set must be added last because a StateListDrawable uses the first entry that
        // matches.
        StateListDrawable btDrawables = new StateListDrawable();
        btDrawables.addState(new int[] { android.R.attr.state_selected },btSelect);
        btDrawables.addState(new int[]{},btDeselect);

        checkButton.setBackgroundDrawable(btDrawables);
        checkButtonLayout.addView(checkButton);

        ImageView agreeImage = new ImageView(context);
        FrameLayout.LayoutParams agreeImageParam = new FrameLayout.LayoutParams(getPxFromDip(86), getPxFromDip(34));
        agreeImageParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
        agreeImageParam.topMargin = getPxFromDip(14);
        agreeImageParam.leftMargin = getPxFromDip(5);
        agreeImage.setLayoutParams(agreeImageParam);
        agreeImage.setImageDrawable(GvDataManager.shared().getDrawable("check_text"));
        agreeImage.setBackgroundColor(Color.WHITE);

        // certiButtonYes is created later, in getButtomLayout, but this listener only reads it at
        // click time, after the constructor has finished. Example: checking the first box gives a
        // count of 1 and keeps the overlay, checking the second gives 2 and unblocks, and
        // unchecking either drops back to 1 and blocks again.
        checkButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(checkButton.isSelected()){
                    checkButton.setSelected(false);
                    checkCount --;
                }
                else{
                    checkButton.setSelected(true);
                    checkCount ++;
                }
                if(checkCount < 2)
                {
                    certiButtonYes.setEnabled(false);
                    certiButtonYesDisable.setVisibility(View.VISIBLE);

                }
                else {
                    certiButtonYes.setEnabled(true);
                    certiButtonYesDisable.setVisibility(View.INVISIBLE);
                }
            }
        });

        certifiSelectLayout.addView(checkButtonLayout);
        return certifiSelectLayout;
    }

    /**
     * Both pages get the same query string, built from profile and device values, for example
     * "?CORP=<code>&GID=<gid>&...&membership_type=<code>". webView1 and webView2 must already
     * exist, which the constructor ensures.
     */
    private void loadAuthPage(Context _context)
    {
        StringBuffer urlParam = new StringBuffer();
        urlParam.append("?CORP=").append(GvProfileData.getCorporationCode());
        urlParam.append("&GID=").append(GvProfileData.getGid());
        urlParam.append("&market=").append(GvProfileData.getCompany());
        urlParam.append("&sale_cd=").append(GvProfileData.getSale_cd());
        urlParam.append("&locale=").append(GvUtils.getLanguageCode());
        urlParam.append("&MCC=").append(GvUtils.getNetworkMcc(_context));
        urlParam.append("&membership_type=").append(GvProfileData.getMembershipCode());

        webView1.loadUrl(URL1 + urlParam.toString());
        webView2.loadUrl(URL2 + urlParam.toString());
    }

    /**
     * The 80dp bar is pinned to the bottom of the root frame, 18dp up. The accept button and its
     * blocking overlay share one LayoutParams, so they occupy exactly the same spot.
     */
    private FrameLayout getButtomLayout(Context context)
    {
        FrameLayout buttonLayout = new FrameLayout(context);
        buttonLayout.setId(CERTIFIY_BUTTOM_LAYOUT);

        certiButtonYes = new ImageButton(context);
        FrameLayout.LayoutParams buttonLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(80));
        buttonLayoutParam.gravity = Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM;
        buttonLayoutParam.bottomMargin = getPxFromDip(18);
        buttonLayout.setLayoutParams(buttonLayoutParam);
        FrameLayout.LayoutParams buttonparam = new FrameLayout.LayoutParams(getPxFromDip(246), getPxFromDip(65));
        buttonparam.gravity = Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM;
        certiButtonYes.setScaleType(ScaleType.FIT_XY);
        certiButtonYes.setLayoutParams(buttonparam);
        Drawable btOn = GvDataManager.shared().getDrawable("btt_normal");
        Drawable btOver  = GvDataManager.shared().getDrawable("btt_touch");
        StateListDrawable drawables = new StateListDrawable();
        drawables.addState(new int[] { android.R.attr.state_pressed },btOver);
        drawables.addState(new int[]{},btOn);

        certiButtonYes.setBackgroundDrawable(drawables);

        // Records acceptance in the profile before sending it. The sender is run with the argument
        // "0", while the message panel's yes button uses "1".
        certiButtonYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GvProfileData.setAcceptTerms(context, true);
                GvProfileSender sendProfile = new GvProfileSender();
                sendProfile.setProfileData(context);
                sendProfile.execute("0");
            }
        });

        // It has no state list and is added after certiButtonYes, so it covers it until the check
        // buttons make it invisible.
        certiButtonYesDisable = new ImageButton(context);
        certiButtonYesDisable.setScaleType(ScaleType.FIT_XY);
        certiButtonYesDisable.setLayoutParams(buttonparam);
        certiButtonYesDisable.setBackgroundDrawable(GvDataManager.shared().getDrawable("btt_touch"));

        certiButtonYesDisable.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog cannot be dismissed by back or outside taps. Its OK handler is empty,
                // so OK only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("약관 동의");
                builder.setMessage("서비스 이용약관 및 개인정보 수집 및 이용안내에 동의해 주세요");
                builder.setPositiveButton("OK",new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });

                AlertDialog alertDlg = builder.create();
                alertDlg.setCancelable(false);
                alertDlg.show();
            }
        });
        buttonLayout.addView(certiButtonYes);
        buttonLayout.addView(certiButtonYesDisable);
        return buttonLayout;
    }

    /**
     * Web views are created inside getCertifiSelectLayout, so loadAuthPage can only run after this
     * method. The button bar is added after the body so it draws on top of the body's lower edge.
     */
    private void setDrmView2(Context context)
    {
        LinearLayout drmBase = getDrmBaseView(context);
        LinearLayout certifiSelect = getCertifiSelectLayout(context , CERTIFIY_SUB_LAYOUT_1);
        LinearLayout certifiSelect2 = getCertifiSelectLayout(context , CERTIFIY_SUB_LAYOUT_2);

        drmBase.addView(certifiSelect , certifiSelect.getLayoutParams());
        drmBase.addView(certifiSelect2 , certifiSelect2.getLayoutParams());

        FrameLayout buttomLayout = getButtomLayout(context);
        addView(drmBase, drmBase.getLayoutParams());
        addView(buttomLayout);
    }

    /**
     * Starts both remote loads and sets the version label. The test-server flag takes precedence,
     * and after that server type 1 gets one label and every other value gets the other.
     */
    public void init(Context _context)
    {
        loadAuthPage(_context);
        if(GvProfileData.isTestServer())
        {
            version.setText("V9-Test Server-v2.1.9");
        }
        else{
            if(GvProfileData.getServerType() == 1)
                version.setText("V9-IDC-v2.1.9");
            else
                version.setText("V9-AWS-v2.1.9");
        }
    }

    /**
     * Builds a 320x240dp centred panel that starts INVISIBLE. It holds a text view with id
     * CERTIFIY_MESSAGE_SMS_TEXT_VIEW and yes and no buttons. Nothing in this class shows it or
     * sets its text.
     */
    private void setSmsMessageView(Context context)
    {
        final LinearLayout certifySMSLayout = new LinearLayout(context);
        certifySMSLayout.setId(CERTIFIY_MESSAGE_YES_NO_LAYOUT);

        LayoutParams paramframe = new FrameLayout.LayoutParams(getPxFromDip(320) , getPxFromDip(240));
        paramframe.gravity = Gravity.CENTER;
        certifySMSLayout.setOrientation(LinearLayout.VERTICAL);
        certifySMSLayout.setBackgroundColor(0x8801FFFF);
        certifySMSLayout.setVisibility(View.INVISIBLE);
        FrameLayout messageLayout = new FrameLayout(context);
        messageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT , FrameLayout.LayoutParams.FILL_PARENT));
        messageLayout.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams messageParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        messageParam.gravity = Gravity.CENTER;
        TextView infoMessageTextView = new TextView(context);
        infoMessageTextView.setLayoutParams(messageParam);
        infoMessageTextView.setId(CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
        infoMessageTextView.setTextColor(0xFF121212);
        infoMessageTextView.setTextSize(19);
        infoMessageTextView.setGravity(Gravity.CENTER);
        messageLayout.addView(infoMessageTextView);

        // Weight 1 gives the message area all of the panel height the 65dp button row does not
        // use.
        LinearLayout.LayoutParams webparame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        webparame.weight = 1;
        certifySMSLayout.addView(messageLayout, webparame);

        FrameLayout buttonLayout = new FrameLayout(context);
        FrameLayout.LayoutParams buttonLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getPxFromDip(65));
        buttonLayoutParam.gravity = Gravity.CENTER;
        buttonLayout.setLayoutParams(buttonLayoutParam);
        buttonLayout.setBackgroundColor(Color.WHITE);

        ImageButton smsYesButtone = new ImageButton(context);
        // Both buttons use centre gravity. In a FrameLayout a left margin shifts the child right
        // and a right margin shifts it left. With a 320dp row and 140dp buttons, the centred start
        // is 90dp, so yes covers 165 to 305dp and no covers 15 to 155dp.
        FrameLayout.LayoutParams smsYesButtoneParam = new FrameLayout.LayoutParams(getPxFromDip(140), getPxFromDip(65));
        smsYesButtoneParam.gravity = Gravity.CENTER;
        smsYesButtoneParam.leftMargin = getPxFromDip(75);
        smsYesButtone.setLayoutParams(smsYesButtoneParam);
        Drawable btOn = GvDataManager.shared().getDrawable("btt_yes");
        Drawable btOver = GvDataManager.shared().getDrawable("btt_yes_over");
        StateListDrawable drawables = new StateListDrawable();
        drawables.addState(new int[] { android.R.attr.state_pressed },btOver);
        drawables.addState(new int[]{},btOn);
        smsYesButtone.setBackgroundDrawable(drawables);

        smsYesButtone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GvProfileSender sendProfile = new GvProfileSender();
                sendProfile.setProfileData(context);
                sendProfile.execute("1");
            }
        });

        Button smsNoButtone = new Button(context);
        FrameLayout.LayoutParams smsNoButtoneParam = new FrameLayout.LayoutParams(getPxFromDip(140), getPxFromDip(65));
        smsNoButtoneParam.gravity = Gravity.CENTER;
        smsNoButtoneParam.rightMargin = getPxFromDip(75);
        smsNoButtone.setLayoutParams(smsNoButtoneParam);
        Drawable btOn2 = GvDataManager.shared().getDrawable("btt_no");
        Drawable btOver2 = GvDataManager.shared().getDrawable("btt_no_over");
        StateListDrawable drawables2 = new StateListDrawable();
        drawables2.addState(new int[] { android.R.attr.state_pressed },btOver2);
        drawables2.addState(new int[]{},btOn2);
        smsNoButtone.setBackgroundDrawable(drawables2);
        smsNoButtone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts code 18 with null data and zero arguments through the message
                // manager. The handling happens elsewhere.
                GvMessageManager.shared().sendMessage(18, null, 0 , 0);
            }
        });

        buttonLayout.addView(smsNoButtone);
        buttonLayout.addView(smsYesButtone);
        certifySMSLayout.addView(buttonLayout);

        addView(certifySMSLayout, paramframe);
    }

    /**
     * Any id other than CERTIFIY_WEBVIEW1 targets the second spinner. Both spinners exist once the
     * constructor has run.
     */
    public void hidePrograss(int _id)
    {
        if(_id == CERTIFIY_WEBVIEW1)
            prograss1.setVisibility(View.GONE);
        else
            prograss2.setVisibility(View.GONE);
    }

    public void showPrograss(int _id)
    {
        if(_id == CERTIFIY_WEBVIEW1)
            prograss1.setVisibility(View.VISIBLE);
        else
            prograss2.setVisibility(View.VISIBLE);
    }

    /**
     * A WebView that records which section it belongs to in layoutId. It enables JavaScript and
     * exposes an object named liveapp. It watches page starts and finishes for a 10-second load
     * timeout, and falls back to bundled HTML through goToLocalPage.
     */
    public class DrmWebView extends WebView
    {
        /**
         * Milliseconds passed to postDelayed, so the fallback check runs 10 seconds after an http
         * page starts.
         */
        private static final int TIMEOUT = 10000;
        private boolean isLoginDialogue;
        /**
         * Set false when an http page starts and true when a page finishes. The delayed timeout
         * check reads it.
         */
        public boolean isLoadComplet;
        public boolean isTimeOut;
        Context mContext;

        /**
         * Set by the owner right after construction. The spinner calls and goToLocalPage use it to
         * choose between the first and second section.
         */
        public int layoutId;

        public DrmWebView(Context context)
        {
            super(context);
            mContext = context;
            setWebViewClient();
        }

        public DrmWebView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            mContext = context;
            setWebViewClient();
        }

        /**
         * Page script reaches these methods as liveapp.web_register(...) and
         * liveapp.app_error_page(). The second lets a served page ask for the bundled copy
         * instead.
         */
        final class DemoJavaScriptInterface
        {
            @JavascriptInterface
            public void web_register(String _data, String _id , String _pw , String _key , String _session)
            {
            }
            @JavascriptInterface
            public void app_error_page()
            {
                DrmWebView.this.goToLocalPage();
            }
        }

        // 웹뷰에 대한 clientInterface를 설정함
        @SuppressLint("SetJavaScriptEnabled")
        boolean setWebViewClient()
        {
            // Starts every new view with the timeout flag cleared, before any page can start.
            isTimeOut = false;
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            setFocusable(true);
            setFocusableInTouchMode(true);
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            addJavascriptInterface( new DemoJavaScriptInterface(), "liveapp") ;

            // On down or up the view requests focus if it lacks it. Returning false leaves the
            // event to the WebView's own touch handling.
            setOnTouchListener(new OnTouchListener()
            {
                public boolean onTouch(View arg0, MotionEvent arg1)
                {
                    switch (arg1.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!arg0.hasFocus())
                            {
                                arg0.requestFocus();
                            }
                            break;
                    }

                    return false;
                }
            });

            setWebViewClient(new WebViewClient()
            {
                // Returning true means the WebView does not follow link navigations, so each view
                // stays on the page it was given.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    return true;
                }

                // This legacy callback fires on load errors and swaps in the bundled page for this
                // section.
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl)
                {
                    goToLocalPage();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    showPrograss(layoutId);
                    if(url.contains("http://"))
                    {

                        isLoadComplet = false;

                        // If the timer fires before onPageFinished has marked completion,
                        // isTimeOut is set and the bundled page is loaded instead.
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(!isLoadComplet)
                                {
                                    isTimeOut = true;
                                    goToLocalPage();
                                }
                            }

                        }, TIMEOUT);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    hidePrograss(layoutId);
                    // For http pages completion is recorded only if no timeout happened. Any other
                    // page, such as the bundled fallback, is always marked complete.
                    if(url.contains("http://"))
                    {
                        if(!isTimeOut)
                        {
                            isLoadComplet = true;
                        }
                    }
                    else
                    {
                        isLoadComplet = true;
                    }
                }
            });

            setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view , int progress)
                {
                }

                // Returning true tells the WebView the app shows the alert itself. OK confirms the
                // JsResult. If building or showing the dialog throws, the exception is dropped and
                // true is still returned.
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
                {
                    try
                    {
                        new AlertDialog.Builder(view.getContext())
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1)
                                    {
                                        result.confirm();
                                    }
                                })
                                .setCancelable(true)
                                .create().show();
                    }
                    catch(Exception e)
                    {

                    }
                    return true;
                };

                // OK confirms and the negative button cancels the JsResult. Returning true tells
                // the WebView that the app handles the confirm dialog.
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
                {
                    try
                    {
                        (new AlertDialog.Builder(view.getContext()))
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                                .setNegativeButton("CANCLE", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                }
                                )
                                .create()
                                .show();
                    }
                    catch(Exception e)
                    {

                    }

                    return true;
                }
            });

            return true;
        }

        /**
         * The first section picks its terms asset by corporation code, with 1 versus any other
         * value. The second picks a privacy asset by membership code: 2 and 3 each have their own
         * page, and 1 and every other value share the lite page.
         */
        private void goToLocalPage()
        {
            if(layoutId == CERTIFIY_WEBVIEW1)
            {
                if(GvProfileData.getCorporationCode() == 1)
                    loadUrl("file:///android_asset/auth_terms_1.html");
                else
                    loadUrl("file:///android_asset/auth_terms_1_usa.html");
            }
            else
            {
                if(GvProfileData.getMembershipCode() == 2)
                    loadUrl("file:///android_asset/auth_privacy_full.html");
                else if(GvProfileData.getMembershipCode() == 3)
                    loadUrl("file:///android_asset/auth_privacy_kakao.html");
                else if(GvProfileData.getMembershipCode() == 1)
                    loadUrl("file:///android_asset/auth_privacy_lite.html");
                else
                    loadUrl("file:///android_asset/auth_privacy_lite.html");
            }
        }
    }

    /**
     * The dp-to-pixel conversion is delegated to GvDrmActivity.getRatioPx. Every size and margin
     * in this view goes through it.
     */
    public int getPxFromDip(int _dip)
    {
        return GvDrmActivity.getRatioPx(_dip);
    }
}
