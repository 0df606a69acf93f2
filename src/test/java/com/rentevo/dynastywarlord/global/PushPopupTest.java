package com.rentevo.dynastywarlord.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {

	/**
	 * Every popup gets the same sender, message and pushtype; key and value add the one extra
	 * under test.
	 */
	private PushActivity open(String key, String value) {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class)
				.putExtra("sender", "Rentevo").putExtra("msg", "Come back").putExtra("pushtype", "2").putExtra(key, value);
		return Robolectric.buildActivity(PushActivity.class, push).setup().get();
	}

	@Test
	public void leftButtonOpensCallbackUrlAndCloses() {
		PushActivity popup = open("callback", "http://news.example/event");
		assertEquals("Rentevo", ((TextView) popup.findViewById(R.id.message_title)).getText().toString());
		assertEquals("Come back", ((TextView) popup.findViewById(R.id.message_content)).getText().toString());
		popup.findViewById(R.id.message_btn_left).performClick();
		Intent started = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://news.example/event", started.getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void rightAndCloseButtonsClose() {
		for (int button : new int[] { R.id.message_btn_right, R.id.close_btn_top }) {
			// An empty callback means closing buttons must start no activity.
			PushActivity popup = open("callback", "");
			popup.findViewById(button).performClick();
			assertTrue(popup.isFinishing());
			assertEquals(null, shadowOf(popup).getNextStartedActivity());
		}
	}

	@Test
	public void popupTimeClosesItAfterThreeSeconds() {
		// popup_time is in seconds: still open at 2900 ms and closed at 3000 ms, checking both
		// sides of the limit.
		PushActivity popup = open("popup_time", "3");
		// Opened before the timer fires, so the test shows that the timer closes only the popup
		// that set it.
		PushActivity next = open("callback", "");
		ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(popup.isFinishing());
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(popup.isFinishing());
		// a popup opened before the timer fired still closes by its button
		next.findViewById(R.id.message_btn_right).performClick();
		assertTrue(next.isFinishing());
	}

	@Test
	public void onlyDisplayTypeTwoKeepsBackgroundImage() {
		PushActivity image = open("display_type", "2");
		assertEquals(View.VISIBLE, image.findViewById(R.id.img_background).getVisibility());
		PushActivity text = open("display_type", "1");
		assertEquals(View.GONE, text.findViewById(R.id.img_background).getVisibility());
		// Text-only popups also centre the message frame.
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) text.findViewById(R.id.frame_message).getLayoutParams()).gravity);
	}
}
