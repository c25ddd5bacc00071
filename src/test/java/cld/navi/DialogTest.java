package cld.navi;

import static org.junit.Assert.assertEquals;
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
	public void messageDialogHasOneButtonAndAnswersOnDismiss() {
		AlertDialog dialog = popup(0);
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, EngineProbe.lastDialogChoice());
	}

	@Test
	public void gpsSettingDialogButtonsAnswerTheEngine() {
		popup(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, EngineProbe.lastDialogChoice());
		popup(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, EngineProbe.lastDialogChoice());
	}

	@Test
	public void progressDialogShowsAndUnknownIdIsRefused() {
		activity.popupDialog(1, 0, "请稍候", "正在计算路线");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		assertEquals(0, activity.closeDialog(1));
		assertEquals(-1, activity.closeDialog(5));
	}
}
