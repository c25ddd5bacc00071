package cld.navi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test runs on the app started on a map card, with the engine thread up, and exits it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningAppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void start() throws Exception {
		controller = NaviTestApp.start();
		activity = controller.get();
	}

	@After
	public void exit() {
		NaviTestApp.exit(controller);
	}
}
