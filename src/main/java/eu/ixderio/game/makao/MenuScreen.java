/*
 * Runs the settings screen: three option columns for players, level and sound, plus two corner
 * buttons, with a fade-in on entry. enter computes the column layout, pins the buttons, mirrors
 * the saved values into the option sprites and resets the fade; tick advances the fade and
 * rebuilds which sprites are visible; draw positions and paints them. Touch handling works in two
 * phases through shared flags on GameView: a press records one pressed control, and a release on
 * that same control applies and saves the choice or sets a pending state. Layout fields are zero
 * until enter has run.
 */
package eu.ixderio.game.makao;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Map;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.MenuConstants;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

/**
 * Settings screen with three option columns (players, level, sound) and two corner buttons.
 * Choices are saved as strings on release and mirrored back into the option sprites' selected
 * state.
 */
public class MenuScreen implements Screen {

    /**
     * Shared game state: touch flags and coordinates, the pressed control and the pending state
     * value that this screen reads and writes.
     */
    private GameView gameState;
    /**
     * Column width, gap and top of the option row are computed in enter and only read by drawMenu.
     */
    private int buttonWidth;
    private int gap;
    private int rowY;

    private String title;
    private String advancedLabel = "";
    private int advancedLabelX = 0;
    private int advancedLabelY = 0;

    /**
     * Fade-in counter from 0; at 99 or above the fade overlay stops and the solid background is
     * drawn instead.
     */
    private int fadeProgress = 0;

    public MenuScreen(GameView gameState) {
        this.gameState = gameState;
    }

    /**
     * Must run after nextButton.x is set, because the label is right-aligned 10dp left of that
     * button. It also refreshes the title for the current language.
     */
    private void layoutLabels() {
        title = Translations.getTranslation("menu_settings", GameView.language);
        advancedLabel = Translations.getTranslation("submenu_advanced", GameView.language);

        // Same 16dp size drawMenu uses for this label, so the measured width matches the drawn
        // width.
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        int advancedWidth = (int) GameAssets.textPaint.measureText(advancedLabel);
        // Right-aligns the label, e.g. at density 1 with nextButton.x 400 and a label 80 wide, x =
        // 400 - 80 - 10 = 310.
        advancedLabelX = GameAssets.nextButton.x - advancedWidth - (int) (10 * GameView.density);
        advancedLabelY = GameView.screenHeight - (int) (10 * GameView.density);
    }

    private void drawMenu(Canvas canvas) {
        // The solid background is painted only once the fade has ended; until then the translucent
        // overlay at the end of the method covers the frame.
        if (fadeProgress > 99) {
            canvas.drawColor(Color.rgb(109, 112, 89));
        }

        // Four copies of the same side bitmap, partly off-screen through negative offsets,
        // decorate the corners.
        canvas.drawBitmap(GameAssets.sideBitmaps[1], 30 * GameView.density, -80 * GameView.density, null);
        canvas.drawBitmap(GameAssets.sideBitmaps[1], -140 * GameView.density, GameView.screenHeight - 106 * GameView.density, null);
        canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth - 104 * GameView.density, -88 * GameView.density, null);
        canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth - 138 * GameView.density, GameView.screenHeight - 71 * GameView.density, null);

        GameAssets.textPaint.setColor(Color.rgb(99, 109, 82));
        // Title bar 40dp high with a darker line along its bottom edge.
        canvas.drawRect(0, 0, GameView.screenWidth, 40 * GameView.density, GameAssets.textPaint);
        GameAssets.textPaint.setColor(Color.rgb(86, 83, 76));
        canvas.drawLine(0, 40 * GameView.density, GameView.screenWidth, 40 * GameView.density, GameAssets.textPaint);

        GameAssets.textPaint.setColor(GameAssets.colorLight);
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(22 * GameView.density);
        canvas.drawText(title, 10 * GameView.density, 30 * GameView.density, GameAssets.textPaint);

        GameAssets.textPaint.setTextSize(16 * GameView.density);
        for (int j = 0; j < MenuConstants.menuKeys.size(); j++) {
            // Columns sit one gap apart, e.g. buttonWidth 94 and gap 49 give cellLeft 49, 192 and
            // 335.
            int cellLeft = gap + j * (buttonWidth + gap);
            GameAssets.textPaint.setColor(GameAssets.colorStone);
            int separatorX = cellLeft + buttonWidth + gap / 2;
            // A separator sits halfway into the gap after each column except the last.
            if (j != MenuConstants.menuKeys.size() - 1) {
                canvas.drawLine(separatorX, rowY + 24 * GameView.density, separatorX, rowY + 185 * GameView.density, GameAssets.textPaint);
            }

            GameAssets.textPaint.setColor(GameAssets.colorCream);
            String title = Translations.getTranslation(MenuConstants.menuKeys.get(j), GameView.language);
            float textWidth = GameAssets.textPaint.measureText(title);
            // Centres the heading in its column: cellLeft plus half the space left beside the
            // text.
            canvas.drawText(title, cellLeft + (buttonWidth - textWidth) / 2, rowY + 30 * GameView.density, GameAssets.textPaint);

            // stack the visible options of this column below its heading
            int optionIndex = 0;
            for (int k = 0; k < GameAssets.menuSprites.get(MenuConstants.menuKeys.get(j)).length; k++) {
                if (GameAssets.menuSprites.get(MenuConstants.menuKeys.get(j))[k].isVisible()) {
                    // Only visible options get a slot, so a hidden option leaves no hole; at
                    // density 1 slots start at rowY + 43 and step by 73. These positions are set
                    // here during drawing, so the touch tests use the layout from the most recent
                    // frame.
                    GameAssets.menuSprites.get(MenuConstants.menuKeys.get(j))[k].x = (buttonWidth - GameAssets.menuSprites.get(MenuConstants.menuKeys.get(j))[k].getCurrentBitmap().getWidth()) / 2 + cellLeft;
                    GameAssets.menuSprites.get(MenuConstants.menuKeys.get(j))[k].y = rowY + (int) (43 * GameView.density) + (int) (optionIndex * 73 * GameView.density);
                    optionIndex++;
                }
            }
        }

        // Draws every sprite in the map; which of them show depends on the visibility rebuilt in
        // tick.
        for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.menuSprites.entrySet()) {
            for (int m = 0; m < entry.getValue().length; m++) {
                entry.getValue()[m].draw(canvas);
            }
        }

        GameAssets.homeButton.draw(canvas);
        GameAssets.nextButton.draw(canvas);

        GameAssets.textPaint.setColor(GameAssets.colorLight);
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        canvas.drawText(advancedLabel, advancedLabelX, advancedLabelY, GameAssets.textPaint);

        GameAssets.textPaint.setColor(Color.WHITE);
        canvas.drawText("www.facebook.com/examplecardgame", 5 * GameView.density, advancedLabelY, GameAssets.textPaint);

        // fade in from the background colour
        if (fadeProgress < 99) {
            // Overlay opacity falls as the fade advances: 255 at 0, 139 at 45, 23 at 90.
            canvas.drawARGB((99 - fadeProgress) * 255 / 99, 109, 112, 89);
        }
    }

    private void syncOptionStates() {
        // The option matching the current value is set to not selected and the others to selected,
        // using the same index order as the release handler: 3 players is index 1.
        if (2 == GameView.playerCount) {
            // two players: the player options are left as they are
        } else if (3 == GameView.playerCount) {
            GameAssets.menuSprites.get("menu_players")[1].setSelected(false);
            GameAssets.menuSprites.get("menu_players")[0].setSelected(true);
            GameAssets.menuSprites.get("menu_players")[2].setSelected(true);
        } else {
            GameAssets.menuSprites.get("menu_players")[0].setSelected(true);
            GameAssets.menuSprites.get("menu_players")[1].setSelected(true);
            GameAssets.menuSprites.get("menu_players")[2].setSelected(false);
        }
        // Any level other than "easy" is shown as the second level option being chosen.
        if ("easy".equals(GameView.level)) {
            GameAssets.menuSprites.get("menu_level")[0].setSelected(false);
            GameAssets.menuSprites.get("menu_level")[1].setSelected(true);
        } else {
            GameAssets.menuSprites.get("menu_level")[1].setSelected(false);
            GameAssets.menuSprites.get("menu_level")[0].setSelected(true);
        }
        if ("on".equals(GameView.sound)) {
            GameAssets.menuSprites.get("menu_sound")[0].setSelected(false);
            GameAssets.menuSprites.get("menu_sound")[1].setSelected(true);
        } else {
            GameAssets.menuSprites.get("menu_sound")[1].setSelected(false);
            GameAssets.menuSprites.get("menu_sound")[0].setSelected(true);
        }
    }

    @Override
    public void enter() {
        // three option columns with equal gaps around them
        buttonWidth = (int) (94 * GameView.density);
        // Splits the remaining width into four equal gaps, e.g. width 480 at density 1: (480 -
        // 282) / 4 = 49.
        gap = (GameView.screenWidth - buttonWidth * 3) / 4;
        rowY = (int) (60 * GameView.density);

        GameAssets.textPaint.setColor(Color.rgb(200, 200, 200));
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(20 * GameView.density);

        // The corner buttons are pinned 3 raw pixels from the right edge, top and bottom, not scaled by
        // density.
        GameAssets.homeButton.x = GameView.screenWidth - GameAssets.homeButton.getCurrentBitmap().getWidth() - 3;
        GameAssets.homeButton.y = 3;
        GameAssets.homeButton.setVisible(true);

        GameAssets.nextButton.x = GameView.screenWidth - GameAssets.nextButton.getCurrentBitmap().getWidth() - 3;
        GameAssets.nextButton.y = GameView.screenHeight - GameAssets.nextButton.getCurrentBitmap().getHeight() - 3;
        GameAssets.nextButton.setVisible(true);

        // Brings the sprites in line with the stored values each time the screen opens.
        syncOptionStates();

        advancedLabel = Translations.getTranslation("submenu_advanced", GameView.language);
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        int advancedWidth = (int) GameAssets.textPaint.measureText(advancedLabel);
        advancedLabelX = GameAssets.nextButton.x - advancedWidth - (int) (10 * GameView.density);
        advancedLabelY = GameView.screenHeight - (int) (10 * GameView.density);
        // Placed after the button positioning, which it depends on.
        layoutLabels();
        // Restarts the fade on every entry.
        fadeProgress = 0;
    }

    @Override
    public void exit() {
    }

    @Override
    public void handleTouch() {
        // Only the first menu sprite hit is recorded. A hit on either corner button overrides it.
        if (gameState.touchDown) {
            // Press phase: records which control the touch started on.
            boolean matched = false;
            for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.menuSprites.entrySet()) {
                for (int i = 0; i < entry.getValue().length; i++) {
                    if (entry.getValue()[i].handleTouch(gameState.touchX, gameState.touchY, true)) {
                        gameState.pressedControl = entry.getValue()[i];
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    break;
                }
            }
            if (GameAssets.homeButton.handleTouch(gameState.touchX, gameState.touchY, true)) {
                gameState.pressedControl = GameAssets.homeButton;
            }
            if (GameAssets.nextButton.handleTouch(gameState.touchX, gameState.touchY, true)) {
                gameState.pressedControl = GameAssets.nextButton;
            }
            // Cleared so one press is handled only once.
            gameState.touchDown = false;
        }

        if (gameState.touchUp) {
            // A release with no recorded press has nothing to apply.
            if (gameState.pressedControl == null) {
                gameState.touchUp = false;
                return;
            }

            boolean matched = false;

            outerLoop:
            for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.menuSprites.entrySet()) {
                for (int i = 0; i < entry.getValue().length; i++) {
                    // Only the sprite recorded at press time is considered, and its choice applies
                    // only if handleTouch also reports a hit at the release point.
                    if (!entry.getValue()[i].equals(gameState.pressedControl)) {
                        continue;
                    }
                    if (entry.getValue()[i].handleTouch(gameState.touchUpX, gameState.touchUpY, false)) {
                        if ("menu_players".equals(entry.getKey())) {
                            // Option index maps to player count: 0 gives 2, 1 gives 3, anything
                            // else 4.
                            if (i == 0) {
                                GameView.playerCount = 2;
                            } else if (i == 1) {
                                GameView.playerCount = 3;
                            } else {
                                GameView.playerCount = 4;
                            }
                            // Stored as a string, e.g. "3".
                            GameUtils.putString("player", String.valueOf(GameView.playerCount));
                        }
                        if ("menu_level".equals(entry.getKey())) {
                            if (i == 0) {
                                GameView.level = "easy";
                            } else {
                                GameView.level = "advanced";
                            }
                            // Level is stored under the key "level2".
                            GameUtils.putString("level2", GameView.level);
                        }
                        if ("menu_sound".equals(entry.getKey())) {
                            if (i == 0) {
                                GameView.sound = "on";
                            } else {
                                GameView.sound = "off";
                            }
                            GameUtils.putString("sound", GameView.sound);
                        }
                        // Re-mirrors the new value so the selected states change at once.
                        syncOptionStates();
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    break outerLoop;
                }
            }

            if (GameAssets.homeButton.equals(gameState.pressedControl) && GameAssets.homeButton.handleTouch(gameState.touchUpX, gameState.touchUpY, false)) {
                // Sets the pending state value 3, plays sound 4 and hides the home button.
                gameState.pendingState = 3;
                SoundManager.play(4, 1.0f);
                GameAssets.homeButton.setVisible(false);
            }
            // The same press-and-release rule as the home button, setting pending state 12.
            if (GameAssets.nextButton.equals(gameState.pressedControl) && GameAssets.nextButton.handleTouch(gameState.touchUpX, gameState.touchUpY, false)) {
                gameState.pendingState = 12;
                SoundManager.play(4, 1.0f);
            }

            // Advances the pressed control's frame and clears it, so the next release needs a new
            // press.
            if (gameState.pressedControl != null) {
                ((AnimatedSprite) gameState.pressedControl).updateFrame();
                gameState.pressedControl = null;
            }

            // Release is consumed whether or not it matched a control.
            gameState.touchUp = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawMenu(canvas);
    }

    @Override
    public void tick() {
        // Steps of 15 go 0, 15, ... 90, 105, so the fade ends after seven ticks and the counter
        // never equals 99 exactly.
        if (fadeProgress < 99) {
            fadeProgress += 15;
        }
        // Visibility is rebuilt from scratch every tick: hide all, then show the sprites of every
        // key listed in menuKeys.
        for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.menuSprites.entrySet()) {
            for (int i = 0; i < entry.getValue().length; i++) {
                entry.getValue()[i].setVisible(false);
            }
        }
        for (String key : MenuConstants.menuKeys) {
            for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.menuSprites.entrySet()) {
                if (key.equals(entry.getKey())) {
                    for (int i = 0; i < entry.getValue().length; i++) {
                        entry.getValue()[i].setVisible(true);
                    }
                }
            }
        }
        // Runs after the loop above, so the first player option stays hidden and the player column
        // stacks its remaining options from the first slot.
        GameAssets.menuSprites.get("menu_players")[0].setVisible(false);
    }
}
