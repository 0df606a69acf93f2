package com.rentevo.dynastywarlord.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.views.DrmView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.AuthStub;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AuthStub.start();
		AuthStub.ack = 1;
		AuthStub.sms = 1;
		AuthStub.commands.clear();
	}

	/**
	 * The profile and AuthStub settings are static, so encryption and split answers are turned off
	 * again to keep them from leaking into the next test.
	 */
	@After
	public void plainFraming() {
		Bundle b = new Bundle();
		b.putBoolean("network_encryption", false);
		GvProfileData.setProfileWithBundle(b);
		AuthStub.split = false;
	}

	static DRMLicensing open() {
		return Robolectric.buildActivity(DRMLicensing.class).setup().get();
	}

	/**
	 * Each index picks a child of the previous view; every step except the last must be a
	 * ViewGroup.
	 */
	static View child(View v, int... path) {
		for (int i : path)
			v = ((ViewGroup) v).getChildAt(i);
		return v;
	}

	// the check box of term page 1 or 2
	static View checkBox(DRMLicensing a, int page) {
		return child(a.findViewById(page == 1 ? DrmView.CERTIFIY_SUB_LAYOUT_1 : DrmView.CERTIFIY_SUB_LAYOUT_2), 2, 0);
	}

	static View yes(DRMLicensing a) {
		return child(a.findViewById(DrmView.CERTIFIY_BUTTOM_LAYOUT), 0);
	}

	/**
	 * Capped at 30 s. The main looper is idled each round so that results posted from the auth
	 * thread get delivered.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	static AlertDialog alertAfterClick(View button) throws InterruptedException {
		// Compared by identity with the dialog from before the click, so an older alert is not
		// mistaken for the answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		button.performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void termsScreen() {
		DRMLicensing a = open();
		assertEquals(View.VISIBLE, a.findViewById(DrmView.CERTIFIY_MAIN_LAYOUT).getVisibility());
		WebView terms = (WebView) child(a.findViewById(DrmView.CERTIFIY_SUB_LAYOUT_1), 1, 0);
		WebView privacy = (WebView) child(a.findViewById(DrmView.CERTIFIY_SUB_LAYOUT_2), 1, 0);
		// Both pages are loaded with the same query.
		String query = "?CORP=2&GID=1302&market=4&sale_cd=1&locale=en_US&MCC=0&membership_type=1";
		assertEquals("http://live.auth.example/auth_term.php" + query, shadowOf(terms).getLastLoadedUrl());
		assertEquals("http://live.auth.example/auth_privacy.php" + query, shadowOf(privacy).getLastLoadedUrl());
		// A load error (-2) makes each page fall back to its bundled asset file.
		shadowOf(terms).getWebViewClient().onReceivedError(terms, -2, "net::ERR", shadowOf(terms).getLastLoadedUrl());
		shadowOf(privacy).getWebViewClient().onReceivedError(privacy, -2, "net::ERR", shadowOf(privacy).getLastLoadedUrl());
		assertEquals("file:///android_asset/auth_terms_1_usa.html", shadowOf(terms).getLastLoadedUrl());
		assertEquals("file:///android_asset/auth_privacy_lite.html", shadowOf(privacy).getLastLoadedUrl());

		// This second button stays visible and answers with an alert until both boxes are ticked;
		// after that it is hidden and yes is enabled.
		View disabledYes = child(a.findViewById(DrmView.CERTIFIY_BUTTOM_LAYOUT), 1);
		checkBox(a, 1).performClick();
		assertEquals(View.VISIBLE, disabledYes.getVisibility());
		disabledYes.performClick();
		assertEquals("약관 동의", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		checkBox(a, 2).performClick();
		assertTrue(yes(a).isEnabled());
		assertEquals(View.INVISIBLE, disabledYes.getVisibility());
	}

	@Test
	public void smsQuestionYesSendsTheAgreementEncrypted() throws Exception {
		Bundle b = new Bundle();
		b.putBoolean("network_encryption", true);
		GvProfileData.setProfileWithBundle(b);
		// sms 0 makes the SMS question appear before the game may start.
		AuthStub.sms = 0;
		DRMLicensing a = open();
		checkBox(a, 1).performClick();
		checkBox(a, 2).performClick();
		yes(a).performClick();
		View question = a.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT);
		await(() -> question.getVisibility() == View.VISIBLE);
		assertNull(shadowOf(a).peekNextStartedActivity());
		// Taps the yes answer of the question; no game start happens before it.
		child(question, 1, 1).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(Arrays.asList(276, 514), AuthStub.commands);
		// Bytes 12 and 13 are read as little-endian 16-bit: 1302 is 0x0516, so byte 12 holds 0x16
		// and byte 13 holds 0x05.
		assertEquals(1302, AuthStub.lastBody[12] & 0xFF | (AuthStub.lastBody[13] & 0xFF) << 8);
	}

	@Test
	public void answerInTwoPartsIsReadWhole() throws Exception {
		// The stub sends its answer in two writes, so the client must keep reading until it has
		// the whole answer.
		AuthStub.split = true;
		DRMLicensing a = open();
		checkBox(a, 1).performClick();
		checkBox(a, 2).performClick();
		yes(a).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(GvProfileData.isProfileSaved(a));
	}

	@Test
	public void exceptionAckFetchesAndShowsTheServerMessage() throws Exception {
		AuthStub.ack = -60;
		AuthStub.message = "Server maintenance until 10:00";
		DRMLicensing a = open();
		checkBox(a, 1).performClick();
		checkBox(a, 2).performClick();
		// forceKill 0 gives a cancelable warning and 1 a non-cancelable one; each yes sends 276
		// and then 1280 to fetch the message.
		AuthStub.forceKill = 0;
		AlertDialog warning = alertAfterClick(yes(a));
		assertEquals("Server maintenance until 10:00", message(warning));
		assertTrue(shadowOf(warning).isCancelable());
		AuthStub.forceKill = 1;
		AlertDialog kill = alertAfterClick(yes(a));
		assertEquals("Server maintenance until 10:00", message(kill));
		assertFalse(shadowOf(kill).isCancelable());
		assertEquals(Arrays.asList(276, 1280, 276, 1280), AuthStub.commands);
		assertFalse(GvProfileData.isProfileSaved(a));
		assertNull(shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void authErrorAndServerDownShowTheNetworkError() throws Exception {
		AuthStub.ack = -1;
		DRMLicensing a = open();
		checkBox(a, 1).performClick();
		checkBox(a, 2).performClick();
		assertEquals("Cannot run the program due to bad network connection.\nPlease try again later", message(alertAfterClick(yes(a))));
		// With the stub stopped, a different message is shown; the finally restarts it for later
		// tests.
		AuthStub.stop();
		try {
			assertEquals("Cannot run the program.\nPlease try again after checking your network settings", message(alertAfterClick(yes(a))));
		} finally {
			AuthStub.start();
		}
		assertNull(shadowOf(a).peekNextStartedActivity());
	}
}
