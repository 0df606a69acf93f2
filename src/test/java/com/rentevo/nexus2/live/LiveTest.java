package com.rentevo.nexus2.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rentevo.test.LiveLauncher;
import com.rentevo.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveTest.PostingWebView.class)
public class LiveTest {

	// ShadowWebView does not keep what postUrl was given
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = new String(postData);
		}
	}

	private LiveLauncher launcher;

	@Before
	public void setUp() {
		// mLiveType lives in a shared instance, and one test sets it to 1; every test starts at 0.
		RentevoLive.shared().mLiveType = 0;
		launcher = Robolectric.buildActivity(LiveLauncher.class).setup().get();
	}

	/**
	 * Stores a key and session, which is what counts as logged in.
	 */
	private void saveKeyNSession(String key, String session) {
		LiveDatabase db = new LiveDatabase(launcher);
		db.open();
		db.saveKeyNSession(key, session);
		db.close();
	}

	// logged in, the launcher's button opens the Live page
	private RentevoLiveActivity openLive() {
		launcher.findViewById(R.id.buttonLive).performClick();
		return Robolectric.buildActivity(RentevoLiveActivity.class,
				shadowOf(launcher).getNextStartedActivity()).create().get();
	}

	// WebLoadTask runs on AsyncTask's serial executor: a task queued after it ends after it
	private static void finishLoading() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	// a WebView tells its client that a page started; the shadow does not
	private static void started(WebView view, String url) {
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
	}

	private static PostingWebView web(Activity live) {
		// Gives the custom shadow that records postUrl.
		return (PostingWebView) org.robolectric.shadow.api.Shadow.extract(live.findViewById(R.id.LiveWeb));
	}

	@Test
	public void liveButtonLogsInThroughTheLoginPage() {
		final List<Integer> events = new ArrayList<Integer>();
		RentevoLive.RentevoLiveEventListener recorder = new RentevoLive.RentevoLiveEventListener() {
			public void onLiveEvent(int event) {
				events.add(event);
				// Forwards to the original listener so the normal handling still runs.
				RentevoLive.shared().getLiveEventListener().onLiveEvent(event);
			}
		};
		View button = launcher.findViewById(R.id.buttonLive);
		button.performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		LiveWebView web = (LiveWebView) login.findViewById(R.id.LiveLoginWeb);
		// Not logged in, the login page is asked for with an empty key.
		assertEquals("http://live.example/login.php?pkg=com.rentevo.dynastywarlord.global&key=",
				shadowOf(web).getLastLoadedUrl());
		web.setEventListener(recorder);
		login.dismiss();
		ShadowLooper.idleMainLooper();
		// Closing the login dialog reports -2 and opens nothing.
		assertEquals(Arrays.asList(-2), events);
		assertNull(shadowOf(launcher).getNextStartedActivity());

		button.performClick();
		login = ShadowDialog.getLatestDialog();
		web = (LiveWebView) login.findViewById(R.id.LiveLoginWeb);
		// Registration is only heard after the page has started.
		started(web, shadowOf(web).getLastLoadedUrl());
		web.setEventListener(recorder);
		LiveWebView.LiveJavaScriptInterface page = (LiveWebView.LiveJavaScriptInterface) shadowOf(web).getJavascriptInterface("liveapp");
		page.web_register("data", "id", "pw", "K1", "S1");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(-2, RentevoLive.EVENT_LOGIN), events);
		assertTrue(RentevoLive.shared().isLogined());
		page.web_logout(); // the login page is not in the Live activity: nothing happens
		ShadowLooper.idleMainLooper();
		assertTrue(RentevoLive.shared().isLogined());
		assertFalse(login.isShowing());
		Intent live = shadowOf(launcher).getNextStartedActivity();
		assertEquals(RentevoLiveActivity.class.getName(), live.getComponent().getClassName());
		// After a login the Live page opens at home.php.
		assertEquals("home.php", live.getStringExtra("url"));
	}

	@Test
	public void liveActivityPostsTheStartupPageAndCategoriesAndAsksToClose() throws Exception {
		saveKeyNSession("K1", "S1");
		RentevoLiveActivity live = openLive();
		PostingWebView web = web(live);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Nothing is posted while the load task runs and the progress dialog shows.
		assertNull(web.postedUrl);
		finishLoading();
		assertFalse(progress.isShowing());
		assertEquals("http://live.example/home.php", web.postedUrl);
		// The start page is posted with package, key and session, not loaded by GET.
		assertEquals("pkg=com.rentevo.dynastywarlord.global&key=K1&session=S1", web.postedData);

		// The four buttons map in order to these pages.
		int[] buttons = { R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD };
		String[] pages = { "home.php", "games.php", "friends.php", "mypage.php" };
		for (int i = 0; i < 4; i++) {
			web.postedUrl = null;
			live.findViewById(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("http://live.example/" + pages[i], web.postedUrl);
		}
		LiveWebView.LiveJavaScriptInterface page = (LiveWebView.LiveJavaScriptInterface) web.getJavascriptInterface("liveapp");
		started((WebView) live.findViewById(R.id.LiveWeb), web.postedUrl);
		web.postedUrl = null;
		// Category 2 selects buttonB, the second button, so categories count from 1.
		page.web_category(2); // the page moved there itself: only its button is selected, nothing reloads
		ShadowLooper.idleMainLooper();
		assertTrue(live.findViewById(R.id.buttonB).isSelected());
		assertFalse(live.findViewById(R.id.buttonD).isSelected());
		assertNull(web.postedUrl);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		live.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Back does nothing until a page has finished loading.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		web.getWebViewClient().onPageFinished((WebView) live.findViewById(R.id.LiveWeb), web.postedUrl);
		live.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(live.getString(R.string.live_close_message), shadowOf(close).getMessage());
		close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(live.isFinishing());

		RentevoLive.shared().mLiveType = 1;
		live = openLive();
		// Type 1 hides the category buttons.
		assertEquals(View.GONE, live.findViewById(R.id.radioGroupMain).getVisibility());
		started((WebView) live.findViewById(R.id.LiveWeb), "http://live.example/home.php");
		page = (LiveWebView.LiveJavaScriptInterface) web(live).getJavascriptInterface("liveapp");
		// The page can ask to close; it gets a new dialog with the same message.
		page.web_close();
		ShadowLooper.idleMainLooper();
		assertNotSame(close, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(live.getString(R.string.live_close_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		page.web_logout();
		ShadowLooper.idleMainLooper();
		assertFalse(RentevoLive.shared().isLogined());
		// Logging out from the Live page clears the login and finishes it.
		assertTrue(live.isFinishing());
	}

	@Test
	public void pickedImageOverFiveMegabytesIsRefusedAndACancelAnswersNothing() throws Exception {
		saveKeyNSession("K1", "S1");
		RentevoLiveActivity live = openLive();
		finishLoading();
		WebView view = (WebView) live.findViewById(R.id.LiveWeb);
		final List<Uri[]> answers = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> page = answers::add;
		File big = new File(live.getCacheDir(), "big.jpg");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// One byte over the limit: 5 * 1024 * 1024 + 1 = 5242881 bytes.
			f.setLength(5 * 1024 * 1024 + 1);
		}
		Uri image = Uri.parse("content://live.test/images/1");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_data"));
		cursor.setResults(new Object[][] { { big.getPath() } });
		shadowOf(live.getContentResolver()).setCursor(image, cursor);

		assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null));
		shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(image));
		// A refused image is answered with null and explained in a dialog.
		assertArrayEquals(null, answers.get(0));
		assertEquals(live.getString(R.string.live_image_limit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
		shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		// A cancel still answers, with null, so the page is never left waiting.
		assertNull(answers.get(1));

		File small = new File(live.getCacheDir(), "small.jpg");
		// An empty file is under the limit and is passed back as picked.
		new RandomAccessFile(small, "rw").close();
		cursor.setResults(new Object[][] { { small.getPath() } });
		shadowOf(view).getWebChromeClient().onShowFileChooser(view, page, null);
		shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] { image }, answers.get(2));
	}

	@Test
	public void launcherRecreatedOnRotationKeepsTheProcess() {
		Robolectric.buildActivity(LiveLauncher.class).setup().recreate();
		// Recreating the launcher, as on rotation, must not kill the process.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void databaseKeepsTheOtherValueAndDeleteLogsOut() {
		LiveDatabase db = new LiveDatabase(launcher);
		db.open();
		db.saveKeyNSession("K1", "S1");
		// Saving the key alone keeps the session, and saving the session alone keeps the key.
		db.saveKeyString("K2");
		assertEquals("S1", db.readSession());
		db.saveSessionkey("S2");
		assertEquals("K2", db.readKey());
		assertEquals("S2", db.readSession());
		assertTrue(RentevoLive.shared().isLogined());
		db.deleteKeyNSession();
		db.close();
		// isLogined reads the stored values, so deleting them logs out.
		assertFalse(RentevoLive.shared().isLogined());
	}
}
