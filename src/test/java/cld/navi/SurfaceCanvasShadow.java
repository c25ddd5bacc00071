package cld.navi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for one gap of the host: Robolectric's surface holder gives no canvas, while a
 * device's gives one over the surface, of the view's size. This holder hands out a canvas over a
 * bitmap of that size (none while the view has no size) and keeps the last one posted. Registered for every test class in
 * robolectric.properties.
 */
@Implements(SurfaceView.class)
public class SurfaceCanvasShadow extends ShadowSurfaceView {
	private final CanvasHolder mHolder = new CanvasHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	public CanvasHolder getFakeSurfaceHolder() {
		return mHolder;
	}

	public class CanvasHolder extends FakeSurfaceHolder {
		private Bitmap mLocked = null;
		private Bitmap mPosted = null;

		@Override
		public Canvas lockCanvas() {
			if (realView.getWidth() <= 0 || realView.getHeight() <= 0) {
				return null;
			} else {
				// Nothing to do.
			}
			mLocked = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(mLocked);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			mPosted = mLocked;
		}

		public Bitmap getPosted() {
			return mPosted;
		}
	}
}
