/*
 * Bridge whose annotated methods are called from a WebView's JavaScript. Each call posts its work
 * to a Handler, so it runs on the thread that constructed this object rather than on the calling
 * thread. The calls dismiss the popup dialog, open a notice page through PopUpNotice, toggle the
 * receive-all button, or forward indexes to GLRenderer_2 or the activity's handler.
 */
package com.ixnofen.net.javascript;

import GLRenderer.GLRenderer_2;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.dynastywarlord.global.PopUpNotice;
import com.rentevo.dynastywarlord.global.R;

public final class JavaScriptNativeInterface {

    HistoryOfThreeKingdoms m_context;
    Dialog m_dialog;
    String m_url;
    private PopUpNotice mWebViewCtr = null;
    /**
     * Created without a Looper argument, so it binds to the constructing thread, which must have a
     * Looper.
     */
    private final Handler handler = new Handler();

    /**
     * Instantiate the interface and set the context
     */
    public JavaScriptNativeInterface(HistoryOfThreeKingdoms c, Dialog dialog, String url) {

        m_context = c;
        m_dialog = dialog;
        m_url = url;
        mWebViewCtr = new PopUpNotice(m_context);
    }

    @JavascriptInterface
    public void viewNotice(final String userIdx, final String idx, final String type) {
        handler.post(new Runnable() {
            public void run() {
                if( m_dialog != null )
                    m_dialog.dismiss();
                mWebViewCtr.setUserIdx(userIdx);
                mWebViewCtr.setNoticeType(type);

                // Server selections 0, 1 and 2 each pick a notice host and port. Any other value
                // falls back to the same address as 0.
                if (GLRenderer_2.getSelectServer() == 0)
					mWebViewCtr.startWebView("http://203.0.113.10:8001/notice/getNotice.asp?noticeIdx=" + idx);
				else if( GLRenderer_2.getSelectServer() == 1)
					mWebViewCtr.startWebView("http://203.0.113.10:8002/notice/getNotice.asp?noticeIdx=" + idx);
				else if( GLRenderer_2.getSelectServer() == 2)
					mWebViewCtr.startWebView("http://203.0.113.20:8001/notice/getNotice.asp?noticeIdx="+idx);
				else
					mWebViewCtr.startWebView("http://203.0.113.10:8001/notice/getNotice.asp?noticeIdx=" + idx);
            }
        });
    }

    @JavascriptInterface
    public void viewHeroInfo( final String unitIdx ) {
        handler.post(new Runnable() {
            public void run() {
                if( m_dialog != null )
                    m_dialog.dismiss();
                // unitIdx must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException inside the posted runnable.
                GLRenderer_2.viewHeroInfo(Integer.valueOf(unitIdx));
            }
        });
    }

    @JavascriptInterface
    public void tabClick( final String tabIdx ) {
        handler.post(new Runnable() {
            public void run() {
                // Reads m_dialog without a null check. Tab "1" hides the button, "2" shows it, and
                // any other value leaves it unchanged.
                Button allRecv = (Button) m_dialog.findViewById(R.id.btn_popup_allrecv);
                if( tabIdx.compareTo("1") == 0 )
                    allRecv.setVisibility(View.GONE);
                else if( tabIdx.compareTo("2") == 0 )
                    allRecv.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void getGiftFromIndex( final String giftIdx ) {
        handler.post(new Runnable() {
            public void run() {
                // Leaves the dialog open, unlike viewNotice and viewHeroInfo.
                GLRenderer_2.getGiftFromIdx(Integer.valueOf(giftIdx));
            }
        });
    }

    @JavascriptInterface
    public void goMainPage(final String tabIdx, final String userIdx) {
        handler.post(new Runnable() {
            public void run() {
                Message msg = m_context.getHandler().obtainMessage();
                // Message code 8 carries both indexes as strings. Concatenating "" turns a null
                // argument into the text "null".
                msg.what = 8;
                Bundle bundle = new Bundle();
                bundle.putString("userIdx", userIdx + "" );
                bundle.putString("tabIdx", tabIdx + "" );
                msg.setData(bundle);
                m_context.getHandler().sendMessage(msg);
                Log.d("_ndk_", "goMainPage : " + tabIdx + " userIdx : " + userIdx );
            }
        });
    }
}
