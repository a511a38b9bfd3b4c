package eu.ixderio.game.makao;

import android.graphics.Canvas;

/**
 * Each screen supplies per-visit setup, a per-tick update, drawing, touch handling and teardown.
 */
public abstract interface Screen {
    public abstract void enter();

    public abstract void tick();

    public abstract void draw(Canvas canvas);

    public abstract void handleTouch();

    public abstract void exit();
}
