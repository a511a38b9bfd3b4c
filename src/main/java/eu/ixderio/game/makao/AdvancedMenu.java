package eu.ixderio.game.makao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

/**
 * This class represents the advanced menu state.
 */
public class AdvancedMenu implements Screen
{
    /**
     * Shared game state; touch flags and the pressed control are read and cleared through it.
     */
    private GameView state; // reference to the game state
    private String title; // translated title of the menu screen
    private int fadeAlpha = 0; // Background screen fade alpha value
    private String rulesTitle;
    private int rulesX = 0; // left
    private int rulesY = 0; // bottom
    private Bitmap cardBitmap; // image displayed represents the card
    private String sayText = "";
    private String moveText = "";
    private int moveX = 0;
    private int textY = 0;
    private String drawCardText = "";
    private int drawCardX = 0;
    private int drawCardY = 0;
    private String hideSayLabel;
    private StaticLayout controlsText;

    public AdvancedMenu(GameView state)
    {
        this.state = state;
    }
    
    /**
     * Updates the "Do not show the SAY button" control's status.
     */
    private void updateSayButton()
    {
        // Exactly one of the two sprites ends up selected. Any value other than "on", including
        // null, selects sprite 0.
        if ("on".equals(GameView.sayButton))
        {
            GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].setSelected(false); // deselected
            GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].setSelected(true); // selected
        }
        else
        {
            GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].setSelected(false); // deselected
            GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].setSelected(true); // selected
        }
    }

    /**
     * Performs initialization when entering this state.
     */
    @Override
    public void enter()
    {
        // Screen layout splits the width into sixths: zone centers at 1/6, 3/6 and 5/6, and
        // dividing lines at 2/6 and 4/6. Integer division comes first, so with a width of 800 the
        // middle center is 800/6*3 = 399, not 400.
        title = Translations.getTranslation("submenu_controls", GameView.language);
        fadeAlpha = 0;

        // position the buttons
        GameAssets.homeButton.x = GameView.screenWidth - GameAssets.homeButton.getCurrentBitmap().getWidth() - 3; // right side
        GameAssets.homeButton.y = 3; // top side
        GameAssets.homeButton.setVisible(true);
        GameAssets.backButton.x = 3; // left side
        GameAssets.backButton.y = GameView.screenHeight - GameAssets.backButton.getCurrentBitmap().getHeight() - 3; // bottom side
        GameAssets.backButton.setVisible(true);
        // "RULES" text
        rulesTitle = Translations.getTranslation("menu_rules", GameView.language);
        // Starts 10dp past the right edge of the bottom-left button, so the text sits next to it.
        rulesX = GameAssets.backButton.x + GameAssets.backButton.getCurrentBitmap().getWidth() + (int)(10 * GameView.density); // right of the button
        rulesY = GameView.screenHeight - (int)(10 * GameView.density); // bottom side
        
        // show the toggle button
        GameAssets.toggleSprite.x = (GameView.screenWidth / 6 * 3) - (GameAssets.toggleSprite.getCurrentBitmap().getWidth() / 2);
        GameAssets.toggleSprite.y = (int)(130 * GameView.density);
        GameAssets.toggleSprite.setVisible(true);
        // Frame pinned while this screen is shown; exit() hands the frame back to automatic
        // updates.
        GameAssets.toggleSprite.setFrame(1); // fixed frame
        
        // show the draw button
        GameAssets.drawButton.x = (GameView.screenWidth / 6 * 5) - (GameAssets.drawButton.getCurrentBitmap().getWidth() / 2);
        GameAssets.drawButton.y = (int)(130 * GameView.density);
        GameAssets.drawButton.setVisible(true);
        GameAssets.drawButton.setFrame(1); // fixed frame
        
        // create card image
        cardBitmap = Bitmap.createScaledBitmap(GameAssets.allSprites.get(5).getCurrentBitmap(), (int)(GameAssets.allSprites.get(3).getCurrentBitmap().getWidth() * 0.5), (int)(GameAssets.allSprites.get(3).getCurrentBitmap().getHeight() * 0.5), true);

        // draw the texts
        GameAssets.textPaint.setTextSize(16 * GameView.density);

        // draw the text for moving the card
        moveText = Translations.getTranslation("description_movecard", GameView.language);
        // center of the first zone
        moveX = GameView.screenWidth / 6 * 1;
        textY = (int)(70 * GameView.density);
        
        // draw the text for the SAY button
        GameAssets.textPaint.setColor(GameAssets.colorCream);
        sayText = Translations.getTranslation("description_say", GameView.language);
        // center of the third zone
        drawCardText = Translations.getTranslation("description_drawcard", GameView.language);
        // drawText places text from its left edge, so half the measured width is taken off to
        // center it on the 5/6 line.
        drawCardX = (GameView.screenWidth / 6 * 5) - ((int)GameAssets.textPaint.measureText(drawCardText) / 2);
        drawCardY = (int)(70 * GameView.density);

        // "Do not show the SAY button" label
        hideSayLabel = Translations.getTranslation("advanced_hide_saybutton", GameView.language);

        // controls description
        TextPaint textPaint = new TextPaint(GameAssets.textPaint);
        Spanned controlsDescription = Html.fromHtml(Translations.getTranslation("description_controls", GameView.language));
        // Width is the screen minus 40dp, which matches the 20dp left offset in draw() and leaves
        // 20dp on each side. A spacing multiplier of 0.8 packs the lines to 80% of normal height.
        controlsText = new StaticLayout(controlsDescription, textPaint, (GameView.screenWidth - (int)(40 * GameView.density)), Layout.Alignment.ALIGN_NORMAL, 0.8f, 0f, false);
        
        // update the "Do not show the SAY button" options with the status of the preference
        updateSayButton();
    }
    
    /**
     * Performs clean-up when exiting this state.
     */
    @Override
    public void exit()
    {
        // restore the toggle button
        GameAssets.toggleSprite.autoUpdateFrame();
        // restore the draw button
        GameAssets.drawButton.autoUpdateFrame();
    }

    /**
     * Performs game-logic that should be handled in each cycle.
     */
    @Override
    public void tick()
    {
        // Steps are 0, 15, ..., 90, 105, so the fade ends after seven ticks. draw() stops the
        // overlay once the value passes 99.
        if (fadeAlpha < 99)
        {
            fadeAlpha += 15;
        }
        // show the sprites
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].setVisible(true);
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].setVisible(true);
    }

    /**
     * Draws the screen.
     */
    @Override
    public void draw(Canvas canvas)
    {
        // Solid background only after the fade is done. During the fade, the overlay at the end of
        // draw() covers the screen.
        if (fadeAlpha > 99)
        {
            canvas.drawColor(Color.rgb(109, 112, 89)); // greenish gray background
        }

        // background
        canvas.drawBitmap(GameAssets.sideBitmaps[1], 30 * GameView.density, -80 * GameView.density, null); // top-left (x, y)
        canvas.drawBitmap(GameAssets.sideBitmaps[1], -140 * GameView.density, GameView.screenHeight - 106 * GameView.density, null); // bottom-left // clipped on the sides
        canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth - 104 * GameView.density, -88 * GameView.density, null); // top-right
        canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth - 138 * GameView.density, GameView.screenHeight - 71 * GameView.density, null); // bottom-right // clipped on bottom

        // Solid color background for the menu banner
        GameAssets.textPaint.setColor(Color.rgb(99, 109, 82)); // greenish gray
        // draw a rectangle for the menu banner, from corner-to-corner (x1, y1, x2, y2)
        canvas.drawRect(0, 0, GameView.screenWidth, 39 * GameView.density, GameAssets.textPaint);
        // solid line under the menu
        GameAssets.textPaint.setColor(Color.rgb(86, 83, 76)); // dark gray
        canvas.drawLine(0, 39 * GameView.density, GameView.screenWidth, 39 * GameView.density, GameAssets.textPaint);
        // title text
        GameAssets.textPaint.setColor(GameAssets.colorLight);
        // Typeface is set here and never reset, so every later text on this screen uses it too.
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(22 * GameView.density);
        canvas.drawText(title, 10 * GameView.density, 30 * GameView.density, GameAssets.textPaint); // x,y location

        // the two corner buttons
        GameAssets.homeButton.draw(canvas); // right side
        GameAssets.backButton.draw(canvas); // left side
        // RULES text, next to the bottom-left button
        GameAssets.textPaint.setColor(GameAssets.colorLight);
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        canvas.drawText(rulesTitle, rulesX, rulesY, GameAssets.textPaint);
        
        // dividing lines between the three sections
        GameAssets.textPaint.setColor(GameAssets.colorStone);
        // Both dividers run from the text baseline down to 40dp past the bottom of the card image.
        canvas.drawLine(GameView.screenWidth / 6 * 2, textY, GameView.screenWidth / 6 * 2, textY + cardBitmap.getHeight() + (40 * GameView.density), GameAssets.textPaint);
        canvas.drawLine(GameView.screenWidth / 6 * 4, textY, GameView.screenWidth / 6 * 4, textY + cardBitmap.getHeight() + (40 * GameView.density), GameAssets.textPaint);
        // card and badge images
        GameAssets.textPaint.setColor(GameAssets.colorCream);
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        // draw the sample card image in first zone
        canvas.drawBitmap(cardBitmap, (GameView.screenWidth / 6 * 1) - (cardBitmap.getWidth() / 2), (int)(110 * GameView.density), null);
        // draw the badge over it
        canvas.drawBitmap(GameAssets.labelBadge, (GameView.screenWidth / 6 * 1) - (GameAssets.labelBadge.getWidth() / 2), (int)(110 * GameView.density), null);
        // draw the card move description
        drawMultiline(canvas, moveText, moveX, textY, GameAssets.textPaint);
        // show the toggle button
        GameAssets.toggleSprite.draw(canvas);
        // draw the second zone text
        drawMultiline(canvas, sayText, GameView.screenWidth / 6 * 3, textY, GameAssets.textPaint);
        // controls text
        canvas.save();
        // Placed 16dp below the "Do not show the SAY button" label baseline, which sits at +80dp.
        canvas.translate(20 * GameView.density, textY + cardBitmap.getHeight() + (96 * GameView.density));
        controlsText.draw(canvas);
        canvas.restore();
        // draw button
        GameAssets.drawButton.draw(canvas);
        // draw third zone text
        canvas.drawText(drawCardText, drawCardX, drawCardY, GameAssets.textPaint);
        
        // "Do not show the SAY button" button
        int padding = (int)(5 * GameView.density);
        int labelX = (int)(20 * GameView.density);
        int labelY = textY + cardBitmap.getHeight() + (int)(80 * GameView.density);
        GameAssets.textPaint.setColor(GameAssets.colorCream);
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        canvas.drawText(hideSayLabel, labelX, labelY, GameAssets.textPaint);
        // the ON and OFF value
        int optionsX = labelX + (int)GameAssets.textPaint.measureText(hideSayLabel);
        GameAssets.textPaint.setColor(Color.rgb(224, 224, 176)); // slightly darker cream color
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        String yesTxt = Translations.getTranslation("yes", GameView.language).toLowerCase();
        String noTxt = Translations.getTranslation("no", GameView.language).toLowerCase();
        canvas.drawText(yesTxt, optionsX + padding * 2, labelY, GameAssets.textPaint);
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].x = optionsX + ((int)GameAssets.textPaint.measureText(yesTxt)) + padding * 3;
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].y = labelY - (int)(18 * GameView.density); // cover half of the height of the button above the baseline
        // The "no" option sits at a fixed 120dp from the end of the label, so a long "yes"
        // translation can run into it.
        canvas.drawText(noTxt, optionsX + (120 * GameView.density), labelY, GameAssets.textPaint);
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].x = optionsX + ((int)GameAssets.textPaint.measureText(noTxt)) + (int)(120 * GameView.density) + padding;
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].y = labelY - (int)(18 * GameView.density); // cover half of the height of the button above the baseline
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].draw(canvas);
        GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].draw(canvas);
        
        // draw the fade-in effect
        if (fadeAlpha < 99)
        {
            // At fadeAlpha 0 the overlay is fully opaque (alpha 255). The last overlay drawn is at
            // (99 - 90) * 255 / 99 = 23.
            canvas.drawARGB((99 - fadeAlpha) * 255 / 99, 109, 112, 89);
        }
    }
    
    /**
     * Handles touch events.
     */
    @Override
    public void handleTouch()
    {
        // Every control is tested, and a later match overwrites an earlier one. The flag is
        // cleared, so one press is handled once.
        if (state.touchDown)
        {
            if (GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].handleTouch(state.touchX, state.touchY, true))
            {
                state.pressedControl = GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0];
            }
            if (GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].handleTouch(state.touchX, state.touchY, true))
            {
                state.pressedControl = GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1];
            }
            if (GameAssets.homeButton.handleTouch(state.touchX, state.touchY, true))
            {
                state.pressedControl = GameAssets.homeButton;
            }
            if (GameAssets.backButton.handleTouch(state.touchX, state.touchY, true))
            {
                state.pressedControl = GameAssets.backButton;
            }
            state.touchDown = false;
        }

        if (state.touchUp)
        {
            // A release with no press on a control is ignored.
            if (state.pressedControl == null)
            {
                state.touchUp = false;
                return;
            }
            // The action fires only when the release lands on the same control that was pressed.
            if (GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].equals(state.pressedControl) && GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[0].handleTouch(state.touchUpX, state.touchUpY, false))
            {
                GameView.sayButton = "on";
                // Stored both in memory and in preferences, so the choice survives a restart.
                GameUtils.putString("saybutton", "on");
                updateSayButton();
                SoundManager.play(4, 1);
            }
            if (GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].equals(state.pressedControl) && GameAssets.advancedMenuSprites.get("advancedmenu_hidesaybutton")[1].handleTouch(state.touchUpX, state.touchUpY, false))
            {
                GameView.sayButton = "off";
                GameUtils.putString("saybutton", "off");
                updateSayButton();
                SoundManager.play(4, 1);
            }
            if (GameAssets.homeButton.equals(state.pressedControl) && GameAssets.homeButton.handleTouch(state.touchUpX, state.touchUpY, false))
            {
                // leave the menu
                state.pendingState = 3;
                SoundManager.play(4, 1);
                GameAssets.homeButton.setVisible(false);
            }
            if (GameAssets.backButton.equals(state.pressedControl) && GameAssets.backButton.handleTouch(state.touchUpX, state.touchUpY, false))
            {
                // show the rules
                state.pendingState = 6;
                SoundManager.play(4, 1);
            }
            // Restores the released control's frame and clears it for the next press.
            if (state.pressedControl != null)
            {
                // reset the pressed control
                ((AnimatedSprite)state.pressedControl).updateFrame();
                state.pressedControl = null;
            }
            // reset the touch event
            state.touchUp = false;
        }
    }

    /**
     * Draws a (possibly) multiline text of the menu items on the screen.
     * Lines are separated by '='.
     * 
     * @param canvas canvas to draw on
     * @param text multiline text to draw
     * @param x horizontal center of the text
     * @param y baseline of the first line
     * @param paint paint instance to use
     */
    public void drawMultiline(Canvas canvas, String text, int x, int y, Paint paint)
    {
        // String.split drops trailing empty strings, so a trailing "=" adds no line. Empty text
        // still gives one empty line.
        String lines[] = text.split("=");
        float y1 = y;
        for (String line : lines)
        {
            // x of the text should be center-aligned
            float x1 = x - (int)(GameAssets.textPaint.measureText(line) / 2);
            canvas.drawText(line, x1, y1, paint);
            // Next baseline is one line height below: ascent is negative, so -ascent + descent is
            // the full height. It is truncated to whole pixels.
            y1 = (int)(y1 + (-paint.ascent() + paint.descent()));
        }
    }
}
