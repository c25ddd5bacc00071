package cld.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The handwriting pad beside the map view. The engine reads its offsets and draws into it.
 */
public class HandwriteView extends View {
	public static int hwOffsetx = 0;
	public static int hwOffsety = 0;

	public HandwriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public native int InitFieldAndMethod();

	void freeReference() {
		// Nothing to do.
	}
}
