/*
 * Drives the real activity under Robolectric and saves the last frame the game drew. The surface
 * callbacks are called by hand, and the holder must be BitmapSurfaceShadow's BitmapHolder, which
 * keeps that frame.
 */
package eu.ixderio.game.makao;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in its host: Robolectric launches MakaoActivity as Android would, the surface is
 * handed to the GameView, the game's own loop runs for a few seconds, and the frame on the screen
 * is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        MakaoActivity activity = Robolectric.buildActivity(MakaoActivity.class).setup().get();
        // Expects the content view's first child to be a layout that holds the GameView as its
        // first child; any other arrangement fails the casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GameView view = (GameView) layout.getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        long end = System.currentTimeMillis() + Long.getLong("seconds", 3) * 1000;
        while (System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted tasks only when it is idled, so this must run
            // during the wait.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        view.surfaceDestroyed(holder);
        // Gives the game's loop time to stop after the surface is gone.
        Thread.sleep(200);
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            ((BitmapSurfaceShadow.BitmapHolder) holder).getFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The game ran; its screen is in target/start.png");
    }
}
