package com.rentevo.nexus2.cpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.lib.views.GvViewController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.GiftStub;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	@Before
	public void setUp() throws Exception {
		GiftStub.start();
		GiftStub.received.clear();
		// Each test starts with an empty request log and the same answers; tests overwrite them as
		// needed.
		GiftStub.connectAnswer = "1?24";
		GiftStub.giftJson = "{\"gift\":[{\"idx\":7,\"count\":100}]}";
	}

	// GiftNet runs on AsyncTask's serial executor: a task queued after it ends after it
	private static void drain() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get(20, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	private static JSONObject last(String path) throws Exception {
		// Newest body received on that path, parsed as JSON.
		List<String> l = GiftStub.received(path);
		return new JSONObject(l.get(l.size() - 1));
	}

	@Test
	public void gameConnectsOnceADayAndItsOfferButtonOpensTheOfferPage() throws Exception {
		// create() alone sends the day's connect.
		HistoryOfThreeKingdoms game = Robolectric.buildActivity(HistoryOfThreeKingdoms.class).create().get();
		drain();
		assertEquals(1, GiftStub.received("/gv_connect").size());
		assertEquals("dynastywarlord.global", last("/gv_connect").getJSONArray("connect").getJSONObject(0).getString("app_key"));
		assertTrue(GiftData.isOfferwallEnabled);

		RentevoGift.connect(game, "dynastywarlord.global", 1, 1, 1);
		drain();
		// A second connect on the same day under "1?24" sends nothing.
		assertEquals(1, GiftStub.received("/gv_connect").size());

		View button = GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON);
		assertEquals(View.INVISIBLE, button.getVisibility());
		// The offer button stays INVISIBLE until the logo ends.
		game.onRentevoLogoEnd();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		Intent offer = shadowOf(game).getNextStartedActivity();
		RentevoGiftActivity page = Robolectric.buildActivity(RentevoGiftActivity.class, offer).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("offers.example", url.getHost());
		// The page request travels encrypted in put, with k needed to decrypt it.
		JSONObject request = new JSONObject(GiftStub.decrypt(url.getQueryParameter("put"), url.getQueryParameter("k")));
		assertEquals("CPI_REQEST_OFFER", request.getString("command"));
		assertEquals("dynastywarlord.global", request.getJSONArray("offer").getJSONObject(0).getString("app_key"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://gift-service.example/R");
		// A link ending in /R reloads the page instead of leaving it.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game");
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		// From here an intent no activity resolves is not delivered, and the page must survive
		// that.
		shadowOf(page.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"); // no app takes it: the page stays
		assertFalse(page.isFinishing());
		client.shouldOverrideUrlLoading(web, "http://gift-service.example/B");
		// A link ending in /B closes the page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void giftIsDecryptedForTheListenerAndConfirmed() throws Exception {
		RentevoGift.connect(Robolectric.buildActivity(Activity.class).setup().get(), "dynastywarlord.global", 1, 1, 1);
		final JSONObject[] gift = new JSONObject[1];
		final String[] failed = new String[1];
		RentevoGift.setGiftListener(new RentevoGiftListener() {
			public void onGetGift(JSONObject giftData) {
				gift[0] = giftData;
			}

			public void onGetGiftFailed(String error) {
				failed[0] = error;
			}
		});
		RentevoGift.requestRentevoGift();
		drain();
		assertEquals(100, gift[0].getJSONArray("gift").getJSONObject(0).getInt("count"));
		assertNull(failed[0]);
		assertEquals("dynastywarlord.global",
				last("/gv_request_gift").getJSONArray("gift_request").getJSONObject(0).getString("app_key"));

		RentevoGift.confirmRentevoGift(gift[0].toString());
		drain();
		assertEquals(7, last("/gv_confirm").getJSONArray("gift").getJSONObject(0).getInt("idx"));

		StringBuilder many = new StringBuilder("{\"gift\":[{\"idx\":0,\"count\":1}");
		for (int i = 1; i < 100; i++)
			many.append(",{\"idx\":").append(i).append(",\"count\":1}");
		// 100 entries are more than one read, so the answer has to be read to the end.
		GiftStub.giftJson = many.append("]}").toString(); // an answer longer than one read
		RentevoGift.requestRentevoGift();
		drain();
		assertEquals(100, gift[0].getJSONArray("gift").length());

		GiftStub.giftJson = null;
		RentevoGift.requestRentevoGift();
		drain();
		// With no gift answer the listener gets "ERROR".
		assertEquals("ERROR", failed[0]);
	}

	@Test
	public void playTimeGoesWithTheNextConnectThenResetsAndZeroDisables() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GiftStub.connectAnswer = "1?0";
		RentevoGift.connect(game, "dynastywarlord.global", 1, 1, 1);
		drain();
		assertTrue(GiftData.isOfferwallEnabled);
		// The first connect has no play time yet.
		assertEquals(0, last("/gv_connect").getJSONArray("connect").getJSONObject(0).getInt("play_time"));

		RentevoGift.startSession();
		Thread.sleep(30);
		RentevoGift.endSession();
		GiftStub.connectAnswer = "0?0";
		RentevoGift.connect(game, "dynastywarlord.global", 1, 1, 1);
		drain();
		assertFalse(GiftData.isOfferwallEnabled);
		// The 30 ms session is reported with the next connect, so play_time is in milliseconds and
		// at least 30.
		assertTrue(last("/gv_connect").getJSONArray("connect").getJSONObject(0).getInt("play_time") >= 30);

		RentevoGift.connect(game, "dynastywarlord.global", 1, 1, 1);
		drain();
		// Under "?0" answers every connect is sent (three connects, three requests), unlike the
		// first test.
		assertEquals(3, GiftStub.received("/gv_connect").size());
		// Play time is cleared once reported, so the next connect sends 0.
		assertEquals(0, last("/gv_connect").getJSONArray("connect").getJSONObject(0).getInt("play_time"));
	}
}
