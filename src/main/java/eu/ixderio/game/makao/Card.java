/*
 * Represents one playing card as an AnimatedSprite that keeps its name and whether it is shown
 * face up. Touch handling only switches frameIndex among the normal, pressed and selected frames
 * and reports whether the touch hit. Callers call hitTest once on press and once on release, and
 * draw then shows either the chosen frame or the shared card back.
 */
package eu.ixderio.game.makao;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import eu.ixderio.game.makao.support.AnimatedSprite;

/**
 * Card sprite labeled with the card's name. Frame 0 is normal, frame 1 is the optional pressed
 * frame, and frame 2 is selected.
 */
public class Card extends AnimatedSprite {
    /**
     * Identity of the card; game code matches ranks and suits against it with endsWith and finds
     * the card's sprite through it.
     */
    private String name;
    private boolean faceUp;

    /**
     * New cards start face up; callers that want a hidden card set faceUp to false every tick, as
     * the hand layout code does.
     */
    public Card(String name, Bitmap bitmap) {
        super(bitmap);
        this.name = name;
        faceUp = true;
    }

    /**
     * The hit box extends by getHitMargin on every side, using frame 0's size. Without wholeWidth,
     * only the left half plus 8 dp counts.
     */
    public boolean hitTest(int touchX, int touchY, boolean currentlyDown, boolean wholeWidth) {
        // Worked example: x 100, an 80 px frame 0, density 2 and a hit margin of 10 give a right
        // edge of 190 for the whole width and 100 + 40 + 16 + 10 = 166 otherwise.
        int rightX = 0;
        if (wholeWidth)
            rightX = x + frames[0].getWidth() + getHitMargin();
        else
            rightX = x + frames[0].getWidth() / 2 +
                    (int) (8.0F * GameView.density) + getHitMargin();

        boolean right = touchX <= rightX;

        // Cards still travelling along a path never register a hit, so a card in flight cannot be
        // pressed again.
        if (isVisible() && isActive() && !isMoving() &&
                touchX >= x - getHitMargin() && right &&
                touchY >= y - getHitMargin() &&
                touchY <= y + frames[0].getHeight() + getHitMargin()) {
            // Inside while held, the pressed frame shows if there is one; inside on release, the
            // selected or normal frame is restored.
            if (frames[1] != null && currentlyDown) {
                frameIndex = 1;
            } else if (!currentlyDown) {
                if (isSelected())
                    frameIndex = 2;
                else
                    frameIndex = 0;
            }
            return true;
        }

        // Outside, a press or a release with a pressed frame restores the selected or normal frame.
        if (currentlyDown || frames[1] != null) {
            if (isSelected())
                frameIndex = 2;
            else
                frameIndex = 0;
        }

        return false;
    }

    public void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }

    @Override
    public void draw(Canvas canvas) {
        // With faceUp false, the card back is drawn at the sprite's position instead of its
        // frame.
        if (isVisible())
            if (faceUp)
                canvas.drawBitmap(frames[frameIndex], x, y, null);
            else
                canvas.drawBitmap(GameAssets.cardBack, x, y, null);
    }

    public String getName() {
        return name;
    }
}
