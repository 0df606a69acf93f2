package com.rentevo.lib.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.rentevo.dynastywarlord.global.DRMLicensing;
import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class TorchwoodTest {

	private static final String WARNING = "Warning: Unlawful activity";
	private static final String ERROR = "Network Error";

	private ActivityController<HistoryOfThreeKingdoms> game;

	// The launcher (profile saved) starts the game with its profile; the first resume runs the "ics" check.
	private HistoryOfThreeKingdoms start(Bundle change) throws Exception {
		HttpStub.start();
		Context app = RuntimeEnvironment.getApplication();
		GvDataManager.shared().getSharedPreferenceEditor(app, "MyPrefsFile")
				.putBoolean("profiled", true).putString("profilVersion", "1.0").commit();
		DRMLicensing drm = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		Intent intent = shadowOf(drm).getNextStartedActivity();
		Bundle profile = intent.getBundleExtra("profileBundle");
		profile.putInt("disabled_options", 0); // as in a fresh process (the profile is static)
		profile.putAll(change);
		game = Robolectric.buildActivity(HistoryOfThreeKingdoms.class, intent).setup();
		// pend clears only when the resume check has finished, so the assertions see its outcome.
		await(() -> !GvActivity.pend);
		return game.get();
	}

	/**
	 * Polls every 20 ms for up to 30 s, idling the main looper so callbacks posted from background
	 * work run. A timeout does not fail here; the caller's assertions do.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// One last idle so whatever the final poll posted is also handled.
		ShadowLooper.idleMainLooper();
	}

	private static ActivityManager am() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	// The dialog of that title is showing; its button finishes the game.
	private static void assertEndsGame(String title, int button, HistoryOfThreeKingdoms activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@After
	public void tearDown() {
		Bundle reset = new Bundle();
		reset.putBoolean("check_sim", false);
		reset.putString("cih_embers", "dynastywarlord.xml");
		GvProfileData.setProfileWithBundle(reset);
	}

	@Test
	public void cleanDeviceGoesOn() throws Exception {
		HistoryOfThreeKingdoms activity = start(new Bundle());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog == null || !dialog.isShowing());
		assertFalse(activity.isFinishing());
		// the served list was saved
		assertEquals("com.cih.gamecih2;org.sbtools.gamehack;cn.mc.sq", new String(Base64Nexus2.decode(
				GvDataManager.shared().getSharedPreference(activity, "checkerData").getString("taskData", ""))));
	}

	@Test
	public void listedPackageRunningIsWarned() throws Exception {
		shadowOf(am()).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
				"org.sbtools.gamehack", 4242, new String[] { "org.sbtools.gamehack" })));
		assertEndsGame(WARNING, AlertDialog.BUTTON_POSITIVE, start(new Bundle()));
	}

	// Retry of the "Network Error" dialog runs the check again (on AsyncTask's serial executor).
	private static AlertDialog retry(AlertDialog dialog, String list) throws Exception {
		// The list name is changed before Retry so the second check fetches it.
		Bundle change = new Bundle();
		change.putString("cih_embers", list);
		GvProfileData.setProfileWithBundle(change);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Queued on the same serial executor after the rerun check, so get() returns only once
		// that check is done.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get(30, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	// A list whose jhs does not match, and no list anywhere (no local asset 20130906.omg either: the empty
	// defaults saved do not match), end in NOT_FOUND_FILE; Retry checks again and a good list lets the game go on.
	public void badOrMissingListAsksToRetry() throws Exception {
		Bundle change = new Bundle();
		change.putString("cih_embers", "dynastywarlord-badjhs.xml");
		HistoryOfThreeKingdoms activity = start(change);
		AlertDialog bad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ERROR, shadowOf(bad).getTitle().toString());
		AlertDialog missing = retry(bad, "missing.xml");
		// A failing retry shows a new "Network Error" dialog.
		assertNotSame(bad, missing);
		assertEquals(ERROR, shadowOf(missing).getTitle().toString());
		// A passing retry shows no new dialog and only dismisses the one it came from.
		assertSame(missing, retry(missing, "dynastywarlord.xml"));
		assertFalse(missing.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals("com.cih.gamecih2;org.sbtools.gamehack;cn.mc.sq", new String(Base64Nexus2.decode(
				GvDataManager.shared().getSharedPreference(activity, "checkerData").getString("taskData", ""))));
	}

	@Test
	public void laterResumeChecksTheSavedListWithoutDownload() throws Exception {
		HistoryOfThreeKingdoms activity = start(new Bundle());
		String list = "com.example.trainer;com.example.other";
		// task holds the Base64 of the list's MD5, so the saved list passes its own check.
		GvDataManager.shared().getSharedPreferenceEditor(activity, "checkerData")
				.putString("taskData", Base64Nexus2.encode(list.getBytes()))
				.putString("task", Base64Nexus2.encode(Base64Nexus2.calcMD5(list).getBytes()))
				.putString("xmlDataModifed", "old").commit();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A running task whose top activity is in the saved list is also caught.
		task.topActivity = new ComponentName("com.example.trainer", "com.example.trainer.Main");
		shadowOf(am()).setTasks(Arrays.asList(task));
		game.pause().resume();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// xmlDataModifed staying "old" shows the resume used the saved list and downloaded
		// nothing.
		assertEquals("old", GvDataManager.shared().getSharedPreference(activity, "checkerData").getString("xmlDataModifed", null));
		assertEndsGame(WARNING, AlertDialog.BUTTON_POSITIVE, activity);
	}

	@Test
	public void noSimIsNoticed() throws Exception {
		Bundle change = new Bundle();
		change.putBoolean("check_sim", true);
		// An empty SIM serial counts as no SIM once check_sim is on.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("");
		assertEndsGame("Notice", AlertDialog.BUTTON_POSITIVE, start(change));
	}
}
