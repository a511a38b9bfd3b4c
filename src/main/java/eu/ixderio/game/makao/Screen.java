/*
 * Methods each game screen implements: entry setup, tick update, drawing, touch handling and exit.
 */
package eu.ixderio.game.makao;

import android.graphics.Canvas;

public interface Screen {
    void enter();

    void tick();

    void draw(Canvas canvas);

    void handleTouch();

    void exit();
}
