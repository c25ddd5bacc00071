/*
 * Robolectric tests of the engine's dialogs. popupDialog opens a dialog by id and type,
 * closeDialog shuts it, and EngineProbe reads back the engine's answer. popup checks that a dialog
 * is showing with the given title and message. The main looper is idled after each show or close
 * so the posted UI work has run before its effects are checked.
 */
package cld.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The engine's dialogs (job 6).
 */
public class DialogTest extends RunningAppTest {

	private AlertDialog popup(int type) {
		assertEquals(0, activity.popupDialog(0, type, "提示", "路线已规划"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("路线已规划", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void messageDialogHasOneButtonAndClosesWithOneAnswer() {
		AlertDialog dialog = popup(0);
		// A message dialog, type 0, hides its negative button.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(0, activity.closeDialog(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Closing it from the engine still reports choice 1, and only once.
		assertEquals(1, EngineProbe.lastDialogChoice());
		assertEquals(1, EngineProbe.dialogAnswers());
	}

	@Test
	public void gpsSettingDialogButtonsAnswerTheEngine() {
		popup(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In a type 1 dialog, positive answers 0 and negative answers 1.
		assertEquals(0, EngineProbe.lastDialogChoice());
		popup(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, EngineProbe.lastDialogChoice());
	}

	private void popupFromEngineThread(int id, String title, String content) throws InterruptedException {
		// The popup is called from another thread, which is joined before the looper is idled so
		// its posted work is already queued.
		Thread engine = new Thread(() -> activity.popupDialog(id, 0, title, content));
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void progressDialogFromEngineThreadReplacesMessageAndUnknownIdIsRefused() throws Exception {
		popupFromEngineThread(0, "导航提示", "前方测速");
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message.isShowing());
		popupFromEngineThread(1, "请稍候", "正在搜索");
		// A progress dialog with id 1 closes the id 0 message dialog it replaces.
		assertFalse(message.isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		assertEquals(0, activity.closeDialog(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// An id with no dialog gives -1.
		assertEquals(-1, activity.closeDialog(5));
	}
}
