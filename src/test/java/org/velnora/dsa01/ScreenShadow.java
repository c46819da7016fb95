package org.velnora.dsa01;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView gives no canvas to draw on; a device does. This one gives a bitmap of
 * the view's size and keeps a copy of the last frame posted.
 */
@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {

	public static volatile Bitmap Frame;

	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		private Bitmap bitmap;

		@Override
		public Canvas lockCanvas() {
			int w = realView.getWidth();
			int h = realView.getHeight();
			if (w == 0 || h == 0) {
				return null;
			}
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			Frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
