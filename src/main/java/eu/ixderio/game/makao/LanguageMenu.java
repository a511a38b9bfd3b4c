package eu.ixderio.game.makao;

import android.graphics.Canvas;
import android.graphics.Color;
import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;

/**
 * This class represent the language selection menu state.
 */
public class LanguageMenu implements Screen
{
    private GameView state;
    private String magyarLabel = "Magyar";
    private String englishLabel = "English";
    private float magyarWidth; // the width of the specified text
    private float englishWidth; // the width of the specified text
    private int buttonWidth; // width of the button
    private int buttonHeight; // height of the button
    
    public LanguageMenu(GameView state)
    {
        this.state = state;
    }

    /**
     * Performs initialization when entering this state.
     */
    @Override
    public void enter()
    {
        // position the two buttons
        GameAssets.menuSprites.get("menu_languages")[0].x = (GameView.screenWidth / 2) - GameAssets.menuSprites.get("menu_languages")[0].getCurrentBitmap().getWidth() - (int)(80 * GameView.density); // left of the center
        // Both buttons sit 80dp either side of the horizontal center and 20dp above the vertical
        // middle.
        GameAssets.menuSprites.get("menu_languages")[0].y = (GameView.screenHeight / 2) - (int)(20 * GameView.density); // centered vertically
        GameAssets.menuSprites.get("menu_languages")[0].setVisible(true);
        GameAssets.menuSprites.get("menu_languages")[1].x = (GameView.screenWidth / 2) + (int)(80 * GameView.density); // right of the center
        GameAssets.menuSprites.get("menu_languages")[1].y = (GameView.screenHeight / 2) - (int)(20 * GameView.density); // centered vertically
        GameAssets.menuSprites.get("menu_languages")[1].setVisible(true);
        
        // set text size
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        // calculate the text widths
        magyarWidth = GameAssets.textPaint.measureText(magyarLabel);
        // Measured once at 16dp. draw() never sets the size again, so the centering holds only
        // while the shared paint keeps this size.
        englishWidth = GameAssets.textPaint.measureText(englishLabel);
        // calculate button sizes
        buttonWidth = GameAssets.menuSprites.get("menu_languages")[0].getCurrentBitmap().getWidth();
        buttonHeight = GameAssets.menuSprites.get("menu_languages")[0].getCurrentBitmap().getHeight();
    }
    
    /**
     * Performs clean-up when exiting this state.
     */
    @Override
    public void exit()
    {
        // empty implementation
    }

    /**
     * Performs game-logic that should be handled in each cycle.
     */
    @Override
    public void tick()
    {
        // empty implementation
    }

    /**
     * Draws the screen.
     */
    @Override
    public void draw(Canvas canvas)
    {
        // fill the background
        canvas.drawColor(Color.BLACK);
        // buttons
        GameAssets.menuSprites.get("menu_languages")[0].draw(canvas);
        GameAssets.menuSprites.get("menu_languages")[1].draw(canvas);
        // language labels below the buttons
        GameAssets.textPaint.setColor(Color.rgb(208, 208, 208)); // very light gray
        // Centers the label under its button. For example, a 100px button and a 60px label give a
        // 20px offset.
        canvas.drawText(magyarLabel, GameAssets.menuSprites.get("menu_languages")[0].x + ((buttonWidth - magyarWidth) / 2), GameAssets.menuSprites.get("menu_languages")[0].y + buttonHeight + (15 * GameView.density), GameAssets.textPaint);
        canvas.drawText(englishLabel, GameAssets.menuSprites.get("menu_languages")[1].x + ((buttonWidth - englishWidth) / 2), GameAssets.menuSprites.get("menu_languages")[1].y + buttonHeight + (15 * GameView.density), GameAssets.textPaint);
    }

    /**
     * Handles touch events.
     */
    @Override
    public void handleTouch()
    {
        if (state.touchDown)
        {
            // A later match overwrites an earlier one. The flag is cleared so the press is handled
            // once.
            if (GameAssets.menuSprites.get("menu_languages")[0].handleTouch(state.touchX, state.touchY, true))
            {
                state.pressedControl = GameAssets.menuSprites.get("menu_languages")[0];
            }
            if (GameAssets.menuSprites.get("menu_languages")[1].handleTouch(state.touchX, state.touchY, true))
            {
                state.pressedControl = GameAssets.menuSprites.get("menu_languages")[1];
            }
            state.touchDown = false;
        }
        
        if (state.touchUp)
        {
            // nothing was pressed
            if (state.pressedControl == null)
            {
                state.touchUp = false;
                return;
            }
            // The language is chosen only if the release lands on the same button that was
            // pressed.
            if (state.pressedControl.equals(GameAssets.menuSprites.get("menu_languages")[0]))
            {
                // if the pressed control was same as released
                if (GameAssets.menuSprites.get("menu_languages")[0].handleTouch(state.touchUpX, state.touchUpY, false))
                {
                    // save the language
                    GameView.language = "hu";
                    // Kept both in memory and in preferences.
                    GameUtils.putString("lang", "hu");
                    // go to the next menu
                    if ("on".equals(GameView.whatsNew))
                    {
                        state.pendingState = 10;
                    }
                    else
                    {
                        state.pendingState = 3;
                    }
                }
            }
            if (state.pressedControl.equals(GameAssets.menuSprites.get("menu_languages")[1]))
            {
                // if the pressed control was same as released
                if (GameAssets.menuSprites.get("menu_languages")[1].handleTouch(state.touchUpX, state.touchUpY, false))
                {
                    // save the language
                    GameView.language = "en";
                    GameUtils.putString("lang", "en");
                    // go to the next menu
                    if ("on".equals(GameView.whatsNew))
                    {
                        state.pendingState = 10;
                    }
                    else
                    {
                        state.pendingState = 3;
                    }
                }
            }
            // reset the touch event
            if (state.pressedControl != null)
            {
                ((AnimatedSprite)state.pressedControl).updateFrame();
                state.pressedControl = null;
            }
            state.touchUp = false;
        }
    }
}
