/*
 * Robolectric tests that drive the running activity with broadcasts and check, through NaviTestApp
 * and EngineProbe, what the engine receives. Each later waitFor or received call is given one past
 * an earlier index, so a message already checked is not counted again.
 */
package cld.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What other apps and the system broadcast to the running app, and the guidance it broadcasts
 * (jobs 10 to 14, 16, 17).
 */
public class BroadcastTest extends RunningAppTest {
	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Idling the main looper runs the registered receivers before the test asserts.
	 */
	private void broadcast(Intent intent) {
		application.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String tncText(int index) {
		byte[] extra = EngineProbe.extra(index);
		// The first four bytes must hold the whole body length, as SmsHandlerReceiver writes it,
		// before the rest is read as UTF-8.
		assertEquals(extra.length, NaviUtils.byte2int(extra, 0));
		return new String(extra, 4, extra.length - 4, StandardCharsets.UTF_8);
	}

	@Test
	public void guidanceGoesOutWithFifteenValues() {
		activity.mCldGuidanceInfoMsg.sendGuidanceMessage(1, 2, 3, 4, 5, 6, "深南大道", "滨海大道", 9, 10, 11, 12, 13, 14, 15);
		List<Intent> sent = shadowOf(application).getBroadcastIntents();
		// The guidance intent is the last broadcast the app sent.
		Intent guidance = sent.get(sent.size() - 1);
		assertEquals("CLD.NAVI.MSG.GUIDANCEINFO", guidance.getAction());
		assertEquals(15, guidance.getIntExtra("GUIDANCE_ACTION_TYPE", -1));
		// Only the first 15 string parameters are checked, with the numbers turned to text beside
		// the two road names.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "深南大道", "滨海大道", "9", "10", "11", "12", "13", "14", "15"),
				Arrays.asList(guidance.getStringArrayExtra("GUIDANCE_ARRAY_PARAM")).subList(0, 15));
	}

	@Test
	public void lightModeReachesEngine() {
		broadcast(new Intent("android.NaviOne.CldStdLightReceiver").putExtra("CLDLIGHT", "MODE_NIGHT"));
		int night = NaviTestApp.waitFor(MainActivity.MSG_ID_COMMON_MES_EVENT, 0);
		// Offset 0 holds the body length, 12 for two fields. Night sets the field at offset 8 to 1
		// and day sets it to 0, while an unknown mode sends nothing.
		assertArrayEquals(new int[] { 12, 2, 1 },
				new int[] { NaviTestApp.field(night, 0), NaviTestApp.field(night, 4), NaviTestApp.field(night, 8) });
		broadcast(new Intent("android.NaviOne.CldStdLightReceiver").putExtra("CLDLIGHT", "MODE_DAY"));
		int day = NaviTestApp.waitFor(MainActivity.MSG_ID_COMMON_MES_EVENT, night + 1);
		assertEquals(0, NaviTestApp.field(day, 8));
		broadcast(new Intent("android.NaviOne.CldStdLightReceiver").putExtra("CLDLIGHT", "MODE_DUSK"));
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_COMMON_MES_EVENT, day + 1));
	}

	@Test
	public void exitRequestFinishesApp() {
		broadcast(new Intent("android.NaviOne.AutoExitReceiver"));
		assertTrue(activity.isFinishing());
		// The exit request both finishes the activity and stops its main thread.
		assertFalse(activity.mMainThread.isAlive());
	}

	@Test
	public void destinationFromAnotherAppReachesEngine() {
		broadcast(new Intent("android.NaviOne.CldStdTncReceiver").putExtra("CLDTNC", "(TNC1,D116.397,39.908,Home)"));
		int std = NaviTestApp.waitFor(MainActivity.MSG_ID_TNC_SMS, 0);
		assertEquals("(TNC1,D116.397,39.908,Home)", tncText(std));
		// The second sender's format, latitude first, is rewritten as a TNC10 string with
		// longitude first. A destination with only one number produces no TNC message.
		broadcast(new Intent("com.spd.navigation.destination")
				.putExtra("destination", "[UTS-CMD][POI]39.908,116.397,0,Home[END]"));
		int ky91 = NaviTestApp.waitFor(MainActivity.MSG_ID_TNC_SMS, std + 1);
		assertEquals("(TNC10,D116.397,39.908,Home)", tncText(ky91));
		broadcast(new Intent("com.spd.navigation.destination").putExtra("destination", "[UTS-CMD][POI]39.908"));
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_TNC_SMS, ky91 + 1));
	}

	@Test
	public void destinationStartsAppFirstWhenNotRunning() throws Exception {
		NaviTestApp.exit(controller);
		// With the app gone and mIsInitOK false, a TNC broadcast must start MainActivity first;
		// the text then reaches the engine once the restarted app is up.
		MainActivity.mIsInitOK = false;
		shadowOf(application).clearNextStartedActivities();
		broadcast(new Intent("android.NaviOne.CldStdTncReceiver").putExtra("CLDTNC", "(TNC1,D113.9,22.5,Work)"));
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		controller = NaviTestApp.start();
		assertEquals("(TNC1,D113.9,22.5,Work)", tncText(NaviTestApp.waitFor(MainActivity.MSG_ID_TNC_SMS, 0)));
	}

	@Test
	public void voiceOrderReachesEngineButStatusReplyDoesNot() {
		activity.VoiceOrderSentNavistatus(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_VOICE_ORDER, 0));

		broadcast(new Intent("CLD.NAVI.MSG.VOICEORDER").putExtra("VOICEORDER_ACTION_TYPE", 7)
				.putExtra("VOICEORDER_ARRAY_PARAM", new String[] { "ab", "天安门" }));
		// Worked layout for type 7 with "ab" and "天安门": length 27 at offset 0, the type at 4, 2 at
		// 8, "ab" at 12, 9 at 14, and the nine UTF-8 bytes of the three characters at 18, ending
		// at 27.
		byte[] extra = EngineProbe.extra(NaviTestApp.waitFor(MainActivity.MSG_ID_VOICE_ORDER, 0));
		assertEquals(extra.length, NaviUtils.byte2int(extra, 0));
		assertEquals(7, NaviUtils.byte2int(extra, 4));
		assertEquals(2, NaviUtils.byte2int(extra, 8));
		assertEquals("ab", new String(extra, 12, 2, StandardCharsets.UTF_8));
		assertEquals(9, NaviUtils.byte2int(extra, 14));
		assertEquals("天安门", new String(extra, 18, 9, StandardCharsets.UTF_8));
		assertEquals(27, extra.length);
	}

	@Test
	public void speechHardKeyFromAnotherSenderReachesEngineWhileResumed() {
		Intent ownKey = new Intent("android.Navi.SpeechRecognition").putExtra("SpeechRecognition", "NAVI_SPEECH_START")
				.putExtra("SpeechRecognitionSender", "NaviOne");
		broadcast(ownKey);
		// A key press marked with the app's own sender is not passed on.
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT, 0));

		NaviUtils.sleepThread(1000);
		Intent hardKey = new Intent("android.Navi.SpeechRecognition").putExtra("SpeechRecognition", "NAVI_SPEECH_START");
		broadcast(hardKey);
		int key = NaviTestApp.waitFor(MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT, 0);
		// The field at offset 4 carries the message type.
		assertEquals(MainActivity.SPEECH_RECOGNITION_MSG_TYPE_SPEECHHARDKEY, NaviTestApp.field(key, 4));

		controller.pause();
		NaviUtils.sleepThread(1000);
		broadcast(hardKey);
		// After pause, the same hard key sends nothing.
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT, key + 1));
	}

	@Test
	public void removalOfMapCardRootStopsEvents() {
		String cardRoot = NaviPath.getDefaultInstance().getNaviOneCardPath();
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A touch before the removal gives 0 from peekControlEvent; after the card root is removed
		// it gives -1.
		assertEquals(0, activity.peekControlEvent(new int[6]));
		broadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File("/mnt/usb"))));
		// Ejecting a root other than the card root leaves the flag clear and sends nothing.
		assertFalse(CldCardRemovedWarning.isSDCardRemoved());
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_SDCARD_REMOVED, 0));

		broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(new File(cardRoot))));
		NaviTestApp.waitFor(MainActivity.MSG_ID_SDCARD_REMOVED, 0);
		assertTrue(CldCardRemovedWarning.isSDCardRemoved());
		assertEquals(-1, activity.peekControlEvent(new int[6]));
	}
}
