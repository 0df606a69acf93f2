package com.rentevo.dynastywarlord.global;

import static com.rentevo.dynastywarlord.global.StartTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.news.GvNewsDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.views.DrmView;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.cpi.GiftData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.AuthStub;
import stubserver.GiftStub;
import stubserver.HttpStub;
import stubserver.NewsStub;

/** The start as a user makes it (README "Start"), printing what each screen shows; then the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void start() throws Exception {
		// The full start reaches the auth, news and gift servers plus plain HTTP, so every stub
		// must be running.
		HttpStub.start();
		AuthStub.start();
		NewsStub.start();
		GiftStub.start();
		// With ack 1 and sms 1 the auth succeeds without the SMS question; commands is cleared so
		// it lists only this run's requests.
		AuthStub.ack = 1;
		AuthStub.sms = 1;
		AuthStub.commands.clear();
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher is read from the manifest's first MAIN/LAUNCHER match, so the test starts
		// where a user would.
		String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(DRMLicensing.class.getName(), launcher);

		DRMLicensing drm = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		screen("launcher " + launcher, drm);
		assertEquals(View.VISIBLE, drm.findViewById(DrmView.CERTIFIY_MAIN_LAYOUT).getVisibility());
		checkBox(drm, 1).performClick();
		checkBox(drm, 2).performClick();
		screen("ticked both boxes", drm);
		yes(drm).performClick();
		System.out.println("== tapped yes");
		// The auth request runs off the main thread, so this polls until the game start is queued.
		await(() -> shadowOf(drm).peekNextStartedActivity() != null);
		Intent game = shadowOf(drm).getNextStartedActivity();
		System.out.println("== auth server got " + AuthStub.commands + ", answered ack " + AuthStub.ack + "; profile saved "
				+ GvProfileData.isProfileSaved(app) + "; terms screen finishing " + drm.isFinishing() + "; starts "
				+ game.getComponent().getClassName() + " with profileBundle " + game.getBundleExtra("profileBundle"));
		// A single command shows that no SMS request was sent.
		assertEquals(Arrays.asList(276), AuthStub.commands);
		assertTrue(GvProfileData.isProfileSaved(app) && drm.isFinishing());
		assertEquals(HistoryOfThreeKingdoms.class.getName(), game.getComponent().getClassName());
		assertEquals(1302, game.getBundleExtra("profileBundle").getInt("gid"));

		AtomicReference<MediaPlayer> sound = new AtomicReference<>();
		// Both hooks must be in place before the game is built: the provider lets the shadow
		// player accept the logo sound's source, and the listener captures the player the game
		// creates.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((p, s) -> sound.set(p));
		HistoryOfThreeKingdoms h = Robolectric.buildActivity(HistoryOfThreeKingdoms.class, game).setup().get();
		// 500 ms lets the logo and its sound start, but not finish.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		screen("game screen, logo showing", h);
		System.out.println("  logo sound: res " + shadowOf(sound.get()).getSourceResId() + " playing " + sound.get().isPlaying()
				+ "; engine " + h.mGLRenderer.getClass().getName() + "; news connect " + GvNewsDataManager.shared().appId + " "
				+ GvNewsDataManager.shared().resolution + "; gift connect gid " + GiftData.gid + " market " + GiftData.marketCode);
		assertSame(h, GvActivity.myActivity);
		assertEquals(View.VISIBLE, GvViewController.shared().getView(GvViewController.GV_LOGO).getVisibility());
		assertEquals(R.raw.rentevo_ci_snd, shadowOf(sound.get()).getSourceResId());
		assertTrue(sound.get().isPlaying());
		assertTrue(h.getResolution().startsWith("1|"));
		assertEquals(h.getResolution(), GvNewsDataManager.shared().resolution);
		assertEquals("1302", GvNewsDataManager.shared().appId);
		assertEquals("1302", GiftData.gid);
		assertEquals("4", GiftData.marketCode);
		assertTrue(GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON).hasOnClickListeners());
		assertFalse(GvNews.readyToDisplay);

		// Another 3000 ms runs past the logo's end; pend clearing shows the anti-cheat check has
		// finished.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		await(() -> !GvActivity.pend);
		screen("game screen after the logo (onRentevoLogoEnd: news ready " + GvNews.readyToDisplay + ") and the anti-cheat check", h);
		assertEquals(View.GONE, GvViewController.shared().getView(GvViewController.GV_LOGO).getVisibility());
		assertTrue(GvNews.readyToDisplay);
		assertTrue(h.mGLSurfaceView.isShown());
		assertFalse(h.isFinishing());

		// The profile is now saved, so a second start skips the terms screen, goes straight to the
		// game and sends no new auth command.
		DRMLicensing again = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		System.out.println("== next start: terms screen shown " + (again.findViewById(DrmView.CERTIFIY_MAIN_LAYOUT) != null)
				+ "; starts " + next.getComponent().getClassName() + "; auth server got " + AuthStub.commands);
		assertNull(again.findViewById(DrmView.CERTIFIY_MAIN_LAYOUT));
		assertEquals(HistoryOfThreeKingdoms.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList(276), AuthStub.commands);
	}

	/**
	 * Prints the content tree and the title and message of every dialog still showing.
	 */
	static void screen(String title, Activity a) {
		System.out.println("== " + title + " (" + a.getClass().getSimpleName() + (a.isFinishing() ? ", finishing" : "") + ")");
		dump(a.findViewById(android.R.id.content), "  ");
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				System.out.println("  dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle()
						+ " / " + shadowOf((AlertDialog) d).getMessage() : d.getClass().getSimpleName()));
	}

	/**
	 * Hidden views are skipped together with their subtrees. Ids are printed only when positive,
	 * which leaves out View.NO_ID.
	 */
	static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String s = v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getId() : "");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			s += " \"" + ((TextView) v).getText().toString().replace("\n", " ") + "\"";
		if (v instanceof WebView)
			s += " " + shadowOf((WebView) v).getLastLoadedUrl();
		s += (v.isSelected() ? " (selected)" : "") + (v.isEnabled() ? "" : " (disabled)");
		System.out.println(indent + s);
		// A WebView is printed with its loaded URL only, and its children are not walked.
		if (v instanceof ViewGroup && !(v instanceof WebView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
