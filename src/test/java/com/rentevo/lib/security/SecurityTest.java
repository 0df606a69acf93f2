package com.rentevo.lib.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import com.rentevo.lib.profile.GvProfileData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void rootingFileUnderExternalStorageIsFound() throws Exception {
		// No rooting file is present yet, so the flag starts at 0; creating the file must turn it
		// to 1.
		assertEquals(0, GvProfileData.getIs_rooting());
		new File(Environment.getExternalStorageDirectory(), "Superuser.apk").createNewFile();
		assertEquals(1, GvProfileData.getIs_rooting());
	}

	@Test
	public void zoneEntryIsTheDexTimeInLocalTime() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getFilesDir(), "base.apk");
		// Points the app's sourceDir at the zip written below, so getZoneEntry reads that file's
		// classes.dex entry.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
		TimeZone zone = TimeZone.getDefault();
		// Seoul is UTC+9 with no daylight saving, so the expected shift is the same whatever the
		// date.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		try {
			long time = 1378425600000L; // 2013-09-06 00:00 UTC
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
			ZipEntry dex = new ZipEntry("classes.dex");
			dex.setTime(time);
			zip.putNextEntry(dex);
			zip.write(new byte[] { 'd', 'e', 'x' });
			zip.close();
			// The dex entry time comes back shifted by the zone offset: 1378425600000 + 9 * 3600 *
			// 1000 = 1378458000000.
			assertEquals(time + 9 * 3600 * 1000L, GvSecurity.getZoneEntry(app));
		} finally {
			// The default zone is global to the JVM; restoring it keeps later tests on the
			// runner's zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void simCardAndImeisvAreInverse() {
		String url = "http://cih1.example/cih/time.txt";
		String stored = GvSecurity.getSIMCard(url);
		// getIMEISV undoes getSIMCard, and getNetAlive of the stored form must equal the first
		// GvSecureStatic.data entry; changing the URL or that table breaks this.
		assertEquals(url, GvSecurity.getIMEISV(stored));
		assertArrayEquals(GvSecureStatic.data[0], GvSecurity.getNetAlive(stored.toCharArray()).toCharArray());
	}
}
