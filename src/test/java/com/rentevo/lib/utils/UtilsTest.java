package com.rentevo.lib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.rentevo.lib.profile.GvProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * A null line1 or an empty operator is passed through as it stands to show the fallbacks.
	 */
	private void phone(String line1, String operator) {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setLine1Number(line1);
		tm.setNetworkOperator(operator);
	}

	@Test
	public void dataFileRoundTrip() {
		byte[] data = {1, 2, 3, 0, -1};
		// Returns the number of bytes written; 0 and -1 are written as they are.
		assertEquals(5, GvUtils.saveDataToFile(app, "gv.dat", data));
		assertArrayEquals(data, GvUtils.readDataFromFile(app, "gv.dat"));
		// A file that was never saved gives null, not an empty array.
		assertNull(GvUtils.readDataFromFile(app, "none.dat"));
	}

	@Test
	public void bytesGiveTheirTextAndAnUnknownHostNoAddress() {
		assertEquals("Gv-1.0", GvUtils.getStringFromBytes("Gv-1.0".getBytes()));
		assertNull(GvUtils.getInetHostAddress("nohost.invalid"));
	}

	@Test
	public void phoneNumberOnlyOnKoreanCarrier() {
		Bundle profile = new Bundle();
		// The profile is static; clearing disabled options keeps another test's settings from
		// hiding the number.
		profile.putInt("disabled_options", 0);
		GvProfileData.setProfileWithBundle(profile);
		phone("+821012345678", "45005");
		// With a 450 MCC the +82 prefix becomes a leading 0; any other carrier gives "0".
		assertEquals("01012345678", GvUtils.getPhoneNumber(app));
		phone("+821012345678", "310260");
		assertEquals("0", GvUtils.getPhoneNumber(app));
	}

	@Test
	public void carrierAndAsiaByMcc() {
		phone(null, "450008");
		// A six-digit operator under MCC 450 is cut to five digits: "450008" becomes "45008".
		assertEquals("45008", GvUtils.getCarrierName(app));
		assertTrue(GvUtils.isAsiaClient(app));
		phone(null, "44010");
		// MCC 440 also counts as Asia; 310 does not.
		assertTrue(GvUtils.isAsiaClient(app));
		phone(null, "310260");
		assertEquals("310260", GvUtils.getCarrierName(app));
		assertFalse(GvUtils.isAsiaClient(app));
		phone(null, "");
		// An empty operator gives "0" and is not Asia.
		assertEquals("0", GvUtils.getCarrierName(app));
		assertFalse(GvUtils.isAsiaClient(app));
	}

	@Test
	public void httpPostGivesTrimmedAnswerOrNull() throws Exception {
		HttpStub.start();
		HttpStub.route("utils.example/echo", ex -> {
			Map<String, String> f = HttpStub.form(ex);
			// Anything but POST gets 405, so a matching answer proves the method; the padding
			// checks trimming.
			HttpStub.send(ex, "POST".equals(ex.getRequestMethod()) ? 200 : 405, "  " + f.get("gid") + "|" + f.get("ver") + "\n\n");
		});
		HttpStub.route("utils.example/down", ex -> HttpStub.send(ex, 500, "ok"));
		HttpStub.route("utils.example/gone", ex -> HttpStub.send(ex, 200, "404\n"));
		Map<String, String> params = new LinkedHashMap<>();
		params.put("gid", "1302");
		params.put("ver", "1.0");
		assertEquals("1302|1.0", GvNetUtils.httpPost("http://utils.example/echo", params, "UtilsTest"));
		// A non-200 status gives null even when it has a body.
		assertNull(GvNetUtils.httpPost("http://utils.example/down", params, null));
		// A 200 answer whose text is "404" is also treated as a failure.
		assertNull(GvNetUtils.httpPost("http://utils.example/gone", params, null));
	}
}
