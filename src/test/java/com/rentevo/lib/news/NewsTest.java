package com.rentevo.lib.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.lib.GvActivity;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.views.GvNewsAddressView;
import com.rentevo.lib.views.GvViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.NewsStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsTest.RealViewAnimator.class)
public class NewsTest {

	// Robolectric's ViewAnimator shadow skips showOnly and its fade animations, whose end counts an impression
	@Implements(android.widget.ViewAnimator.class)
	public static class RealViewAnimator extends org.robolectric.shadows.ShadowViewGroup {
	}

	// the game, adding the banner addresses after its GvNews.connect as a game does
	public static class Game extends HistoryOfThreeKingdoms {
		String clicked;

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			// 2001 is a rolling banner at the bottom; 3001 and 3002 are full-screen banners.
			GvNews.addNewsBannerAddressId(this, 2001, GvNews.NEWS_TYPE_NORMAL, GvViewController.NEWS_POS_BOTTOMUP);
			GvNews.addNewsBannerAddressId(this, 3001, GvNews.NEWS_TYPE_FULL, GvViewController.NEWS_POS_FULL);
			GvNews.addNewsBannerAddressId(this, 3002, GvNews.NEWS_TYPE_FULL, GvViewController.NEWS_POS_FULL);
		}

		@Override
		public void onNewsClickEvent(String _message) {
			// The message a banner passes on click is kept for the assertions.
			clicked = _message;
		}
	}

	private ActivityController<Game> controller;

	@Before
	public void setUp() throws Exception {
		NewsStub.start();
		drain(); // an earlier test's game may still be talking to the stand-in
		// The reset comes after the drain, so nothing left over from an earlier game lands in this
		// test's counts.
		NewsStub.reset();
	}

	@After
	public void resetOptions() {
		Bundle reset = new Bundle();
		reset.putInt("disabled_options", 0);
		// start() switches options off in the static profile; all are switched back on after each
		// test.
		GvProfileData.setProfileWithBundle(reset);
	}

	private Game start() throws Exception {
		Bundle profile = new Bundle();
		// The gid is sent to the server as APP_ID "1302".
		profile.putInt("gid", 1302);
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE
				| GvProfileData.OPT_PROCESS_KILL);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("profileBundle", profile);
		controller = Robolectric.buildActivity(Game.class, start).setup();
		// Connect, data request and banner downloads have finished before start() returns.
		drain();
		return controller.get();
	}

	// connect, data request and banner task run one after another on AsyncTask's serial executor
	private static void drain() throws Exception {
		// Each round waits for an empty task queued behind the others, then runs what they posted,
		// which may queue the next step; a chain longer than four rounds is not waited for.
		for (int i = 0; i < 4; i++) {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) {
					return null;
				}
			}.execute().get(20, TimeUnit.SECONDS);
			ShadowLooper.idleMainLooper();
		}
	}

	// shows the address as the game does: asked to show, then the logo ends (readyToDisplay)
	private static View show(Game g, int address) {
		GvNews.showNewsBanner(address);
		// 3 s lets the logo end, which makes the banner ready to display.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// the window manager's "window visible" reaches views added after the activity became visible
		g.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		ShadowLooper.idleMainLooper();
		return GvViewController.shared().getView(address);
	}

	private static SharedPreferences prefs(Game g) {
		return g.getSharedPreferences(GvNewsDataManager.PREFS_NAME, 0);
	}

	private static String opened(Game g) {
		// The next started activity's data is the link a click opened.
		return shadowOf(g).getNextStartedActivity().getDataString();
	}

	@Test
	public void connectFetchesBannersThatRollCountAndOpenTheirLinks() throws Exception {
		Game game = start();
		assertEquals("1302", NewsStub.connects.get(0).get("APP_ID"));
		assertEquals(game.getResolution(), NewsStub.connects.get(0).get("RESOLUTION"));
		// The first start fetches the banner data once and saves each banner image under its id in
		// the files dir.
		assertEquals(1, NewsStub.requests.size());
		for (String id : new String[] { "b1", "b2", "f1", "f2" })
			assertTrue(id, new File(game.getFilesDir(), id).isFile());

		View banner = show(game, 2001);
		assertTrue(GvNews.isNewsBannerVisible(2001));
		ViewFlipper flipper = banner.findViewById(565);
		// Showing the banner counts one impression for the first banner shown, b2.
		assertEquals(1, prefs(game).getInt("b2ImpressionCount", 0));
		flipper.getCurrentView().performClick();
		String click = opened(game);
		assertTrue(click, click.startsWith("http://news.example/click?APP_ID=1302&"));
		assertTrue(click, click.endsWith("&TYPE=2&DEVICE_TYPE=1&LIB_VERSION=v2.1.9&BANNER_ID=b2"));

		// After 5 s the banner rolls on to b1, which is counted as it appears.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, prefs(game).getInt("b1ImpressionCount", 0));
		assertEquals(8, prefs(game).getInt("b1VolumeCount", 0));
		flipper.getCurrentView().performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A close-pass link is handed to onNewsClickEvent and ends the banner instead of opening a
		// page.
		assertEquals("http://news.example/close-pass?b1", game.clicked);
		assertFalse(GvNews.isNewsBannerVisible(2001));
		// The view stays visible after the close until hideNewsBanner makes it invisible and
		// removes its flipper.
		assertEquals(View.VISIBLE, banner.getVisibility());

		GvNews.hideNewsBanner(2001);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertNull(banner.findViewById(565));
	}

	@Test
	public void sameLastUpdateOrServerDownUsesSavedData() throws Exception {
		start();
		// With an unchanged LAST_UPDATE, or the server down, a later start sends no new data
		// request and shows the saved banners.
		for (boolean down : new boolean[] { false, true }) {
			NewsStub.down = down;
			Game again = start();
			assertEquals(1, NewsStub.requests.size());
			show(again, 2001);
			assertTrue(GvNews.isNewsBannerVisible(2001));
		}
		NewsStub.down = false;
		// A new LAST_UPDATE makes the next start fetch the data again.
		NewsStub.lastUpdate = "2";
		start();
		assertEquals(2, NewsStub.requests.size());
	}

	@Test
	public void fullBannersLoadTheWebPageOrFlipImagesUntilNoMoreToday() throws Exception {
		// "today" of DateUtils (Robolectric's clock) as of the lib's System.currentTimeMillis()
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Game game = start();
		ViewGroup web = (ViewGroup) show(game, 3001);
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) web.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("http://news.example/event.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(GvNews.isNewsBannerVisible(3001));
		// The impression is counted when the page finishes loading.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://news.example/event.html");
		assertEquals(1, prefs(game).getInt("w1ImpressionCount", 0));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/go");
		// Other links open in a browser with the banner id and app id appended.
		assertTrue(opened(game).startsWith("http://news.example/go&BANNER_ID=w1&APP_ID=1302&"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/close-pass");
		// The close is carried out only after fullBannerCloseDelay.
		ShadowLooper.idleMainLooper(GvNews.fullBannerCloseDelay, TimeUnit.MILLISECONDS);
		assertEquals("http://news.example/close-pass", game.clicked);
		assertFalse(GvNews.isNewsBannerVisible(3001));

		View images = show(game, 3002);
		ViewFlipper flipper = images.findViewById(566);
		assertEquals(2, flipper.getChildCount());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// After 5 s the flipper has moved to the second image, and f2 is counted.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, prefs(game).getInt("f2ImpressionCount", 0));
		ViewGroup buttons = (ViewGroup) ((ViewGroup) images.findViewById(5006)).getChildAt(0);
		// After "no more today" and close, the images are removed, and showing the banner again
		// the same day adds none.
		buttons.getChildAt(0).performClick(); // "no more today"
		buttons.getChildAt(1).performClick(); // close
		assertFalse(GvNews.isNewsBannerVisible(3002));
		assertEquals(0, flipper.getChildCount());
		GvNews.showNewsBanner(3002);
		ShadowLooper.idleMainLooper();
		assertEquals(0, flipper.getChildCount());
	}

	@Test
	public void webBannerSeenToItsLastViewStaysDownBesideOneHiddenToday() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getSharedPreferences(GvNewsDataManager.PREFS_NAME, 0).edit()
				.putLong("w0NoMoreForToday", System.currentTimeMillis()).putInt("w1TargetVolume", 9).putInt("w1VolumeCount", 1).commit();
		Game game = start();
		ViewGroup web = (ViewGroup) show(game, 3001);
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) web.getChildAt(0)).getChildAt(0)).getChildAt(0);
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://news.example/event.html");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/close-pass");
		ShadowLooper.idleMainLooper(GvNews.fullBannerCloseDelay, TimeUnit.MILLISECONDS);
		GvNews.showNewsBanner(3001);
		ShadowLooper.idleMainLooper();
		assertFalse(GvNews.isNewsBannerVisible(3001));
	}

	@Test
	public void bannerCallsOutOfStepLeaveTheGameRunning() throws Exception {
		start();
		// None of these out-of-order calls may throw: an unknown address, a hide before the
		// opening ran, and a release before the banner is up.
		GvNews.adjustNewsButtonPositionFromLeft(4001, 20); // no view has this address
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the logo ends
		GvNews.showNewsBanner(2001);
		GvNews.hideNewsBanner(2001); // before the opening has run
		ShadowLooper.idleMainLooper();
		assertFalse(GvNews.isNewsBannerVisible(2001));
		GvNews.showNewsBanner(2001);
		GvNews.release(); // before the banner is up
		ShadowLooper.idleMainLooper();
		assertNull(GvViewController.shared().getView(2001).findViewById(565));
	}

	@Test
	public void twoRollingBannersEachDropTheirOwnSpentBanner() throws Exception {
		Game game = start();
		// The second rolling banner gets its data directly; c2 has a display volume of 1, c1 one
		// of 9.
		GvNews.addNewsBannerAddressId(game, 2002, GvNews.NEWS_TYPE_NORMAL, GvViewController.NEWS_POS_TOPDOWN);
		((GvNewsAddressView) GvViewController.shared().getView(2002)).setBannerAddressData(new GvBannerAddress("2002", new JSONObject(
				"{BANNER_TYPE:2,AUTO_ROLLING:5,REDISPLAY_RATE:60,LAST_UPDATE:1,BANNERS:[{BANNER_ID:c1,PUSH_RESPONSE_CD:0,PRIORITY:1,"
				+ "DISPLAY_VOLUME:9,LOG_URL:'',URL:'http://news.example/img/banner.png?c1'},{BANNER_ID:c2,PUSH_RESPONSE_CD:0,PRIORITY:2,"
				+ "DISPLAY_VOLUME:1,LOG_URL:'',URL:'http://news.example/img/banner.png?c2'}]}")));
		show(game, 2001);
		// The 2.5 s head start makes the two banners roll at different times, so each one's
		// removal runs separately.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS); // the two roll out of step
		GvNews.showNewsBanner(2002);
		ShadowLooper.idleMainLooper();
		View top = GvViewController.shared().getView(2002);
		top.dispatchWindowVisibilityChanged(View.VISIBLE);
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		// Only c2, spent after one view, is removed from 2002's own flipper.
		assertEquals(1, ((ViewFlipper) top.findViewById(565)).getChildCount()); // c2 was seen to its volume
	}

	@Test
	public void impressionLogGoesWithTheNextConnectThatReachesTheServer() throws Exception {
		Game game = start();
		show(game, 2001);
		// Pausing writes each banner's count as "id:count|" to the log and resets the per-banner
		// counts to 0.
		controller.pause();
		String log = "b1:0|b2:1|w1:0|w0:0|f1:0|f2:0|";
		assertEquals(log, prefs(game).getString("totalImpressions", null));
		assertEquals(0, prefs(game).getInt("b2ImpressionCount", -1));
		NewsStub.down = true;
		start();
		// The log goes with the next connect; while the server is down it is kept, and it is
		// cleared once a connect reaches the server.
		assertEquals(log, NewsStub.connects.get(1).get("IMPRESSION"));
		controller.pause();
		assertEquals(log, prefs(game).getString("totalImpressions", null));
		NewsStub.down = false;
		start();
		assertEquals(log, NewsStub.connects.get(2).get("IMPRESSION"));
		assertNull(prefs(game).getString("totalImpressions", null));
	}

	private static List<View> views(View v, List<View> all) {
		// The view itself is collected first, then its children depth-first.
		all.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), all);
		return all;
	}

	@Test
	public void updateAnswerShowsThePopupAndClosesTheGame() throws Exception {
		for (String type : new String[] { "1", "2" }) {
			NewsStub.isUpdate = type;
			Game game = start();
			// An update answer stops the start before the banner data request and marks the game
			// to close.
			assertEquals(0, NewsStub.requests.size());
			assertTrue(GvActivity.isForceToClose);
			ShadowActivity.IntentForResult popup = shadowOf(game).getNextStartedActivityForResult();
			assertEquals(GvActivity.REQUEST_TO_UPDATE, popup.requestCode);
			GvInterstitialActivity a = Robolectric.buildActivity(GvInterstitialActivity.class, popup.intent).setup().get();
			List<String> texts = new ArrayList<String>();
			List<View> buttons = new ArrayList<View>();
			for (View v : views(a.findViewById(android.R.id.content), new ArrayList<View>())) {
				if (v instanceof android.widget.Button)
					buttons.add(v);
				else if (v instanceof TextView)
					texts.add(((TextView) v).getText().toString());
			}
			assertEquals(java.util.Arrays.asList("Dynasty Warlord 2.0", "A new version is out."), texts);
			// Type "1" shows a single OK button; type "2" shows two, the first opening the update
			// link.
			assertEquals(type.equals("1") ? 1 : 2, buttons.size());
			buttons.get(0).performClick(); // OK, or update
			assertEquals(GvActivity.RESULT_TO_CLOSE, shadowOf(a).getResultCode());
			assertTrue(a.isFinishing());
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(type.equals("1") ? null : "http://news.example/update", next == null ? null : next.getDataString());
			// The game finishes on its next resume after the popup closed with RESULT_TO_CLOSE.
			controller.pause().resume();
			assertTrue(game.isFinishing());
		}
	}
}
