/*
 * Checks NaviDebug's log and wave copies, NaviPath's card lookup and MainActivity's device queries
 * on an app started on a map card. start resolves root, the card path, once the app is up, and
 * every expected path in the tests is built from it. exit clears the common log flag before the
 * app is shut down, so logging switched on by one test does not stay on.
 */
package cld.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The debug log, storage paths and device queries (jobs 18, 19).
 */
public class PathAndLogTest extends RunningAppTest {
	private File root;

	@Override
	public void start() throws Exception {
		super.start();
		// The card path is read after super.start, once prepareDevice has mounted the storage it
		// lives on.
		root = new File(NaviPath.getDefaultInstance().getNaviOneCardPath());
	}

	@Override
	public void exit() {
		NaviDebug.setCommonLogFlag(0);
		super.exit();
	}

	@Test
	public void logLinesAndWavesGoUnderParamsPathOnlyWhenOn() throws Exception {
		File logDir = new File(root, "NaviUserInfo/LOG");
		NaviDebug.setCommonLogFlag(0);
		// With flag 0, LOG_OUT returns 0 and writes no file, so the log directory is either absent
		// or empty.
		assertEquals(0, NaviDebug.LOG_OUT("hidden line", true));
		assertTrue(!logDir.exists() || logDir.list().length == 0);

		// With flag 2, both lines go to one file named log_out_ with an eight-digit and a
		// six-digit group. Each line starts with the time in brackets and four spaces and ends in
		// CRLF, and (?s) lets .* span the break between the lines.
		NaviDebug.setCommonLogFlag(2);
		NaviDebug.LOG_OUT("route ready", true);
		NaviDebug.LOG_OUT("second line", true);
		File[] logs = logDir.listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("log_out_\\d{8}_\\d{6}\\.txt"));
		String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text.matches("(?s)\\[\\d\\d:\\d\\d:\\d\\d\\]    route ready\r\n.*second line\r\n"));

		File wave = File.createTempFile("voice", ".wav");
		try (FileOutputStream out = new FileOutputStream(wave)) {
			out.write(new byte[] { 'R', 'I', 'F', 'F', 1, 2, 3 });
		}
		// WAVE_OUT copies the given file byte for byte into NaviUserInfo under a name starting
		// with sound_; the bytes written above are only compared for equality.
		NaviDebug.WAVE_OUT(wave.getPath());
		File[] copies = new File(root, "NaviUserInfo").listFiles((dir, name) -> name.startsWith("sound_"));
		assertEquals(1, copies.length);
		assertArrayEquals(Files.readAllBytes(wave.toPath()), Files.readAllBytes(copies[0].toPath()));
	}

	@Test
	public void cardIsFoundByDataFileOrPattern() throws Exception {
		// prepareDevice(false) deletes data1.ndz, so a lookup through a new ContextWrapper finds
		// no data path.
		NaviTestApp.prepareDevice(false);
		Context other = new ContextWrapper(RuntimeEnvironment.getApplication());
		assertNull(NaviPath.getDefaultInstance(other).getNaviOneDataPath());
		// Creating nvdd_0755.ndz under NaviOne is enough for a lookup through another new wrapper
		// to find the card at root and the data at root/NaviOne.
		new File(root, "NaviOne/nvdd_0755.ndz").createNewFile();
		NaviPath found = NaviPath.getDefaultInstance(new ContextWrapper(other));
		assertEquals(root.getAbsolutePath(), found.getNaviOneCardPath());
		assertEquals(root.getAbsolutePath() + "/NaviOne", found.getNaviOneDataPath());
	}

	@Test
	public void deviceQueriesAnswerIntoBuffers() {
		byte[] buffer = new byte[256];
		// Each query writes ASCII into the buffer and returns the length written; a buffer too
		// small for the answer, 2 bytes for the path or 4 for the package name, gives -3.
		int length = activity.getExternalStoragePath(buffer, buffer.length);
		assertEquals(root.getAbsolutePath(), new String(buffer, 0, length, StandardCharsets.US_ASCII));
		assertEquals(-3, activity.getExternalStoragePath(new byte[2], 2));

		Arrays.fill(buffer, (byte) 0);
		length = activity.getCurPackageName(buffer, buffer.length);
		assertEquals("cld.navi.c2883.mainframe", new String(buffer, 0, length, StandardCharsets.US_ASCII));
		assertEquals(-3, activity.getCurPackageName(buffer, 4));
		// getDeviceEnvKey returns 2 and writes two bytes, and getSpeechEnv returns 0.
		assertEquals(2, activity.getDeviceEnvKey(buffer, buffer.length));
		assertEquals("KY", new String(buffer, 0, 2, StandardCharsets.US_ASCII));
		assertEquals(0, activity.getSpeechEnv(buffer, buffer.length));
		// The parameter directory is root/NaviUserInfo, and it exists by this point.
		assertEquals(new File(root, "NaviUserInfo").getAbsolutePath(), activity.getParameterDirectory());
		assertTrue(new File(activity.getParameterDirectory()).isDirectory());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active default network gives 0; an active one with connected Wi-Fi gives 1.
		shadowOf(connectivity).setDefaultNetworkActive(false);
		assertEquals(0, activity.getCurrentNetworkStatus());
		shadowOf(connectivity).setDefaultNetworkActive(true);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, activity.getCurrentNetworkStatus());

		// StartHomeIntent starts an ACTION_MAIN intent with the HOME category, which is read back
		// as the application's next started activity.
		activity.StartHomeIntent();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
