package com.rentevo.lib.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentevo.dynastywarlord.global.R;
import com.rentevo.lib.GvActivity;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvLoadingDialog;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * Counts callbacks so the tests can check each fires exactly as often as expected.
	 */
	public static class Screen extends GvActivity {
		int logoEnds;
		int gameResumes;

		@Override
		public void onRentevoLogoEnd() {
			logoEnds++;
		}

		@Override
		public void onGameResume() {
			gameResumes++;
		}
	}

	private ActivityController<Screen> controller;
	private Screen screen;
	private FrameLayout root;
	private final GvViewController views = GvViewController.shared();

	@Before
	public void open() {
		Bundle profile = new Bundle();
		// Turning off the cheat check and push messages keeps setup from starting network work.
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("profileBundle", profile);
		controller = Robolectric.buildActivity(Screen.class, start).setup();
		screen = controller.get();
		root = new FrameLayout(screen);
		screen.setContentView(root);
		views.initialize(screen);
		views.addToTargetViewGroup(root);
	}

	@After
	public void resetOptions() {
		Bundle reset = new Bundle();
		reset.putInt("disabled_options", 0);
		GvProfileData.setProfileWithBundle(reset);
	}

	@Test
	public void offerButtonAndLogoAreOnScreenAndShowHideById() {
		ViewGroup main = (ViewGroup) root.getChildAt(0);
		View offer = views.getView(GvViewController.CPI_OFFER_BUTTON);
		assertTrue(offer instanceof GvCpiOfferButton);
		assertSame(main, offer.getParent());
		assertTrue(views.getView(GvViewController.GV_LOGO) instanceof GvLogoFrame);
		assertSame(main, views.getView(GvViewController.GV_LOGO).getParent());
		// An unknown id gives null rather than throwing.
		assertNull(views.getView(999));

		assertFalse(offer.isShown());
		views.showViewById(GvViewController.CPI_OFFER_BUTTON);
		assertTrue(offer.isShown());
		views.hideViewById(GvViewController.CPI_OFFER_BUTTON);
		// Hiding leaves the view INVISIBLE, not GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, offer.getVisibility());
	}

	@Test
	public void logoShowsWithSoundAndHideCallsBack() {
		AtomicReference<MediaPlayer> sound = new AtomicReference<>();
		// Registers the raw resource with the shadow player so it can be prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + screen.getPackageName() + "/"
				+ R.raw.rentevo_ci_snd), new ShadowMediaPlayer.MediaInfo());
		// Captures the player the logo creates, which is otherwise unreachable.
		ShadowMediaPlayer.setCreateListener((p, s) -> sound.set(p));
		View logo = views.getView(GvViewController.GV_LOGO);
		assertFalse(logo.isShown());
		assertNotNull(logo.findViewById(2313).getBackground());

		views.showRentevoLogo(R.raw.rentevo_ci_snd);
		ShadowLooper.idleMainLooper();
		assertTrue(logo.isShown());
		// The sound is checked only after the clock moves 300 ms.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(R.raw.rentevo_ci_snd, shadowOf(sound.get()).getSourceResId());
		assertTrue(sound.get().isPlaying());
		assertEquals(0, screen.logoEnds);

		views.hideRentevoLogo();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, logo.getVisibility());
		// Hiding releases the player (END) and calls onRentevoLogoEnd exactly once.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound.get()).getState());
		assertEquals(1, screen.logoEnds);
	}

	@Test
	public void lockedResumesWaitForOneUnlockAndDestroyLetsItGo() {
		Intent present = new Intent(Intent.ACTION_USER_PRESENT);
		// Restricted input mode makes the keyguard read as locked, so resumes wait for the user.
		shadowOf((KeyguardManager) screen.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		int resumes = screen.gameResumes;
		controller.pause().resume().pause().resume();
		// Two locked resumes still register only one USER_PRESENT receiver.
		assertEquals(1, shadowOf(screen.getApplication()).getReceiversForIntent(present).size());
		screen.sendBroadcast(present);
		ShadowLooper.idleMainLooper();
		// One unlock gives exactly one onGameResume for the two resumes.
		assertEquals(resumes + 1, screen.gameResumes);

		controller.pause().resume();
		Bundle noKill = new Bundle();
		// Disabling OPT_PROCESS_KILL before destroy keeps teardown from ending the test process.
		noKill.putInt("disabled_options", GvProfileData.OPT_PROCESS_KILL);
		GvProfileData.setProfileWithBundle(noKill);
		controller.pause().stop().destroy();
		// Destroy unregisters the pending unlock receiver.
		assertEquals(0, shadowOf(screen.getApplication()).getReceiversForIntent(present).size());
	}

	@Test
	public void dialogsAndButtonsOpenWithTheirImages() {
		GvLoadingDialog loading = new GvLoadingDialog(screen);
		loading.show();
		assertTrue(loading.isShowing());
		GvRichDialog sorry = new GvRichDialog(screen, 300, 200, R.style.Transparent);
		sorry.show();
		assertSame(sorry, ShadowDialog.getLatestDialog());
		ViewGroup sorryFrame = (ViewGroup) ((ViewGroup) sorry.findViewById(android.R.id.content)).getChildAt(0);
		// The frame's first child is the image; it must have loaded a drawable.
		assertNotNull(((ImageView) sorryFrame.getChildAt(0)).getDrawable());

		GvLiveButton live = new GvLiveButton(screen);
		GvLiveWelcomBackView welcome = new GvLiveWelcomBackView(screen);
		root.addView(live);
		root.addView(welcome);
		assertTrue(live.isShown());
		assertNotNull(live.getBackground());
		assertNotNull(welcome.getBackground());
		assertNotNull(views.getView(GvViewController.CPI_OFFER_BUTTON).getBackground());
	}
}
