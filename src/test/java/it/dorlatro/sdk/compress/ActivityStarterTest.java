package it.dorlatro.sdk.compress;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityStarterTest {

	@Test
	public void startsItsIntentFromTheAppContext() {
		Application app = RuntimeEnvironment.getApplication();
		// DeviceInfo.appContext is a static field, so this application stays set there for any
		// later test in the same JVM.
		DeviceInfo.appContext = app;
		// An Application is not an Activity, so Android expects FLAG_ACTIVITY_NEW_TASK when an
		// activity is started from it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://gift-service.example/offer")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new ActivityStarter(intent).run();
		// filterEquals compares action, data, type, component and categories but not extras or
		// flags, so the recorded intent need not be this same object.
		assertTrue(intent.filterEquals(shadowOf(app).getNextStartedActivity()));
	}
}
