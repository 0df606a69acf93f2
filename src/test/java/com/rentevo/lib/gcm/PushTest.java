package com.rentevo.lib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.rentevo.dynastywarlord.global.DRMLicensing;
import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.dynastywarlord.global.PushActivity;
import com.rentevo.dynastywarlord.global.R;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.PushStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ContextAtTargetSdk.class)
public class PushTest {

	// Robolectric refuses every implicit service intent; the platform does so only from targetSdk 21 (the app's is 17)
	@Implements(className = "android.app.ContextImpl")
	public static class ContextAtTargetSdk extends ShadowContextImpl {
		/**
		 * Implicit service intents such as the REGISTER sent to Google's push service are checked
		 * only when the app's targetSdk is 21 or above.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PushStub.start();
		// The stub's queues and flags are static, so they are emptied here and each test sees only
		// its own requests.
		PushStub.requests.clear();
		PushStub.gcmIds.clear();
		PushStub.gcmDown = false;
	}

	// The launcher (profile saved) starts the game with its own profile, here with that push service.
	private void startGame(int pushType) {
		GvDataManager.shared().getSharedPreferenceEditor(app, "MyPrefsFile")
				.putBoolean("profiled", true).putString("profilVersion", "1.0").commit();
		DRMLicensing drm = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		Intent start = shadowOf(drm).getNextStartedActivity();
		Bundle profile = start.getBundleExtra("profileBundle");
		profile.putInt("push_service_type", pushType);
		// Server push messages stay enabled, so the game start goes on to register for push.
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK);
		Robolectric.buildActivity(HistoryOfThreeKingdoms.class, start).setup();
	}

	// Google's push service: the next REGISTER / UNREGISTER the app asked of it (waits for background tasks)
	private Intent googleRequest(String action, long waitMs) throws InterruptedException {
		long end = System.currentTimeMillis() + waitMs;
		do {
			Intent i;
			// Started services that are not the wanted action are used up while searching.
			while ((i = shadowOf(app).getNextStartedService()) != null)
				if (("com.google.android.c2dm.intent." + action).equals(i.getAction()))
					return i;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private void googleAnswers(String key, String value) {
		// The package makes the broadcast reach only the app's own receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra(key, value));
		// The receiver runs only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Results posted from background work are run on every pass; after 5 s the final
			// assert fails.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void gcmRegistrationIsStoredReportedAndNotSentAgain() throws Exception {
		startGame(GvProfileData.PUSH_GCM);
		// REGISTER is already started by the time the game's setup returns, so no wait is needed.
		Intent register = googleRequest("REGISTER", 0);
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("130213021302", register.getStringExtra("sender"));

		googleAnswers("registration_id", "gcm-1");
		// The id Google returns is stored, reported to the push server and then marked as
		// registered there.
		await(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("gcm-1", GCMRegistrar.getRegistrationId(app));
		assertEquals("gcm-1", PushStub.gcmIds.poll(1, TimeUnit.SECONDS));

		startGame(GvProfileData.PUSH_GCM);
		// Once registered on the server, a second start sends neither a new REGISTER nor a new
		// report.
		assertNull(googleRequest("REGISTER", 0));
		assertNull(PushStub.gcmIds.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void gcmFailedReportUnregisters() throws Exception {
		PushStub.gcmDown = true;
		// A saved id whose report fails makes the app unregister from Google and stay unregistered
		// on the server.
		GCMRegistrar.setRegistrationId(app, "gcm-2");
		startGame(GvProfileData.PUSH_GCM);
		assertEquals("com.google.android.gsf", googleRequest("UNREGISTER", 5000).getPackage());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void c2dmRegistrationReachesPushServer() throws Exception {
		startGame(GvProfileData.PUSH_C2DM);
		assertEquals("push.sender@mail.example", googleRequest("REGISTER", 5000).getStringExtra("sender"));
		googleAnswers("registration_id", "c2dm-1");
		assertEquals("7004 c2dm-1", PushStub.requests.poll(5, TimeUnit.SECONDS));
		await(() -> GvDataManager.shared().isRegisrationIdSent(app));
	}

	@Test
	public void c2dmRefusedPushUnregisters() throws Exception {
		// With push refused, a saved id is unregistered; Google's "unregistered" answer clears it
		// to "" and the push server gets 7010.
		GvDataManager.shared().getSharedPreferenceEditor(app, "GvPushData").putBoolean("acceptPush", false).commit();
		GCMRegistrar.setRegistrationId(app, "c2dm-2");
		startGame(GvProfileData.PUSH_C2DM);
		assertTrue(googleRequest("UNREGISTER", 5000) != null);
		googleAnswers("unregistered", app.getPackageName());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertEquals("7010", PushStub.requests.poll(5, TimeUnit.SECONDS));
		await(() -> GvDataManager.shared().isUnregisrationSent(app));
	}

	@Test
	public void localPushAlarmOpensPopup() throws Exception {
		long now = System.currentTimeMillis();
		GvUtils.setLocalPushNotification(app, 7, "title", "Rentevo", "Come back", "", "2", "Play", "Later", 5);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The last argument is in seconds: 5 gives an alarm 5000 ms from now, with up to 1000 ms
		// allowed for the time the call took.
		assertEquals(now + 5000, alarm.triggerAtTime, 1000);

		// Firing the alarm's pending intent opens PushActivity with the two button labels given to
		// setLocalPushNotification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActivity.class.getName(), popup.getComponent().getClassName());
		PushActivity activity = Robolectric.buildActivity(PushActivity.class, popup).setup().get();
		Button play = activity.findViewById(R.id.message_btn_left);
		assertEquals("Play", play.getText().toString());
		assertEquals("Later", ((Button) activity.findViewById(R.id.message_btn_right)).getText().toString());
		play.performClick();
		assertEquals(app.getPackageName() + ".DRMLicensing", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Cancelling with the same id 7 removes the scheduled alarm.
		GvUtils.cancelLocalPushNotification(app, 7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void otherPushPostsNotification() throws Exception {
		// A RECEIVE with pushtype "1" posts a notification instead of opening an activity; the
		// message rides in the notification's content intent.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("pushtype", "1").putExtra("title", "News").putExtra("msg", "Event"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		Intent target = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("Event", target.getStringExtra("msg"));
	}
}
