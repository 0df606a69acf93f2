/*
 * STAND-IN for the game's native engine (libGLRenderer, C++ over JNI), which cannot be had.
 * It draws nothing but a cleared screen and keeps what the Java side tells it in public fields,
 * so that a run can read them. The server choice is the setting -Dglrenderer.server (0, 1 test, 2 live).
 */
package GLRenderer;

import android.opengl.GLSurfaceView;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer_2 implements GLSurfaceView.Renderer {

	public static final String SERVER_SETTING = "glrenderer.server";

	// last hero info / gift asked for by the notice box page
	public static volatile int lastHeroInfo = -1;
	public static volatile int lastGiftIdx = -1;

	// last touch state set
	public volatile int touchState = -1;

	// what onVerify answers: -1 not verified (no engine here to check the signature); a test may set it
	public volatile long verifyAnswer = -1;
	public volatile byte[] verifiedData;
	public volatile byte[] verifiedSignature;
	public volatile long verifiedPayload;

	// last purchase check result and how many came
	public volatile long checkState;
	public volatile int checkCount;
	public volatile long checkPayload;
	public volatile int checkResults;

	// 0 and 1 the other (test) servers, 2 live
	public static int getSelectServer() {
		return Integer.getInteger(SERVER_SETTING, 2);
	}

	// 0 ko, 1 en, 2 ja, 3 rcn (zh-CN), 4 rtw (zh-TW)
	public static int GetDeviceLang() {
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		if (lang.equals("ko"))
			return 0;
		if (lang.equals("ja"))
			return 2;
		if (lang.equals("zh")) {
			String country = locale.getCountry();
			if (locale.getScript().equals("Hant") || country.equals("TW") || country.equals("HK") || country.equals("MO"))
				return 4;
			return 3;
		}
		return 1;
	}

	public static void viewHeroInfo(int _unitIdx) {
		lastHeroInfo = _unitIdx;
	}

	public static void getGiftFromIdx(int _giftIdx) {
		lastGiftIdx = _giftIdx;
	}

	public void onSetTouchState(int _state) {
		touchState = _state;
	}

	public long onVerify(byte[] _data, byte[] _signature, long _payload) {
		verifiedData = _data;
		verifiedSignature = _signature;
		verifiedPayload = _payload;
		return verifyAnswer;
	}

	public void onPurchaseCheckResult(long _state, int _count, long _payload) {
		checkState = _state;
		checkCount = _count;
		checkPayload = _payload;
		checkResults++;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
