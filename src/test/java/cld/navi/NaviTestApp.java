package cld.navi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android would on a device, with or without the map card, and reads what the
 * engine stand-in received.
 */
final class NaviTestApp {
	private static final long WAIT_MILLIS = 5000;

	private NaviTestApp() {
	}

	/**
	 * The device: external storage mounted, the map data on its root or not, the android_id that
	 * Settings.System hands on to Settings.Secure on a device, and the permissions granted.
	 */
	static File prepareDevice(boolean withCard) throws IOException {
		Application application = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File data = new File(Environment.getExternalStorageDirectory(), "NaviOne/data1.ndz");
		if (withCard) {
			NaviUtils.createFile(data);
		} else {
			data.delete();
		}
		Settings.System.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Launches MainActivity on a map card and gives it the surface, so that the engine thread
	 * starts and the engine has taken INIT and RESUME.
	 */
	static ActivityController<MainActivity> start() throws IOException {
		prepareDevice(true);
		MainActivity.mIsInitOK = false;
		EngineProbe.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainView mainView = (MainView) controller.get().findViewById(cld.navi.c2883.mainframe.R.id.fittableview);
		shadowOf(mainView).getFakeSurfaceHolder().emitSurfaceChanged(0, 800, 480);
		waitFor(MainActivity.MSG_ID_RESUME_NAVI, waitFor(MainActivity.MSG_ID_INIT_NAVI, 0));
		return controller;
	}

	/**
	 * Finishes the app as the user would, then lets Android destroy it.
	 */
	static void exit(ActivityController<MainActivity> controller) {
		MainActivity activity = controller.get();
		if (!activity.isFinishing()) {
			activity.finish();
		}
		assertTrue(activity.mMainThread == null || !activity.mMainThread.isAlive());
		controller.pause().stop().destroy();
	}

	/**
	 * Whether the engine received a message with that id at or after from, within a while.
	 */
	static boolean received(int msgId, int from) {
		NaviUtils.sleepThread(300);
		shadowOf(Looper.getMainLooper()).idle();
		NaviUtils.sleepThread(100);
		return find(msgId, from) >= 0;
	}

	/**
	 * The index of the first message with that id that the engine received at or after from.
	 */
	static int waitFor(int msgId, int from) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			int index = find(msgId, from);
			if (index >= 0) {
				return index;
			}
			NaviUtils.sleepThread(10);
		}
		fail("the engine did not receive message " + msgId);
		return -1;
	}

	static int find(int msgId, int from) {
		for (int i = from; i < EngineProbe.count(); i++) {
			if (EngineProbe.id(i) == msgId) {
				return i;
			}
		}
		return -1;
	}

	static int field(int index, int offset) {
		return NaviUtils.byte2int(EngineProbe.extra(index), offset);
	}
}
