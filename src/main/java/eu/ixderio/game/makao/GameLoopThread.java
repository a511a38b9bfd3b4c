/*
 * Owns the drawing thread for a GameView. The view's update, tick and draw run here under one
 * surface lock per frame, applyPendingState runs after the frame is posted, and the thread then
 * sleeps for what is left of the frame. setRunning is called from another thread, which is why
 * running is volatile.
 */
package eu.ixderio.game.makao;

import android.graphics.Canvas;
import android.os.Build;
import android.view.SurfaceHolder;

/**
 * The game loop: once a frame it hands the current screen the touches, the tick and a canvas of
 * the surface, then switches screens if one was requested, at about 30 frames a second.
 */
public class GameLoopThread extends Thread {
	// length of one frame in milliseconds
	private static final long FRAME_TIME = 1000 / 30;

	private GameView view;
	private volatile boolean running = false;

	public GameLoopThread(GameView view) {
		this.view = view;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		SurfaceHolder holder = view.getHolder();
		while (running) {
			long start = System.currentTimeMillis();
			// Locked the same way as GameScreen.drawEndScreen locks the holder again. No surface
			// yet means no canvas, and the frame is not drawn.
			Canvas canvas = Build.VERSION.SDK_INT < 26 ? holder.lockCanvas() : holder.lockHardwareCanvas();
			if (canvas != null) {
				try {
					view.updateScreen();
					view.tickScreen();
					view.drawScreen(canvas);
				} finally {
					// Posting in finally releases the surface even when screen code throws, so the
					// holder is never left locked.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// Runs after the canvas is posted, and also on passes where no canvas could be locked,
			// so a requested screen change is still applied.
			view.applyPendingState();
			// FRAME_TIME is 33 ms after integer division. Worked example: a frame that took 20 ms
			// sleeps 13 ms; one that took 40 ms gives −7 and does not sleep.
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					sleep(wait);
				} catch (InterruptedException e) {
					// An interrupt ends the loop after this pass instead of retrying the sleep.
					running = false;
				}
			}
		}
	}
}
