package com.rentevo.dynastywarlord.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.rentevo.lib.profile.GvProfileData;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static final String MARKET = "You need to upgrade the version of your market.";

	HistoryOfThreeKingdoms game;

	/**
	 * Every field reset here is static on OtherAction2 or IabHelper and outlives a test in the
	 * same JVM, so without this a previous test's billing state or purchase would carry over.
	 */
	@Before
	public void setUp() {
		OtherAction2.serviceState = OtherAction2.LVC_LICENSED_STATE_NONE;
		OtherAction2.HelperService.curPurChase = null;
		OtherAction2.HelperService.iapClass = null;
		IabHelper.failSetupForTest = false;
	}

	@After
	public void tearDown() {
		// Cleared first so the cleanup helper below can set up even after a test that forced setup
		// to fail.
		IabHelper.failSetupForTest = false;
		// the account owns nothing for the next test
		final IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication());
		helper.startSetup(r -> { });
		helper.queryInventoryAsync((r, inv) -> {
			for (Purchase p : inv.getAllPurchases())
				helper.consumeAsync(p, (q, s) -> { });
		});
	}

	// the game as the launcher starts it (anti-cheat and push are not this test's)
	HistoryOfThreeKingdoms startGame() {
		Bundle profile = new Bundle();
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HistoryOfThreeKingdoms.class).putExtra("profileBundle", profile);
		game = Robolectric.buildActivity(HistoryOfThreeKingdoms.class, i).setup().get();
		return game;
	}

	// the engine's purchase request
	OtherAction2 buy(Intent extras) {
		Intent i = new Intent(game, OtherAction2.class).putExtras(extras);
		return Robolectric.buildActivity(OtherAction2.class, i).setup().get();
	}

	static Intent item() {
		// The payload 123 matches owns("123") in checkOwned, which expects the engine to be asked
		// to verify payload 123.
		return new Intent().putExtra("idx", 3).putExtra("pid", "gem_100").putExtra("payload", 123L);
	}

	static int err(Activity a) {
		return shadowOf(a).getResultIntent().getIntExtra("iap_err", 0);
	}

	/**
	 * A null payload leaves the developerPayload key out of the purchase JSON entirely, rather
	 * than sending an empty value.
	 */
	static void owns(String payload) throws Exception {
		IabHelper.addTestPurchase(new Purchase("{\"productId\":\"gem_100\""
				+ (payload == null ? "" : ",\"developerPayload\":\"" + payload + "\"") + "}", "sig"));
	}

	// lets the GL thread and the main looper's 10 ms polls run until the shop has closed again
	static void untilClosedAgain(Activity shop) throws InterruptedException {
		// While the check is running the shop's result holds -9998; the loop waits for a different
		// one. It stops after 400 rounds, at least 2 s given the 5 ms sleep, so a shop that never
		// closes again fails on the caller's asserts instead of hanging.
		for (int n = 0; n < 400 && err(shop) == -9998; n++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	@Test
	public void gameStartSetsUpBillingAndAnEmptyCheckReportsNothingOwned() {
		startGame();
		assertEquals(OtherAction2.LVC_LICENSED_STATE_OK, OtherAction2.serviceState);

		OtherAction2.HelperService.PurchaseCheck();
		// An empty account still gives one result report, with state, count and payload all 0.
		assertEquals(1, game.mGLRenderer.checkResults);
		assertEquals(0, game.mGLRenderer.checkState);
		assertEquals(0, game.mGLRenderer.checkCount);
		assertEquals(0, game.mGLRenderer.checkPayload);
	}

	@Test
	public void failedSetupAsksForANewerMarketAndTheShopOnlyClosesByBack() {
		// This must be set before startGame, because billing setup runs when the game starts.
		IabHelper.failSetupForTest = true;
		startGame();
		assertEquals(MARKET, ShadowToast.getTextOfLatestToast());
		assertEquals(OtherAction2.LVC_LICENSED_STATE_NONE, OtherAction2.serviceState);

		ShadowToast.reset();
		OtherAction2 shop = buy(item());
		assertEquals(MARKET, ShadowToast.getTextOfLatestToast());
		assertFalse(shop.isFinishing());
		shop.onBackPressed();
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(shop).getResultCode());
		// Closing by back after a failed setup reports -1, not the -9998 of an unpaid purchase.
		assertEquals(-1, err(shop));
	}

	@Test
	public void unpaidPurchaseAndMissingIdxCloseTheShop() {
		startGame();
		OtherAction2 shop = buy(item());
		assertTrue(shop.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(shop).getResultCode());
		assertEquals(-9998, err(shop));

		// Without idx the shop closes with -1 rather than the unpaid -9998.
		OtherAction2 noIdx = buy(new Intent().putExtra("pid", "gem_100"));
		assertTrue(noIdx.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(noIdx).getResultCode());
		assertEquals(-1, err(noIdx));
	}

	// an owned purchase is checked while the shop is open; the engine answers verifyAnswer
	OtherAction2 checkOwned(long verifyAnswer) throws Exception {
		startGame();
		// This must be set before PurchaseCheck runs, because the check asks the engine during the
		// poll.
		game.mGLRenderer.verifyAnswer = verifyAnswer;
		owns("123");
		OtherAction2 shop = buy(item());
		OtherAction2.HelperService.PurchaseCheck();
		untilClosedAgain(shop);
		// The payload string "123" reaches the engine as the number 123, and the signature as the
		// bytes of "sig".
		assertEquals(123, game.mGLRenderer.verifiedPayload);
		assertEquals("sig", new String(game.mGLRenderer.verifiedSignature));
		return shop;
	}

	@Test
	public void verifiedPurchaseClosesCanceledAndReportsThenCheckEndConsumesIt() throws Exception {
		OtherAction2 shop = checkOwned(0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());
		assertEquals(0, err(shop));
		assertEquals(1, game.mGLRenderer.checkResults);
		assertEquals(0, game.mGLRenderer.checkState);
		assertEquals(1, game.mGLRenderer.checkCount);
		assertEquals(123, game.mGLRenderer.checkPayload);

		OtherAction2.HelperService.PurchaseCheckEnd();
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(shop).getResultCode());
		assertEquals(-1, err(shop));
		// ConsumePurchase queries again: the purchase is gone
		OtherAction2.HelperService.ConsumePurchase();
		assertEquals(2, game.mGLRenderer.checkResults);
		assertEquals(0, game.mGLRenderer.checkCount);
	}

	@Test
	public void unverifiedPurchaseReportsAndCloses() throws Exception {
		OtherAction2 shop = checkOwned(-1);
		assertEquals(1, game.mGLRenderer.checkResults);
		assertEquals(1, game.mGLRenderer.checkCount);
		assertEquals(123, game.mGLRenderer.checkPayload);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(shop).getResultCode());
		assertEquals(-1, err(shop));
	}

	@Test
	public void otherVerifyAnswerOnlyCloses() throws Exception {
		// An answer other than 0 or -1 reports no check result at all.
		OtherAction2 shop = checkOwned(7);
		assertEquals(0, game.mGLRenderer.checkResults);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(shop).getResultCode());
		assertEquals(-1, err(shop));
	}

	@Test
	public void purchaseWithoutPayloadIsConsumedAndTouchReset() throws Exception {
		startGame();
		owns(null);
		OtherAction2 shop = buy(item());
		OtherAction2.HelperService.PurchaseCheck();
		// Without a payload the purchase is consumed and touch is reset, with no report; the
		// second check then finds the account empty.
		assertEquals(0, game.mGLRenderer.touchState);
		assertEquals(-1, err(shop));
		assertEquals(0, game.mGLRenderer.checkResults);

		OtherAction2.HelperService.PurchaseCheck();
		assertEquals(1, game.mGLRenderer.checkResults);
		assertEquals(0, game.mGLRenderer.checkCount);
	}

	@Test
	public void activityResultGoesToTheHelperFirst() {
		startGame();
		OtherAction2 shop = buy(item());
		final int[] got = new int[2];
		// mHelper is static and is replaced after the shop is built, so onActivityResult reaches
		// this override.
		OtherAction2.mHelper = new IabHelper(shop) {
			@Override
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				got[0] = requestCode;
				got[1] = resultCode;
				return true;
			}
		};
		shop.onActivityResult(OtherAction2.RC_REQUEST, Activity.RESULT_OK, new Intent());
		assertEquals(OtherAction2.RC_REQUEST, got[0]);
		assertEquals(Activity.RESULT_OK, got[1]);
	}
}
