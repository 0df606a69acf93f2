package com.rentevo.lib.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {

	/**
	 * HttpStub serves this URL from packFile, the file under WWW at the URL's host and path, so
	 * pack holds exactly the bytes a complete download must produce.
	 */
	private static final String URL = "http://dlc.example/pack.zip";
	/**
	 * The helper is shared across tests, so its zip path and storage location outlive a test until
	 * tearDown clears them.
	 */
	private final GvDownloadHelper helper = GvDownloadHelper.shared();
	private final File packFile = new File(HttpStub.WWW, "dlc.example/pack.zip");
	private Activity host;
	private File file;
	private byte[] pack;

	@Before
	public void setUp() throws Exception {
		HttpStub.start();
		pack = Files.readAllBytes(packFile.toPath());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The name given to downloadAdditionalFile lands under the files dir's "expansion" folder;
		// the assertions read the download back from here.
		file = new File(host.getFilesDir(), "expansion/main.zip");
		// Free space is reported on the data dir so the space check passes;
		// checksSpaceAndAsksOffWifi removes it to reach the storage answers.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		// On Wi-Fi no off-Wi-Fi question comes up, so the download starts at once.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() throws Exception {
		helper.setExtZipPathName("");
		helper.expansionStorageLocation = null;
		// The static expansionUrl is private; it is cleared so a game started in one test does not
		// leave it set for the next.
		Field url = GvProfileData.class.getDeclaredField("expansionUrl");
		url.setAccessible(true);
		url.set(null, null);
		Bundle reset = new Bundle();
		// gameStartOpensTheExpansionZip switches options off in the static profile; all are
		// switched back on here.
		reset.putInt("disabled_options", 0);
		GvProfileData.setProfileWithBundle(reset);
	}

	private void network(int _type) {
		shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, _type, 0, true, NetworkInfo.State.CONNECTED));
	}

	// asks for the file: its downloader activity, started
	private GvDownloaderActivity start(String _url, long _size) {
		// False means the file is not yet complete and the downloader was started for a result; a
		// complete file returns true and starts nothing.
		assertFalse(helper.downloadAdditionalFile(host, _url, "main.zip", _size));
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(GvDownloaderActivity.class, intent).setup().get();
	}

	// waits for the AsyncTasks started so far, then runs what they posted
	private static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks in order, so this latch drops only after every task
		// queued before it has finished; the 10 s cap fails the test instead of hanging it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// onPostExecute and anything else the tasks posted runs only when the main looper is
		// idled.
		ShadowLooper.idleMainLooper();
	}

	private static int result(Activity _a) {
		// The result code is read only once the activity has finished itself.
		assertTrue(_a.isFinishing());
		return shadowOf(_a).getResultCode();
	}

	private static void click(int _button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void downloadsOnceThenFindsTheFileComplete() throws Exception {
		GvDownloaderActivity a = start(URL, pack.length);
		settle();
		ArrayList<View> shown = new ArrayList<View>();
		// The progress text reaches "100 %" and is shown by exactly one view.
		a.getWindow().getDecorView().findViewsWithText(shown, "100 %", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		// A complete download finishes with 2 in every test here.
		assertEquals(2, result(a));
		assertArrayEquals(pack, Files.readAllBytes(file.toPath()));

		assertTrue(helper.downloadAdditionalFile(host, URL, "main.zip", pack.length));
		assertNull(shadowOf(host).getNextStartedActivityForResult());
	}

	@Test
	public void resumesPartReplacesOversizedAndChecksSize() throws Exception {
		file.getParentFile().mkdirs();
		byte[] want = pack.clone();
		Arrays.fill(want, 0, 100, (byte) 'x'); // a part of our own: only the rest may come from the server
		// Only the first 100 bytes, all 'x', are on disk; a result that keeps them proves the
		// download went on from byte 100 instead of starting over.
		Files.write(file.toPath(), Arrays.copyOf(want, 100));
		GvDownloaderActivity a = start(URL, pack.length);
		settle();
		assertEquals(2, result(a));
		assertArrayEquals(want, Files.readAllBytes(file.toPath()));

		// A file longer than the expected size is not resumed but replaced by a full download.
		Files.write(file.toPath(), new byte[pack.length + 10]);
		a = start(URL, pack.length);
		settle();
		assertEquals(2, result(a));
		assertArrayEquals(pack, Files.readAllBytes(file.toPath()));

		file.delete();
		// The server sends 5 bytes fewer than asked for, so the size check fails with 99 and a
		// toast.
		a = start(URL, pack.length + 5);
		settle();
		assertEquals(99, result(a));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("File size mismatched"));
	}

	@Test
	public void checksSpaceAndAsksOffWifi() throws Exception {
		ShadowStatFs.unregisterStats(Environment.getDataDirectory());
		// With no data-dir stats and external storage unmounted, the dialog's positive button
		// finishes with 6; once external storage is mounted it finishes with 5.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		GvDownloaderActivity a = start(URL, pack.length);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, result(a));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = start(URL, pack.length);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, result(a));

		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		network(ConnectivityManager.TYPE_MOBILE);
		a = start(URL, pack.length);
		// Off Wi-Fi the downloader asks first, and the negative button still goes on to download
		// the whole pack.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not connected to Wi-Fi"));
		click(DialogInterface.BUTTON_NEGATIVE);
		settle();
		assertEquals(2, result(a));
		assertArrayEquals(pack, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void backAsksAndYesStops() throws Exception {
		CountDownLatch stopped = new CountDownLatch(1);
		// The route declares the full length but holds back all but 100 bytes until the latch
		// drops, so the download is still running when back is pressed.
		HttpStub.route("dlc.example/slow.zip", ex -> { // the rest comes once the test stopped
			ex.sendResponseHeaders(200, pack.length);
			ex.getResponseBody().write(pack, 0, 100);
			ex.getResponseBody().flush();
			try {
				stopped.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(pack, 100, pack.length - 100);
		});
		GvDownloaderActivity a = start("http://dlc.example/slow.zip", pack.length);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to stop downloading?", shadowOf(ask).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		// The rest is released only after Yes, so the task sees the stop before it could complete.
		stopped.countDown();
		settle();
		assertEquals(7, result(a));
	}

	@Test
	public void readsEntriesThenAssets() throws Exception {
		// Entries come from the zip at this path; names not in it fall back to the app's assets,
		// and a name in neither gives null.
		helper.setExtZipPathName(packFile.getPath());
		assertEquals("nested file in the pack\n", new String(helper.readFileFromExpansion(host, "data/img/a.txt")));
		byte[] terms = host.getAssets().open("auth_terms_1.html").readAllBytes();
		assertArrayEquals(terms, helper.readFileFromExpansion(host, "auth_terms_1.html"));
		assertNull(helper.readFileFromExpansion(host, "none.txt"));
		AssetFileDescriptor afd = helper.getAssetFileDescriptor(host, "top.txt");
		assertEquals("top level file\n", new String(afd.createInputStream().readAllBytes()));

		Field zip = GvDownloadHelper.class.getDeclaredField("mExZipResource");
		zip.setAccessible(true);
		// Swapping the static zip resource for ChunkedZip makes each read return at most 8 bytes,
		// so the entry comes back whole only if the reader loops until the end.
		zip.set(null, new ChunkedZip(packFile.getPath()));
		assertEquals("nested file in the pack\n", new String(helper.readFileFromExpansion(host, "data/img/a.txt")));
	}

	// the pack, its entries read a few bytes at a time (as an inflating stream may)
	static class ChunkedZip extends GvZipResource {
		ChunkedZip(String _path) throws IOException {
			super(_path);
		}

		@Override
		public InputStream getInputStream(String _name) throws IOException {
			return new FilterInputStream(super.getInputStream(_name)) {
				@Override
				public int read(byte[] _b, int _off, int _len) throws IOException {
					// Reads are capped at 8 bytes however many were asked for.
					return super.read(_b, _off, Math.min(_len, 8));
				}
			};
		}
	}

	@Test
	public void durationsIgnoreTheTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		// Kolkata is 5 h 30 min off UTC, so a duration formatted as a clock time in the default
		// zone would come out shifted.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// 5,400,000 ms is 1 h 30 min and shows hours and minutes; 65,000 ms is 1 min 5 s and
			// shows minutes and seconds.
			assertEquals("01:30", helper.getTimeString(90 * 60000L));
			assertEquals("01:05", helper.getTimeString(65000L));
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gameStartOpensTheExpansionZip() throws Exception {
		file.getParentFile().mkdirs();
		// The complete pack is placed where the downloader would leave it, so the game start finds
		// it without downloading.
		Files.write(file.toPath(), pack);
		Bundle profile = new Bundle();
		profile.putString("expansion_url", URL);
		profile.putString("expansion_file_name", "main.zip");
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE
				| GvProfileData.OPT_PROCESS_KILL);
		HistoryOfThreeKingdoms game = Robolectric.buildActivity(HistoryOfThreeKingdoms.class,
				new Intent(host, HistoryOfThreeKingdoms.class).putExtra("profileBundle", profile)).setup().get();
		// Starting the game sets the storage location to the files dir and opens the zip named in
		// the profile.
		assertEquals(host.getFilesDir().getAbsolutePath(), helper.expansionStorageLocation);
		assertEquals("top level file\n", new String(helper.readFileFromExpansion(game, "top.txt")));
	}
}
