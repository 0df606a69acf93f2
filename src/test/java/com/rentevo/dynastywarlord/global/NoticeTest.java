package com.rentevo.dynastywarlord.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GLRenderer.GLRenderer_2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnofen.net.javascript.JavaScriptNativeInterface;
import com.rentevo.lib.profile.GvProfileData;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private static final String BOX = "/notice/getNoticeBox.asp?userIdx=";

	private HistoryOfThreeKingdoms game;

	@Before
	public void startGame() {
		// Each test starts from the default server; a test that needs another sets the property
		// itself.
		System.clearProperty(GLRenderer_2.SERVER_SETTING);
		Bundle profile = new Bundle();
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE
				| GvProfileData.OPT_PROCESS_KILL);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HistoryOfThreeKingdoms.class)
				.putExtra("profileBundle", profile);
		game = Robolectric.buildActivity(HistoryOfThreeKingdoms.class, start).setup().get();
	}

	@After
	public void clearServer() {
		System.clearProperty(GLRenderer_2.SERVER_SETTING);
		Bundle reset = new Bundle();
		// GvProfileData keeps the options statically, so they are reset for later tests.
		reset.putInt("disabled_options", 0);
		GvProfileData.setProfileWithBundle(reset);
	}

	private static ShadowWebView web(Dialog d) {
		return shadowOf((WebView) d.findViewById(R.id.webview_noti));
	}

	private PopUpNotice notice(String type) {
		PopUpNotice notice = new PopUpNotice(game);
		notice.setUserIdx("77");
		notice.setNoticeType(type);
		// userIdx 77 shows up in every box URL the notice leads to.
		notice.startWebView("http://notice.example/n?idx=3");
		return notice;
	}

	private Dialog openBox(int what, String tab) {
		Bundle data = new Bundle();
		data.putString("userIdx", "77");
		data.putString("tabIdx", tab);
		android.os.Message msg = game.getHandler().obtainMessage(what);
		msg.setData(data);
		msg.sendToTarget();
		// Runs the handler so the box exists before the latest dialog is read.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private JavaScriptNativeInterface bridge(Dialog box) {
		return (JavaScriptNativeInterface) web(box).getJavascriptInterface("android");
	}

	@Test
	public void noticeShowsThePageAndItsCloseOpensTheBox() {
		Dialog d = notice("1").mDialog;
		assertTrue(d.isShowing());
		// Notice dialogs use the transparent style.
		assertEquals(R.style.Transparent, ((ContextThemeWrapper) d.getContext()).getThemeResId());
		assertEquals(game.getString(R.string.notice_public_title), ((TextView) d.findViewById(R.id.notice_title)).getText().toString());
		assertEquals("http://notice.example/n?idx=3", web(d).getLastLoadedUrl());

		d.findViewById(R.id.btn_popup_close).performClick();
		assertFalse(d.isShowing());
		// The box opens through a posted message, so the looper must run first.
		ShadowLooper.idleMainLooper();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		// With the server property cleared the engine selects server 2, so the box comes from
		// server 2's host.
		assertEquals("http://203.0.113.20:8001" + BOX + "77&tabIdx=1", web(box).getLastLoadedUrl());
		// Tab 1 hides the all-receive button.
		assertEquals(View.GONE, box.findViewById(R.id.btn_popup_allrecv).getVisibility());
		assertTrue(bridge(box) instanceof JavaScriptNativeInterface);
	}

	@Test
	public void privateNoticeOfAnotherCallTypeClosesWithoutTheBox() {
		PopUpNotice notice = notice("2");
		Dialog d = notice.mDialog;
		assertEquals(game.getString(R.string.notice_private_title), ((TextView) d.findViewById(R.id.notice_title)).getText().toString());
		// With another call type set after opening, the close brings no box.
		notice.setCallType(PopUpNotice.WEBVIEWKIND_MOREGAME);
		d.findViewById(R.id.btn_popup_close).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		// No new dialog was opened, so the latest is still the notice.
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void boxLoadsFromTheSelectedServerAndCloses() {
		System.setProperty(GLRenderer_2.SERVER_SETTING, "1");
		Dialog box = openBox(8, "2");
		assertEquals("http://203.0.113.10:8002" + BOX + "77&tabIdx=2", web(box).getLastLoadedUrl());
		System.setProperty(GLRenderer_2.SERVER_SETTING, "0");
		Dialog other = openBox(0, "1");
		// Opening a second box dismisses the first.
		assertFalse(box.isShowing());
		assertEquals("http://203.0.113.10:8001" + BOX + "77&tabIdx=1", web(other).getLastLoadedUrl());
		other.findViewById(R.id.btn_popup_close).performClick();
		assertFalse(other.isShowing());
	}

	@Test
	public void viewNoticeClosesTheBoxAndOpensTheServersNotice() {
		// The index is the server number; 3 is neither 1 nor 2 and so shares the default host with
		// 0.
		String[] hosts = {"203.0.113.10:8001", "203.0.113.10:8002", "203.0.113.20:8001", "203.0.113.10:8001"};
		for (int server = 0; server < hosts.length; server++) {
			System.setProperty(GLRenderer_2.SERVER_SETTING, "" + server);
			Dialog box = openBox(0, "1");
			// Notice 5 opens from the current server's host, and the box closes.
			bridge(box).viewNotice("77", "5", "1");
			ShadowLooper.idleMainLooper();
			assertFalse(box.isShowing());
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals("http://" + hosts[server] + "/notice/getNotice.asp?noticeIdx=5", web(d).getLastLoadedUrl());
		}
	}

	@Test
	public void bridgeCallsReachTheEngineTheBoxAndTheGame() {
		Dialog box = openBox(0, "1");
		JavaScriptNativeInterface js = bridge(box);
		// from targetSdk 17 a page reaches only the methods marked @JavascriptInterface
		for (String call : new String[] { "viewNotice", "viewHeroInfo", "tabClick", "getGiftFromIndex", "goMainPage" })
			assertTrue(call, Arrays.stream(js.getClass().getMethods())
					.anyMatch(m -> m.getName().equals(call) && m.isAnnotationPresent(JavascriptInterface.class)));
		View allRecv = box.findViewById(R.id.btn_popup_allrecv);
		// Tab 2 shows the all-receive button, and tab 1 hides it again.
		js.tabClick("2");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, allRecv.getVisibility());
		js.tabClick("1");
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, allRecv.getVisibility());

		// A gift claim reaches the engine and leaves the box open; a hero view below closes it.
		js.getGiftFromIndex("7");
		ShadowLooper.idleMainLooper();
		assertEquals(7, GLRenderer_2.lastGiftIdx);
		assertTrue(box.isShowing());

		js.viewHeroInfo("12");
		ShadowLooper.idleMainLooper();
		assertEquals(12, GLRenderer_2.lastHeroInfo);
		assertFalse(box.isShowing());

		// goMainPage reopens the box on the given tab for the given user.
		js.goMainPage("2", "77");
		ShadowLooper.idleMainLooper();
		Dialog main = ShadowDialog.getLatestDialog();
		assertTrue(main.isShowing());
		assertEquals("http://203.0.113.20:8001" + BOX + "77&tabIdx=2", web(main).getLastLoadedUrl());
	}

	@Test
	public void noticeLinksStartTheirActivitiesAndWebLinksStay() {
		Dialog d = notice("1").mDialog;
		WebView view = (WebView) d.findViewById(R.id.webview_noti);
		// Dial for tel, send-to for mail and SMS, view for the store schemes; the intent's data is
		// the link as given.
		String[][] links = {{"tel:0101", Intent.ACTION_DIAL}, {"mailto:a@b.example", Intent.ACTION_SENDTO},
				{"sms:0101", Intent.ACTION_SENDTO}, {"tstore://PRODUCT_VIEW/1", Intent.ACTION_VIEW},
				{"market://details?id=x", Intent.ACTION_VIEW}};
		for (String[] link : links) {
			assertTrue(web(d).getWebViewClient().shouldOverrideUrlLoading(view, link[0]));
			Intent started = shadowOf(game).getNextStartedActivity();
			assertEquals(link[1], started.getAction());
			assertEquals(link[0], started.getDataString());
		}
		// An https link starts nothing and loads in the same view.
		assertTrue(web(d).getWebViewClient().shouldOverrideUrlLoading(view, "https://notice.example/2"));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("https://notice.example/2", web(d).getLastLoadedUrl());
	}

	@Test
	public void noticeLinksWithoutTheirAppLeaveTheNoticeOpen() {
		Dialog d = notice("1").mDialog;
		WebView view = (WebView) d.findViewById(R.id.webview_noti);
		// Robolectric then throws for intents no activity resolves, as on a device without the
		// app.
		shadowOf(game.getApplication()).checkActivities(true);
		for (String link : new String[] { "tel:0101", "mailto:a@b.example", "sms:0101", "tstore://PRODUCT_VIEW/1", "market://details?id=x" })
			assertTrue(link, web(d).getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertTrue(d.isShowing());
	}

	@Test
	public void javaScriptAlertIsConfirmedByOk() {
		Dialog d = notice("1").mDialog;
		WebView view = (WebView) d.findViewById(R.id.webview_noti);
		final boolean[] confirmed = {false};
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				confirmed[0] = r.getResult();
			}
		});
		assertTrue(web(d).getWebChromeClient().onJsAlert(view, "http://notice.example/n", "Saved", result));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Saved", shadowOf(alert).getMessage().toString());
		// Not confirmed until OK is pressed.
		assertFalse(confirmed[0]);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(confirmed[0]);
	}
}
