/*
 * Gives the test host a SurfaceView whose holder draws into one in-memory Bitmap, so tests can
 * read the pixels of the last frame. getHolder always returns the same BitmapHolder, whose bitmap
 * is made on first use and reused by every later canvas.
 */
package eu.ixderio.game.makao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of the screen: Robolectric's SurfaceView has no drawing surface, so this one
 * hands out canvases over a Bitmap the size of the display, which holds the frame last drawn.
 */
@Implements(SurfaceView.class)
public class BitmapSurfaceShadow extends ShadowSurfaceView {
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public class BitmapHolder extends FakeSurfaceHolder {
        private Bitmap frame;

        /**
         * Made lazily because the view's resources are needed for the display size; synchronized
         * so that two first calls cannot make two bitmaps.
         */
        public synchronized Bitmap getFrame() {
            if (frame == null) {
                DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
                frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return frame;
        }

        @Override
        public Canvas lockCanvas() {
            // Each call wraps the same bitmap, so a frame draws over the one before it.
            return new Canvas(getFrame());
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        /**
         * There is nothing to post, because the pixels are already in the bitmap.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
