package com.rentevo.lib.dlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class DlcTest {

	// the game, telling which DLC statuses it heard and what its progress dialog showed then
	public static class Game extends HistoryOfThreeKingdoms {
		final List<Integer> heard = new ArrayList<Integer>();
		final List<String> shown = new ArrayList<String>();

		@Override
		public void onDlcStatus(int _status, String _fileName) {
			heard.add(_status);
			ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
			shown.add(shadowOf(d).getTitle() + " " + d.getProgress());
		}
	}

	private ActivityController<Game> controller;
	private Game game;
	private String dir;
	private byte[] pack;

	@Before
	public void startGame() throws Exception {
		HttpStub.start();
		pack = Files.readAllBytes(new File(HttpStub.WWW, "dlc.example/pack.zip").toPath());
		Bundle profile = new Bundle();
		// The profile is static, so resetProfile clears these options after each test.
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE
				| GvProfileData.OPT_PROCESS_KILL);
		controller = Robolectric.buildActivity(Game.class,
				new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("profileBundle", profile)).setup();
		game = controller.get();
		dir = DlcUtil.getAbsolueFilePath(game) + "dlc/";
	}

	@After
	public void resetProfile() {
		Bundle reset = new Bundle();
		reset.putInt("disabled_options", 0);
		GvProfileData.setProfileWithBundle(reset);
	}

	private int get(String _path) {
		// The expected size is pack.length. Success returns the byte count and failure a negative
		// code.
		int ret = DlcUtil.GetDlcFileFromServer(game, "http://dlc.example/" + _path, dir, "pack.zip", pack.length);
		// Idling delivers posted status callbacks to Game before the asserts.
		ShadowLooper.idleMainLooper();
		return ret;
	}

	private static void serve(String _path, byte[] _body) {
		HttpStub.route("dlc.example/" + _path, ex -> {
			ex.sendResponseHeaders(200, _body.length);
			ex.getResponseBody().write(_body);
		});
	}

	@Test
	public void downloadsAndUnzipsIntoDir() throws Exception {
		assertEquals(pack.length, get("pack.zip"));
		assertEquals("nested file in the pack\n", new String(Files.readAllBytes(new File(dir, "data/img/a.txt").toPath())));
		assertTrue(new File(dir, "data/img/.nomedia").exists());
		assertFalse(new File(dir, "pack.zip").exists());
		// On success the statuses are 30, 31, 32, 35, 36; the progress reads pack.length only at
		// 32.
		assertEquals(Arrays.asList(30, 31, 32, 35, 36), game.heard);
		assertEquals(Arrays.asList("File Downloading.. 0", "File Downloading.. 0", "File Downloading.. " + pack.length,
				"Unzipping... 0", "Unzipping... 0"), game.shown);
	}

	@Test
	public void failuresAreReported() throws Exception {
		// A missing file gives -2 and statuses 30, 33, 32.
		assertEquals(-2, get("missing.zip"));
		assertEquals(Arrays.asList(30, 33, 32), game.heard);
		assertFalse(DlcUtil.unZip(game, "none.zip", dir));

		serve("short.zip", Arrays.copyOf(pack, 180)); // cut in the last entry's data
		assertEquals(-3, get("short.zip"));
		// A failed unzip leaves no dlc directory behind.
		assertFalse(new File(dir).exists());

		ByteArrayOutputStream evil = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(evil)) {
			// An entry name that climbs out of the directory is refused with -3, and nothing is
			// written outside.
			zip.putNextEntry(new ZipEntry("../outside.txt"));
			zip.write("x".getBytes());
		}
		serve("evil.zip", evil.toByteArray());
		assertEquals(-3, get("evil.zip"));
		assertFalse(new File(dir, "../outside.txt").exists());

		game.heard.clear();
		// A paused game gets -1 with no status callback and no directory.
		controller.pause();
		assertEquals(-1, get("pack.zip"));
		assertTrue(game.heard.isEmpty());
		assertFalse(new File(dir).exists());
	}

	@Test
	public void pauseStopsARunningDownload() throws Exception {
		CountDownLatch paused = new CountDownLatch(1);
		HttpStub.route("dlc.example/slow.zip", ex -> { // the rest comes once the test paused
			ex.sendResponseHeaders(200, pack.length);
			ex.getResponseBody().write(pack, 0, 100);
			ex.getResponseBody().flush();
			try {
				paused.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(pack, 100, pack.length - 100);
		});
		// Non-blocking makes the call return while mThread downloads; the finally restores
		// blocking for other tests.
		DlcUtil.enableNonBlock(true);
		try {
			DlcUtil.GetDlcFileFromServer(game, "http://dlc.example/slow.zip", dir, "pack.zip", pack.length);
			// Waits up to about 5 s for the partial file, so the pause lands mid-download.
			for (int i = 0; i < 500 && !new File(dir, "pack.zip").exists(); i++)
				Thread.sleep(10);
			DlcUtil.mThread.pauseWork();
			// Released only after pauseWork, so the rest of the body arrives after the pause
			// request.
			paused.countDown();
			DlcUtil.mThread.join();
		} finally {
			DlcUtil.enableNonBlock(false);
			HttpStub.route("dlc.example/slow.zip", null);
		}
		assertEquals(-1, DlcUtil.mFileDownRet);
		// The paused download is never unzipped.
		assertFalse(new File(dir, "top.txt").exists());
	}
}
