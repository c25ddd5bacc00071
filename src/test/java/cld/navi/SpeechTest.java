/*
 * Runs speech recognitions through MainActivity.MscSpeechControl and the SpeechRecognizer, then
 * checks the MSG_ID_SPEECH_RECOGNITION_RESULT messages the engine received, what misrtext parsed
 * and which broadcasts were sent. recognize sends START, makes the recognizer deliver a JSON
 * result or an error, and returns the first result message after the mark that is not a volume
 * message. TEXT is the opening of a result, ending in a comma, that each test completes with its
 * own entries.
 */
package cld.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iflytek.speech.SpeechRecognizer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Speech recognition from the engine's MscSpeechControl, the speech service played through the
 * SDK stand-in (job 15).
 */
public class SpeechTest extends RunningAppTest {
	private static final String TEXT = "{\"ws\":[{\"cw\":[{\"w\":\"去天安门\"}]}],";


	/**
	 * Counts broadcasts with the speech action whose SpeechRecognition extra names function and
	 * whose sender is NaviOne; the count covers every broadcast since the app started, so it only
	 * grows within a test.
	 */
	private int speechBroadcasts(String function) {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.Navi.SpeechRecognition".equals(intent.getAction())
					&& function.equals(intent.getStringExtra("SpeechRecognition"))
					&& "NaviOne".equals(intent.getStringExtra("SpeechRecognitionSender"))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * START from the engine, then the service's answer; gives the index of the engine's result.
	 */
	private int recognize(String json) {
		int mark = EngineProbe.count();
		activity.MscSpeechControl(MainActivity.MSC_SPEECH_CONTROL_ID_START, "0755", "V1");
		if (json != null) {
			SpeechRecognizer.getRecognizer().deliverResults(json);
		} else {
			// A null json makes the recognizer deliver error 10118 instead, which
			// MscSpeechGetErrorCode reports afterwards.
			SpeechRecognizer.getRecognizer().deliverError(10118, "no speech");
		}
		int index = NaviTestApp.waitFor(MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT, mark);
		// Volume messages can come before the result, so the loop steps past them to the first
		// message of another type.
		while (NaviTestApp.field(index, 4) == MainActivity.SPEECH_RECOGNITION_MSG_TYPE_VOLUME) {
			index = NaviTestApp.waitFor(MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT, index + 1);
		}
		return index;
	}

	/**
	 * Offset 4 holds the message type and offset 8 its parameter.
	 */
	private int[] typeAndParam(int index) {
		return new int[] { NaviTestApp.field(index, 4), NaviTestApp.field(index, 8) };
	}

	@Test
	public void resultReachesEngineWithItsEntries() {
		assertNotNull(SpeechRecognizer.getRecognizer());
		// Two entries give type 1 with parameter 2, the number of entries.
		int result = recognize(TEXT + "\"sr\":[{\"txt\":\"天安门\",\"flag\":\"1\",\"kcode\":\"K1\"},"
				+ "{\"txt\":\"天安门东\",\"flag\":\"2\",\"kcode\":\"K2\"}]}");
		assertEquals(1, speechBroadcasts("NAVI_SPEECH_START"));
		assertEquals("去天安门", activity.misrtext.GetText());
		assertEquals(2, activity.misrtext.GetNumSema());
		assertEquals("天安门东", activity.misrtext.GetSemanteme()[1].getPOI());
		assertArrayEquals(new int[] { 1, 2 }, typeAndParam(result));
		byte[] extra = EngineProbe.extra(result);
		// The extra is a 12-byte head followed by exactly the bytes of GetISRTextByte, 6056 in
		// all.
		assertEquals(12 + 6056, extra.length);
		assertArrayEquals(activity.misrtext.GetISRTextByte(), Arrays.copyOfRange(extra, 12, extra.length));

		// STOP sends one NAVI_SPEECH_END broadcast.
		activity.MscSpeechControl(MainActivity.MSC_SPEECH_CONTROL_ID_STOP, null, null);
		assertEquals(1, speechBroadcasts("NAVI_SPEECH_END"));
	}

	@Test
	public void errorsAndEmptyResultsEndTheRecognition() {
		// An error ends with type 2 and parameter 3 and keeps the error code; a result with no sr
		// entries ends with type 2 and parameter 6 and the SEMASIZENULL code.
		assertArrayEquals(new int[] { 2, 3 }, typeAndParam(recognize(null)));
		assertEquals(10118, activity.MscSpeechGetErrorCode());
		assertArrayEquals(new int[] { 2, 6 }, typeAndParam(recognize(TEXT + "\"sn\":1}")));
		assertEquals(MainActivity.SPEECH_RECOGNITION_NAVI_ERROR_SEMASIZENULL, activity.MscSpeechGetErrorCode());

		int mark = EngineProbe.count();
		activity.MscSpeechControl(MainActivity.MSC_SPEECH_CONTROL_ID_START, "0755", "V1");
		// Three volume reports of 7 are delivered 80 ms apart, then CANCEL is sent; the engine is
		// expected to receive two volume messages of {3, 7}.
		for (int i = 0; i < 3; i++) {
			SpeechRecognizer.getRecognizer().deliverVolume(null, 7);
			NaviUtils.sleepThread(80);
		}
		activity.MscSpeechControl(MainActivity.MSC_SPEECH_CONTROL_ID_CANCEL, null, null);
		NaviTestApp.received(MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT, mark);
		int volumes = 0;
		for (int i = mark; i < EngineProbe.count(); i++) {
			if (EngineProbe.id(i) == MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT
					&& Arrays.equals(new int[] { 3, 7 }, typeAndParam(i))) {
				volumes++;
			}
		}
		assertEquals(2, volumes);
		// Three recognitions ran in this test, so three START and three END broadcasts are
		// counted.
		assertEquals(3, speechBroadcasts("NAVI_SPEECH_END"));
		assertEquals(3, speechBroadcasts("NAVI_SPEECH_START"));
		// The first result message after the mark is a volume message with level 0.
		int volume = NaviTestApp.waitFor(MainActivity.MSG_ID_SPEECH_RECOGNITION_RESULT, mark);
		assertArrayEquals(new int[] { 3, 0 }, typeAndParam(volume));
	}

	@Test
	public void entriesAreReadFromKcodeFallbackAndRawText() {
		// The entry's key is written as ",kcode", with a comma inside the quotes, yet K9 is still
		// read as its kcode.
		recognize(TEXT + "\"sr\":[{\"txt\":\"西单\",\"flag\":\"1\",\",kcode\":\"K9\"}]}");
		assertEquals(1, activity.misrtext.GetNumSema());
		assertEquals("K9", activity.misrtext.GetSemanteme()[0].getPOIkcode());

		// When flag and kcode sit in a nested poi object they are still read, the escaped quote in
		// K"3 included, and the single entry gives type 1 with parameter 1.
		int raw = recognize(TEXT + "\"sr\":[{\"txt\":\"王府井\",\"poi\":{\"flag\":\"3\",\"kcode\":\"K\\\"3\"}}]}");
		assertArrayEquals(new int[] { 1, 1 }, typeAndParam(raw));
		assertEquals("王府井", activity.misrtext.GetSemanteme()[0].getPOI());
		assertEquals("3", activity.misrtext.GetSemanteme()[0].getPOIflag());
		assertEquals("K\"3", activity.misrtext.GetSemanteme()[0].getPOIkcode());

		// Without a flag the recognition ends as it does with no entries: type 2, parameter 6.
		int noFlag = recognize(TEXT + "\"sr\":[{\"txt\":\"王府井\",\"poi\":{\"kcode\":\"K3\"}}]}");
		assertArrayEquals(new int[] { 2, 6 }, typeAndParam(noFlag));
	}

	@Test
	public void resumeReplacesTheRecognizer() {
		int before = speechTimers();
		// Two pause and resume cycles must not leave more threads named NetSpeedTimer than before;
		// the loop waits up to 100 x 20 ms = 2 s for the extra ones to end.
		controller.pause().resume().pause().resume();
		for (int i = 0; i < 100 && speechTimers() > before; i++) {
			NaviUtils.sleepThread(20);
		}
		assertTrue(speechTimers() <= before);
	}

	private static int speechTimers() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("NetSpeedTimer".equals(thread.getName())) {
				count++;
			}
		}
		return count;
	}
}
