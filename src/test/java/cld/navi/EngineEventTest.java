/*
 * Drives MainActivity's input, lifecycle, timer and drawing paths on a running app and checks,
 * through EngineProbe, which messages the engine received and what their extras held. Each test
 * records EngineProbe.count() before acting, then uses NaviTestApp.waitFor or received to look
 * only at messages logged after that mark. drawFrame fills MainView's pixel buffer and lays the
 * view out larger than the engine screen. That sets the static scale factors msx and msy, which
 * both touch scaling and the stretched frame use; exit puts them back to 1.0 before the app is
 * shut down.
 */
package cld.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import cld.navi.c2883.mainframe.R;

/**
 * Touch and keys, pause and resume, engine timers and the screen (jobs 3, 4, 5, 20).
 */
public class EngineEventTest extends RunningAppTest {

	@Override
	public void exit() {
		// msx and msy are static, so the scale that drawFrame sets would otherwise stay in place
		// after this test; they are reset before super.exit finishes the activity.
		MainView.msx = 1.0f;
		MainView.msy = 1.0f;
		super.exit();
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both the current uptime, and the final 0 is the meta state.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * The engine draws a frame, red in its top-left quarter and blue elsewhere, into the view
	 * laid out at 1024 x 600, larger than the engine's 800 x 480 screen.
	 */
	private MainView drawFrame() throws Exception {
		MainView view = (MainView) activity.findViewById(R.id.fittableview);
		// The buffer is private, so it is reached by reflection and written in place: the object
		// read here is the one the view holds.
		Field field = MainView.class.getDeclaredField("mPixelsBuffer");
		field.setAccessible(true);
		ByteBuffer pixels = (ByteBuffer) field.get(view);
		// Each pixel is two bytes, low byte first, over the engine screen of getScreenWidth by
		// getScreenHeight; x < 400 and y < 240 is the top-left quarter of 800 x 480.
		for (int y = 0; y < view.getScreenHeight(); y++) {
			for (int x = 0; x < view.getScreenWidth(); x++) {
				if (x < 400 && y < 240) {
					pixels.put((byte) 0x00).put((byte) 0xF8);
				} else {
					pixels.put((byte) 0x1F).put((byte) 0x00);
				}
			}
		}
		// The puts moved the position to the end of the frame, so it is set back to 0 before the
		// view draws.
		pixels.position(0);
		// After this layout and updateScreen, msx is 1024 / 800 = 1.28 and msy is 600 / 480 =
		// 1.25.
		view.layout(0, 0, 1024, 600);
		assertEquals(0, view.updateScreen());
		return view;
	}

	@Test
	public void touchAndKeysReachEngineScaledWhenFittable() throws Exception {
		drawFrame();
		int mark = EngineProbe.count();
		// With those scales the touch at (640, 300) reaches the engine at (640 / 1.28, 300 / 1.25)
		// = (500, 240).
		touch(MotionEvent.ACTION_DOWN, 640, 300);
		int down = NaviTestApp.waitFor(MainActivity.MSG_ID_TOUCH_EVENT, mark);
		// The extra is read as ints at byte offsets: 0 holds 24 for a touch, 4 the control kind,
		// and 8 and 12 the engine x and y.
		assertEquals(24, NaviTestApp.field(down, 0));
		assertEquals(MainActivity.CTL_TOUCH_DOWN, NaviTestApp.field(down, 4));
		assertEquals(500, NaviTestApp.field(down, 8));
		assertEquals(240, NaviTestApp.field(down, 12));
		int[] param = new int[6];
		// peekControlEvent returns 0 and fills param with the same event: kind, 0, engine x and y,
		// then two zeros.
		assertEquals(0, activity.peekControlEvent(param));
		assertArrayEquals(new int[] { MainActivity.CTL_TOUCH_DOWN, 0, 500, 240, 0, 0 }, param);

		// A move of one pixel on each axis from the down point sends nothing, while the move to x
		// 704, 64 view pixels away, arrives as 704 / 1.28 = 550.
		touch(MotionEvent.ACTION_MOVE, 641, 301);
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_TOUCH_EVENT, down + 1));
		touch(MotionEvent.ACTION_MOVE, 704, 300);
		int move = NaviTestApp.waitFor(MainActivity.MSG_ID_TOUCH_EVENT, down + 1);
		assertEquals(MainActivity.CTL_TOUCH_MOVE, NaviTestApp.field(move, 4));
		assertEquals(550, NaviTestApp.field(move, 8));
		touch(MotionEvent.ACTION_UP, 704, 300);
		int up = NaviTestApp.waitFor(MainActivity.MSG_ID_TOUCH_EVENT, move + 1);
		assertEquals(MainActivity.CTL_TOUCH_UP, NaviTestApp.field(up, 4));

		mark = EngineProbe.count();
		// Key events carry 12 at offset 0, the key kind at 4 and the Android key code at 8, with
		// no scaling.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		int keyDown = NaviTestApp.waitFor(MainActivity.MSG_ID_KEY_EVENT, mark);
		int keyUp = NaviTestApp.waitFor(MainActivity.MSG_ID_KEY_EVENT, keyDown + 1);
		assertArrayEquals(new int[] { 12, MainActivity.CTL_KEY_DOWN, KeyEvent.KEYCODE_DPAD_CENTER },
				new int[] { NaviTestApp.field(keyDown, 0), NaviTestApp.field(keyDown, 4), NaviTestApp.field(keyDown, 8) });
		assertEquals(MainActivity.CTL_KEY_UP, NaviTestApp.field(keyUp, 4));
	}

	@Test
	public void browseModeDropsOnlyDragsSmallOnBothAxes() {
		// With browse mode on, the first move of 100 px along x gets through, a further move of 10
		// by 2 px is dropped, and the move to x 300 passes again.
		EngineProbe.setBrowseMode(true);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 200, 102);
		// The inner waitFor finds the down event; the outer one finds the first move after it.
		int first = NaviTestApp.waitFor(MainActivity.MSG_ID_TOUCH_EVENT, NaviTestApp.waitFor(MainActivity.MSG_ID_TOUCH_EVENT, 0) + 1);
		touch(MotionEvent.ACTION_MOVE, 210, 104);
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_TOUCH_EVENT, first + 1));
		touch(MotionEvent.ACTION_MOVE, 300, 104);
		int along = NaviTestApp.waitFor(MainActivity.MSG_ID_TOUCH_EVENT, first + 1);
		// No frame is drawn in this test, so the expected x is divided by whatever msx currently
		// holds.
		assertEquals((int) (300 / MainView.msx), NaviTestApp.field(along, 8));
	}

	@Test
	public void screenOffDropsTouchAndKeys() {
		// With main screen state 0, neither a touch nor a key reaches the engine; the state is set
		// back to on at the end, before exit runs.
		activity.setMainScreenState(0);
		int mark = EngineProbe.count();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_TOUCH_EVENT, mark));
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_KEY_EVENT, mark));
		activity.setMainScreenState(MainActivity.MAIN_SCREEN_STATE_ON);
	}

	@Test
	public void pauseResumeAndRotateReachEngine() {
		int mark = EngineProbe.count();
		controller.pause();
		int pause = NaviTestApp.waitFor(MainActivity.MSG_ID_PAUSE_NAVI, mark);
		controller.resume();
		// Each waitFor starts from the previous index, so RESUME must come after PAUSE.
		int resume = NaviTestApp.waitFor(MainActivity.MSG_ID_RESUME_NAVI, pause);
		Configuration portrait = new Configuration(activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// The portrait change must bring a further RESUME after the first one, and the engine
		// thread of the activity started before must still be running.
		controller.configurationChange(portrait);
		NaviTestApp.waitFor(MainActivity.MSG_ID_RESUME_NAVI, resume + 1);
		assertTrue(activity.mMainThread.isAlive());
	}

	@Test
	public void timersTickUntilStoppedAndRefuseBadArguments() {
		// Timer id 150 and a period of -1 are refused with -1, as is stopping id 150.
		assertEquals(-1, activity.startTimer(150, 10));
		assertEquals(-1, activity.startTimer(3, -1));
		assertEquals(-1, activity.stopTimer(150));

		int mark = EngineProbe.count();
		assertEquals(0, activity.startTimer(3, 20));
		// Offset 4 of a timer message holds the timer id, and two ticks in a row show the timer
		// repeats.
		int first = NaviTestApp.waitFor(MainActivity.MSG_ID_TIMER_EVENT, mark);
		assertEquals(3, NaviTestApp.field(first, 4));
		int second = NaviTestApp.waitFor(MainActivity.MSG_ID_TIMER_EVENT, first + 1);
		assertEquals(3, NaviTestApp.field(second, 4));

		// resetTimer puts a new task object in slot 3, and a tick after the new mark shows the
		// timer is still running.
		MainActivity.NaviTimerTask task = activity.mTimerTasks[3];
		activity.resetTimer();
		assertNotSame(task, activity.mTimerTasks[3]);
		mark = EngineProbe.count();
		NaviTestApp.waitFor(MainActivity.MSG_ID_TIMER_EVENT, mark);

		assertEquals(0, activity.stopTimer(3));
		// The 100 ms sleep lets ticks already under way land before the new mark, so received,
		// which waits 400 ms more, sees only ticks that follow the stop.
		NaviUtils.sleepThread(100);
		mark = EngineProbe.count();
		assertFalse(NaviTestApp.received(MainActivity.MSG_ID_TIMER_EVENT, mark));
	}

	@Test
	public void updateScreenPostsEngineFrameStretched() throws Exception {
		MainView view = drawFrame();
		assertEquals(1.28f, MainView.msx, 0.0001f);
		assertEquals(1.25f, MainView.msy, 0.0001f);
		SurfaceCanvasShadow surface = Shadow.extract(view);
		Bitmap posted = surface.getFakeSurfaceHolder().getPosted();
		assertEquals(1024, posted.getWidth());
		// A posted pixel maps back by dividing by the scale: (500, 290) lands on (390.6, 232),
		// inside the red quarter, while (530, 290) gives x 414 and (500, 310) gives y 248, both in
		// blue.
		assertEquals(Color.RED, posted.getPixel(10, 10));
		assertEquals(Color.RED, posted.getPixel(500, 290));
		assertEquals(Color.BLUE, posted.getPixel(530, 290));
		assertEquals(Color.BLUE, posted.getPixel(500, 310));
		assertEquals(Color.BLUE, posted.getPixel(1023, 599));

		// A view that was never laid out has no size, so its holder gives no canvas, and
		// updateScreen is expected to return -1.
		assertEquals(-1, new MainView(activity, null).updateScreen());
	}
}
