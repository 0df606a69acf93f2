package com.ixnofen.net.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ixnofen.net.NetError;
import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.dynastywarlord.global.R;
import com.rentevo.lib.profile.GvProfileData;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HttpStub;

// The resource download as the engine starts it: file list over FTP (Apache FtpServer, home = the CDN's
// Res folder of stubs/www/cdn-live.example), files over HTTP from the CDN stand-in.
@RunWith(RobolectricTestRunner.class)
public class FtpDownloadTest {

	private static final File RES = new File(HttpStub.WWW, "cdn-live.example/Res/en");
	private static int ftpPort;
	// the server drops the connection at a session's second listing
	private static volatile boolean dropSecondList;

	private HistoryOfThreeKingdoms game;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// Cleared in tearDown so other tests don't run against server 2.
		System.setProperty("glrenderer.server", "2");
		HttpStub.start();
		startFtp();
		Bundle profile = new Bundle();
		// These options stay off for the test; tearDown sets them back to 0 because GvProfileData
		// keeps them statically.
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE | GvProfileData.OPT_PROCESS_KILL);
		game = Robolectric.buildActivity(HistoryOfThreeKingdoms.class, new Intent().putExtra("profileBundle", profile)).setup().get();
		dir = new File(game.getFilesDir(), "res");
	}

	@After
	public void tearDown() {
		System.clearProperty("glrenderer.server");
		Bundle reset = new Bundle();
		reset.putInt("disabled_options", 0);
		GvProfileData.setProfileWithBundle(reset);
	}

	private static synchronized void startFtp() throws Exception {
		// One server per test JVM: a nonzero port means it is already running.
		if (ftpPort != 0)
			return;
		BaseUser user = new BaseUser();
		user.setName("game");
		user.setPassword("pw");
		// The FTP home is the Res folder, the parent of the en folder the files come from.
		user.setHomeDirectory(RES.getParent());
		FtpServerFactory sf = new FtpServerFactory();
		sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		sf.getUserManager().save(user);
		ListenerFactory lf = new ListenerFactory();
		lf.setPort(freePort());
		sf.setListeners(Collections.singletonMap("default", lf.createListener()));
		sf.setFtplets(Collections.singletonMap("drop", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession _session, FtpRequest _request) {
				// Without the flag, or for any other command, the server behaves normally.
				if (!dropSecondList || !"LIST".equals(_request.getCommand()))
					return FtpletResult.DEFAULT;
				// The attribute lives per session, so each new session gets one listing before it
				// is dropped.
				boolean second = _session.getAttribute("listed") != null;
				_session.setAttribute("listed", true);
				return second ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT;
			}
		}));
		FtpServer server = sf.createServer();
		server.start();
		ftpPort = lf.getPort();
	}

	private static int freePort() throws Exception {
		// Port 0 picks a free port; the socket closes again, so nothing listens there afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private void download(int port) {
		// The trailing slash is part of the target directory handed to the download.
		new FtpProcess().start(EPFtp.AFTP_FILEDOWNLOAD, 0, HistoryOfThreeKingdoms.getInstance().getHandler(), dir + "/", "localhost", port, "game", "pw");
	}

	// idles the game screen until the download ended: an error shown, or the progress closed
	private Dialog awaitEnd() throws InterruptedException {
		// Pumps the main looper every 20 ms for up to 10 s so the download's UI runnables run.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// The progress dialog is told apart by its progressMsg view; it has ended once it is
			// no longer showing.
			if (ShadowAlertDialog.getLatestAlertDialog() != null || d != null && d.findViewById(R.id.progressMsg) != null && !d.isShowing())
				return d;
		}
		throw new AssertionError("download did not end");
	}

	private String error() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void downloadsMissingAndWrongSizeFiles() throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "ALPHA".getBytes()); // right size: kept
		Files.write(new File(dir, "b.txt").toPath(), "b".getBytes()); // wrong size
		download(ftpPort);
		Dialog progress = awaitEnd();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(progress.isShowing());
		// The last refresh before the close leaves 100%.
		assertEquals("100%", ((TextView) progress.findViewById(R.id.progressMsg)).getText().toString());
		assertEquals("ALPHA", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
		for (String f : new String[] { "b.txt", "c.txt" })
			assertEquals(new String(Files.readAllBytes(new File(RES, f).toPath())), new String(Files.readAllBytes(new File(dir, f).toPath())));
	}

	@Test
	public void ftpServerDownIsShown() throws Exception {
		// A freed port with no listener makes the connection fail with anderr:5.
		download(freePort());
		awaitEnd();
		assertEquals("FTP Error [anderr:5]", error());
	}

	@Test
	public void notEnoughSpaceIsShownAndNothingFetched() throws Exception {
		// Free space equal to the total of the three files still counts as not enough. The next
		// test's onCreate sets mlAvailSize again, so no reset is needed.
		HistoryOfThreeKingdoms.mlAvailSize = new File(RES, "a.txt").length() + new File(RES, "b.txt").length() + new File(RES, "c.txt").length();
		download(ftpPort);
		awaitEnd();
		assertEquals(game.getString(R.string.network_sizeerr) + "[anderr:8]", error());
		// The size check runs before any file is fetched.
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test
	public void fileMissingOnCdnIsShown() throws Exception {
		HttpStub.route("cdn-live.example/Res/en/c.txt", ex -> HttpStub.send(ex, 404, "not found"));
		try {
			download(ftpPort);
			awaitEnd();
		} finally {
			// Removed in finally so the 404 can't leak into other tests.
			HttpStub.route("cdn-live.example/Res/en/c.txt", null);
		}
		assertEquals(game.getString(R.string.network_dnloaderr), error());
	}

	@Test
	public void listingLostWhileCountingIsShown() throws Exception {
		// The first listing passes; the second in the same session drops the connection.
		dropSecondList = true;
		try {
			download(ftpPort);
			awaitEnd();
		} finally {
			dropSecondList = false;
		}
		assertEquals(game.getString(R.string.network_dnloaderr) + "[anderr:" + NetError.EPFTP_IOEXCEPTION + "]", error());
	}
}
