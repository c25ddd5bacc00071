package cld.navi;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cld.navi.c2883.mainframe.R;

/**
 * The start command (README): starts the app under Robolectric the way Android would on a device
 * with a map card, shows what came up and what the engine stand-in received, then exits. It is
 * not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = NaviTestApp.start();
		MainActivity activity = controller.get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		System.out.println("layout: " + (activity.findViewById(R.id.fittableview) != null ? "fittable" : "nonfittable")
				+ ", full screen: " + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			System.out.println("view: " + view.getClass().getName() + " @id/"
					+ activity.getResources().getResourceEntryName(view.getId()));
		}
		System.out.println("engine thread alive: " + activity.mMainThread.isAlive());
		System.out.println("mIsInitOK: " + MainActivity.mIsInitOK);
		printReceived();

		activity.finish();
		System.out.println("after finish(): engine thread alive: " + activity.mMainThread.isAlive()
				+ ", finishing: " + activity.isFinishing());
		printReceived();
		controller.pause().stop().destroy();
	}

	private static void printReceived() {
		StringBuilder received = new StringBuilder("engine stand-in received message ids:");
		for (int i = 0; i < EngineProbe.count(); i++) {
			received.append(' ').append(EngineProbe.id(i));
		}
		System.out.println(received);
	}
}
