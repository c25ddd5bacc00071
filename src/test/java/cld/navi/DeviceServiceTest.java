/*
 * Robolectric tests of voice prompts, GPS messages, and phone and network facts against the
 * running activity. audio reads the private mNaviAudio field by reflection. voiceProtocol lists,
 * in order, the VOICEPROTOCOL extra of every android.NaviOne.voiceprotocol broadcast the
 * application has sent, so each playback is checked through its play and stop announcements.
 */
package cld.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Voice prompts, GPS, and the phone and network facts (jobs 7, 8, 9).
 */
public class DeviceServiceTest extends RunningAppTest {

	private NaviAudio audio() throws Exception {
		Field field = MainActivity.class.getDeclaredField("mNaviAudio");
		field.setAccessible(true);
		return (NaviAudio) field.get(activity);
	}

	private List<String> voiceProtocol() {
		List<String> said = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.NaviOne.voiceprotocol".equals(intent.getAction())) {
				said.add(intent.getStringExtra("VOICEPROTOCOL"));
			}
		}
		return said;
	}

	@Test
	public void voiceFilesAndBuffersPlayAndAnnounce() throws Exception {
		NaviAudio audio = audio();
		File wave = File.createTempFile("prompt", ".wav");
		// Registering the file with ShadowMediaPlayer gives it a 2000 ms media entry with no
		// preparation delay, so the player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wave.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		assertEquals(0, audio.playFile(wave.getPath(), NaviAudio.MAIN_PLAYER_ID));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("play"), voiceProtocol());
		assertEquals(0, audio.stopPlayFile(NaviAudio.MAIN_PLAYER_ID));
		assertEquals(List.of("play", "stop"), voiceProtocol());
		// Player id 2 is refused with -1 for both play and stop.
		assertEquals(-1, audio.playFile(wave.getPath(), 2));
		assertEquals(-1, audio.stopPlayFile(2));

		Field field = NaviAudio.class.getDeclaredField("mMainMaxVoiceBuf");
		field.setAccessible(true);
		((ByteBuffer) field.get(audio)).put(new byte[44 + 8000]);
		audio.playBuf(44 + 8000, NaviAudio.MAIN_PLAYER_ID);
		// Buffer playback announces asynchronously, so the loop polls up to 300 times, every 10
		// ms, for the second play and stop.
		for (int i = 0; i < 300 && voiceProtocol().size() < 4; i++) {
			NaviUtils.sleepThread(10);
		}
		assertEquals(List.of("play", "stop", "play", "stop"), voiceProtocol());

		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		assertEquals(0, audio.setVolume(0.5f));
		// setVolume rounds the fraction of the stream maximum: if the maximum were 7, 0.5 gives 4,
		// and getVolume reads back 4/7, about 0.571.
		assertEquals((int) (0.5f * max + 0.5f), audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals((float) ((int) (0.5f * max + 0.5f)) / max, audio.getVolume(), 0.001f);
	}

	@Test
	public void gpsFixesAndStatusReachEngineUntilExit() {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.397128);
		fix.setLatitude(39.916527);
		fix.setSpeed(10.0f);
		fix.setTime(1700000000000L);
		shadowOf(locationManager).simulateLocation(fix);
		int index = NaviTestApp.waitFor(MainActivity.MSG_ID_GPS_LOCATION_EVENT, 0);
		// Body length 32 covers eight ints, and longitude and latitude are scaled by a million.
		assertEquals(32, NaviTestApp.field(index, 0));
		assertEquals(116397128, NaviTestApp.field(index, 4));
		assertEquals(39916527, NaviTestApp.field(index, 8));
		// A speed of 10 m/s becomes 36 km/h at offset 16, and a time of 1700000000000 ms becomes
		// 1700000000 s at offset 28.
		assertEquals(36, NaviTestApp.field(index, 16));
		assertEquals(1700000000, NaviTestApp.field(index, 28));

		List<GpsStatus.Listener> listeners = shadowOf(locationManager).getGpsStatusListeners();
		// Exactly one GPS status listener is registered while the app runs.
		assertEquals(1, listeners.size());
		listeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
		int status = NaviTestApp.waitFor(MainActivity.MSG_ID_GPS_DEVICE_EVENT, 0);
		assertEquals(GpsStatus.GPS_EVENT_STARTED, NaviTestApp.field(status, 4));

		GnssStatus.Builder satellites = new GnssStatus.Builder();
		for (int svid = 1; svid <= 5; svid++) {
			// Five GPS satellites, of which svid 1 to 3 are marked as used in the fix, so the
			// report says 5 in view and 3 used.
			satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30f, 45f, 90f, true, true, svid <= 3, false, 0f, false, 0f);
		}
		shadowOf(locationManager).simulateGnssStatus(satellites.build());
		listeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		int inView = NaviTestApp.waitFor(MainActivity.MSG_ID_GPS_DEVICE_EVENT, status + 1);
		assertArrayEquals(new int[] { GpsStatus.GPS_EVENT_SATELLITE_STATUS, 5, 3 }, new int[] {
				NaviTestApp.field(inView, 4), NaviTestApp.field(inView, 8), NaviTestApp.field(inView, 12) });
		// An empty status gives zero satellites in view and zero used.
		shadowOf(locationManager).simulateGnssStatus(new GnssStatus.Builder().build());
		listeners.get(0).onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		int none = NaviTestApp.waitFor(MainActivity.MSG_ID_GPS_DEVICE_EVENT, inView + 1);
		assertArrayEquals(new int[] { 0, 0 }, new int[] { NaviTestApp.field(none, 8), NaviTestApp.field(none, 12) });

		activity.finish();
		int mark = EngineProbe.count();
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// After finish, no new fix reaches the engine and the status listener has been removed.
		assertEquals(mark, EngineProbe.count());
		assertTrue(shadowOf(locationManager).getGpsStatusListeners().isEmpty());
	}

	/**
	 * Going off-hook and then back to idle makes one call that ends.
	 */
	private void callEnds() {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callPlacedByNaviIsReportedWhenItEnds() {
		activity.mNaviPhone.onCallPhone("10086");
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		callEnds();
		int ended = NaviTestApp.waitFor(MainActivity.MSG_ID_USER_CONTROLLER, 0);
		// The end of a call placed through onCallPhone is reported with CALLDISCONNECTED at offset
		// 4.
		assertEquals(NaviPhone.WM_USER_PHONESTATUS_CALLDISCONNECTED, NaviTestApp.field(ended, 4));

		activity.mNaviPhone.onCallPhone("10086");
		controller.pause();
		callEnds();
		// While the app is paused, the end of the call sends nothing. Resuming sends one message,
		// and a later pause and resume sends no more.
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_USER_CONTROLLER, ended + 1));
		controller.resume();
		int onResume = NaviTestApp.waitFor(MainActivity.MSG_ID_USER_CONTROLLER, ended + 1);
		controller.pause().resume();
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_USER_CONTROLLER, onResume + 1));
	}

	@Test
	public void networkFactsFollowTheLinks() {
		byte[] noSim = new byte[4];
		assertEquals(0, activity.mNaviPhone.getSimSerialNumber(noSim));
		// With no SIM the result is 0 and the buffer stays zeroed.
		assertArrayEquals(new byte[4], noSim);

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NaviPhone.NT_WIFI, activity.mNaviPhone.getNetworkType());

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// An APN padded with spaces still gives NT_GPRS_NET, while an unrecognised APN gives
		// NT_OTHER.
		shadowOf(mobile).setExtraInfo(" cmnet ");
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(NaviPhone.NT_GPRS_NET, activity.mNaviPhone.getNetworkType());
		shadowOf(mobile).setExtraInfo("unknownapn");
		assertEquals(NaviPhone.NT_OTHER, activity.mNaviPhone.getNetworkType());

		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
		shadowOf(wifiInfo).setRssi(-72);
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
		wifiManager.setWifiEnabled(true);
		// An RSSI of -72 maps to 50 and -40 maps to 100; with WiFi disabled the result is 0.
		assertEquals(50, activity.mNaviPhone.getWifiRssi());
		shadowOf(wifiInfo).setRssi(-40);
		assertEquals(100, activity.mNaviPhone.getWifiRssi());
		wifiManager.setWifiEnabled(false);
		assertEquals(0, activity.mNaviPhone.getWifiRssi());

		// The test sets no proxy, so getProxy returns null.
		assertNull(activity.mNaviPhone.getProxy());
	}
}
