package cld.navi;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for one difference of the host: on a device Activity.removeDialog also dismisses the
 * dialog when it shows, while Robolectric's only forgets it. Registered for every test class in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else {
			// Nothing to do.
		}
		super.removeDialog(id);
	}
}
