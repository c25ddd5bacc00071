/*
 * Starts MainActivity with and without the map data file and checks what comes up and how each
 * case ends. With the card, NaviTestApp.start brings up the main views and the engine thread.
 * finish must then send EXIT and stop that thread before the controller destroys the activity.
 * Without the card, setup shows a warning dialog in place of the main view, and its positive
 * button finishes the activity.
 */
package cld.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cld.navi.c2883.mainframe.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnMapCardAndExits() throws Exception {
		ActivityController<MainActivity> controller = NaviTestApp.start();
		MainActivity activity = controller.get();
		assertTrue(activity.findViewById(R.id.fittableview) instanceof MainView);
		assertTrue(activity.findViewById(R.id.fittableviewhw) instanceof HandwriteView);
		assertTrue(MainActivity.mIsInitOK);
		assertTrue(activity.mMainThread.isAlive());

		int mark = EngineProbe.count();
		// finish alone must bring EXIT to the engine and end its thread, before the controller's
		// pause, stop and destroy.
		activity.finish();
		NaviTestApp.waitFor(MainActivity.MSG_ID_EXIT_NAVI, mark);
		assertFalse(activity.mMainThread.isAlive());
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void withoutMapCardShowsWarningThatFinishes() throws Exception {
		NaviTestApp.prepareDevice(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling the main looper runs what setup posted, so the dialog is showing by the time it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("注意", shadowOf(dialog).getTitle().toString());
		assertNull(controller.get().findViewById(R.id.fittableview));

		// Clicking the positive button and idling again leaves the activity finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}
}
