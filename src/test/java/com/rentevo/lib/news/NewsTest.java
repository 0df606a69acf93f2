package com.rentevo.lib.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.rentevo.dynastywarlord.global.HistoryOfThreeKingdoms;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.views.GvViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.NewsStub;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	// the game, with the banner addresses a game adds after GvNews.connect
	public static class Game extends HistoryOfThreeKingdoms {
		String clicked;

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			GvNews.addNewsBannerAddressId(this, 2001, GvNews.NEWS_TYPE_NORMAL, GvViewController.NEWS_POS_BOTTOMUP);
			GvNews.addNewsBannerAddressId(this, 3001, GvNews.NEWS_TYPE_FULL, GvViewController.NEWS_POS_FULL);
			GvNews.addNewsBannerAddressId(this, 3002, GvNews.NEWS_TYPE_FULL, GvViewController.NEWS_POS_FULL);
		}

		@Override
		public void onNewsClickEvent(String _message) {
			clicked = _message;
		}
	}

	@Before
	public void setUp() throws Exception {
		NewsStub.start();
		NewsStub.reset();
	}

	@After
	public void resetOptions() {
		Bundle reset = new Bundle();
		reset.putInt("disabled_options", 0);
		GvProfileData.setProfileWithBundle(reset);
	}

	private static Game start() throws Exception {
		Bundle profile = new Bundle();
		profile.putInt("disabled_options", GvProfileData.OPT_CIH_CHECK | GvProfileData.OPT_SERVER_PUSH_MESSAGE
				| GvProfileData.OPT_PROCESS_KILL);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("profileBundle", profile);
		Game game = Robolectric.buildActivity(Game.class, start).setup().get();
		drain();
		return game;
	}

	// connect, data request and banner task run one after another on AsyncTask's serial executor
	private static void drain() throws Exception {
		for (int i = 0; i < 4; i++) {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) {
					return null;
				}
			}.execute().get(20, TimeUnit.SECONDS);
			ShadowLooper.idleMainLooper();
		}
	}

	private static SharedPreferences prefs(Game g) {
		return g.getSharedPreferences(GvNewsDataManager.PREFS_NAME, 0);
	}

	@Test
	public void explore() throws Exception {
		Game game = start();
		System.out.println("CONNECTS " + NewsStub.connects + " REQ " + NewsStub.requests.size());
		System.out.println("FILES " + java.util.Arrays.toString(game.getFilesDir().list()));
		GvNews.showNewsBanner(2001);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		System.out.println("ready " + GvNews.readyToDisplay + " vis " + GvNews.isNewsBannerVisible(2001));
		ViewFlipper f = GvViewController.shared().getView(2001).findViewById(565);
		System.out.println("flip " + f.getChildCount() + " cur " + f.getDisplayedChild() + " flipping " + f.isFlipping());
		System.out.println("prefs " + prefs(game).getAll());
		f.getCurrentView().performClick();
		System.out.println("started " + shadowOf(game).getNextStartedActivity());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		System.out.println("flip " + f.getChildCount() + " cur " + f.getDisplayedChild() + " flipping " + f.isFlipping());
		System.out.println("prefs " + prefs(game).getAll());
		f.getCurrentView().performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("clicked " + game.clicked + " vis " + GvNews.isNewsBannerVisible(2001));
	}
}
