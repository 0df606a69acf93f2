package com.rentevo.dynastywarlord.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.rentevo.lib.views.DrmView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DRMLicensingStartTest {

	@Test
	public void launcherOpensTheTermsScreen() {
		DRMLicensing activity = Robolectric.buildActivity(DRMLicensing.class).setup().get();
		View terms = activity.findViewById(DrmView.CERTIFIY_BUTTOM_LAYOUT);
		assertNotNull(terms);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertFalse(activity.isFinishing());
	}
}
