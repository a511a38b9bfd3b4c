/*
 * Awards screen: it draws one page of award cards as a two-row grid and, after a tap inside the
 * grid, a detail view of one card with its text and previous/next buttons. enter must run before
 * draw, because it places the shared buttons and labels, reads the won count and builds the header
 * layout that drawAwards paints. handleTouch arms a control or the grid on touch-down, and acts
 * only when the release lands on that same control or inside the grid bounds.
 */
package eu.ixderio.game.makao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Map;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.engine.AwardData;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

public class AwardsMenu implements Screen {
    private GameView game;
    /**
     * Fade-in counter: tick adds 15 while it is below 99, giving 0, 15, ..., 90, 105, so the
     * overlay is gone after seven ticks.
     */
    private int fadeTicks = 0;
    private String title;
    private String awardsMessage;
    private StaticLayout messageLayout;
    private int previousX = 0;
    private int previousY = 0;
    private String previousLabel;
    private String nextLabel = "";
    private int nextX = 0;
    private int nextY = 0;
    /**
     * Chooses between the two text arrays of a page in drawDetails; enter sets it from whether the
     * language code is hu.
     */
    private boolean hungarian = true;
    private int page = 0;
    /**
     * Zero-based card shown by drawDetails: the page map is read with key pageIndex + 1 and the
     * text array with pageIndex, and back/next step it by one.
     */
    private int pageIndex = 0;
    private boolean showingDetails = false;
    private int wonCount = 0;
    private boolean pressed = false;
    /**
     * Grid tap bounds, written by drawAwards on every grid draw, so they hold the last drawn
     * layout. A touch counts when it lies strictly between marginX and screenWidth - marginX, and
     * between marginY and screenHeight - marginY.
     */
    private int marginX = 0;
    private int marginY = 0;
    /**
     * Set on a touch-down inside the grid bounds and cleared on every touch-up, so a release opens
     * details only after a press that also began inside.
     */
    private boolean touchedInside = false;

    public AwardsMenu(GameView game) {
        this.game = game;
    }

    /**
     * Paints the header message laid out in enter, then the page's cards in map iteration order:
     * face up for the first wonCount, darkened backs for the rest.
     */
    private void drawAwards(Canvas canvas) {
        int index = 0;
        GameAssets.textPaint.setTextSize(18.0F * GameView.density);
        GameAssets.textPaint.setColor(GameAssets.colorLight);
        canvas.save();
        canvas.translate(20.0F * GameView.density,
                (int) (46.0F * GameView.density));
        messageLayout.draw(canvas);
        canvas.restore();
        // The two card rows share the screen height minus 130 dp, and each card is 0.6 times as
        // wide as it is tall. Example at density 1 and height 480: available 350, cardHeight 175,
        // cardWidth 105, gap 10.
        int availableHeight = GameView.screenHeight -
                (int) (130.0F * GameView.density);
        int cardHeight = availableHeight / 2;
        int cardWidth = (int) (cardHeight * 0.6D);
        int gap = (int) (GameView.density * 10.0F);
        Map<Integer, String> awardsPage = AwardData.pageMaps.get(page);
        // Each row holds half the cards, so a row is size * (cardWidth + gap) / 2 wide and startX
        // centres it. With 6 cards and the numbers above, a row is 345 wide, so on an 800-wide
        // screen startX is (800 - 345) / 2 = 227.
        int startX = (GameView.screenWidth - awardsPage.size() * (cardWidth + gap)
                / 2) / 2;
        int top = (int) (60.0F * GameView.density);
        int headerHeight = (int) (40.0F * GameView.density);
        // Centres both rows below the 40 dp header: 60 + (480 - 40 - 370) / 2 = 95 for the
        // example.
        int cardY = top + (GameView.screenHeight - headerHeight - 2 * (cardHeight + gap)) / 2;
        int cardX = startX;
        marginX = startX;
        marginY = headerHeight;
        // Cards are laid out in two rows; those past wonCount show a darkened card back.
        for (Integer key : awardsPage.keySet()) {
            Bitmap cardBitmap;
            if (index < wonCount) {
                String cardCode = awardsPage.get(key);
                int spriteIndex = Deck.indexOfCard(cardCode);
                AnimatedSprite awardSprite = GameAssets.allSprites.get(spriteIndex);
                cardBitmap = Bitmap.createScaledBitmap(awardSprite.
                        getCurrentBitmap(), cardWidth, cardHeight, true);
            } else {
                Bitmap backBitmap = Bitmap.createScaledBitmap(GameAssets.
                        cardBack, cardWidth, cardHeight, true);
                cardBitmap = GameUtils.adjustBrightness(backBitmap, -0.8F);
            }

            canvas.drawBitmap(cardBitmap, cardX, cardY, null);

            cardX += cardWidth + gap;
            // Wraps to the second row after the first size / 2 cards. With 6 cards that happens
            // after index 2; with an odd size such as 5, the first row gets 2 cards and the second
            // gets 3.
            if (index == awardsPage.size() / 2 - 1) {
                cardY += cardHeight + gap;
                cardX = startX;
            }

            index++;
        }
    }

    /**
     * Draws the full-size sprite of the selected card at the left and its text to the right. The
     * back and next buttons, with their labels, appear only when there is a neighbouring card to
     * move to.
     */
    private void drawDetails(Canvas canvas) {
        Map<Integer, String> awardsPage = AwardData.pageMaps.
                get(page);
        int spriteIndex = Deck.indexOfCard(awardsPage.get(pageIndex + 1));
        AnimatedSprite awardSprite = GameAssets.allSprites.get(spriteIndex);
        Bitmap cardBitmap = awardSprite.getCurrentBitmap();
        canvas.drawBitmap(cardBitmap, (int) (20.0F * GameView.density),
                (int) (60.0F * GameView.density), null);
        GameAssets.textPaint.setColor(GameAssets.colorLight);
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(18.0F * GameView.density);
        TextPaint textPaint = new TextPaint(GameAssets.textPaint);
        // Each page has two text arrays; the second is used when hungarian is false.
        int textIndex = page * 2;
        if (!hungarian) textIndex++;

        String textString = AwardData.textArrays.get(textIndex)[pageIndex];
        textString = GameUtils.rotateLetters13(textString);
        Spanned message = Html.fromHtml(textString);
        int layoutWidth = GameView.screenWidth -
                (int) (130.0F * GameView.density);
        StaticLayout layout = new StaticLayout(message, textPaint,
                layoutWidth, Layout.Alignment.ALIGN_NORMAL, 0.8F, 0.0F, false);
        canvas.save();
        canvas.translate(130.0F * GameView.density,
                50.0F * GameView.density);
        layout.draw(canvas);
        canvas.restore();
        // Both buttons are hidden first and shown again only when their condition holds, so
        // neither keeps its visibility from an earlier frame or from enter.
        GameAssets.backButton.setVisible(false);
        GameAssets.nextButton.setVisible(false);
        if (pageIndex != 0) {
            GameAssets.backButton.setVisible(true);
            GameAssets.backButton.draw(canvas);
            GameAssets.textPaint.setColor(GameAssets.colorLight);
            GameAssets.textPaint.setTextSize(16.0F * GameView.density);
            canvas.drawText(previousLabel, previousX, previousY,
                    GameAssets.textPaint);
        }
        // Next is offered only while pageIndex < wonCount - 1; with wonCount 3, next appears at
        // indexes 0 and 1 but not at 2.
        if (pageIndex < wonCount - 1) {
            GameAssets.nextButton.setVisible(true);
            GameAssets.nextButton.draw(canvas);
            GameAssets.textPaint.setColor(GameAssets.colorLight);
            GameAssets.textPaint.setTextSize(16.0F * GameView.density);
            canvas.drawText(nextLabel, nextX, nextY,
                    GameAssets.textPaint);
        }
    }

    @Override
    public void enter() {
        title = Translations.getTranslation("submenu_awards", GameView.language);
        fadeTicks = 0;
        showingDetails = false;
        awardsMessage = "";
        pressed = false;
        touchedInside = false;
        GameAssets.homeButton.x = GameView.screenWidth -
                GameAssets.homeButton.getCurrentBitmap().getWidth() - 3;
        GameAssets.homeButton.y = 3;
        GameAssets.homeButton.setVisible(true);
        GameAssets.backButton.x = 3;
        GameAssets.backButton.y = GameView.screenHeight -
                GameAssets.backButton.getCurrentBitmap().getHeight() -
                3;
        GameAssets.backButton.setVisible(false);
        previousLabel = Translations.getTranslation("previous", GameView.language);
        // The size must be set before measureText below, so the next label is measured at the same
        // 16 dp it is drawn with.
        GameAssets.textPaint.setTextSize(16.0F * GameView.density);
        previousX = GameAssets.backButton.x +
                GameAssets.backButton.getCurrentBitmap().getWidth() +
                (int) (10.0F * GameView.density);
        previousY = GameView.screenHeight -
                (int) (10.0F * GameView.density);
        GameAssets.nextButton.x = GameView.screenWidth -
                GameAssets.nextButton.getCurrentBitmap().getWidth() - 3;
        GameAssets.nextButton.y = GameView.screenHeight -
                GameAssets.nextButton.getCurrentBitmap().getHeight() - 3;
        GameAssets.nextButton.setVisible(false);
        nextLabel = Translations.getTranslation("next", GameView.language);
        int labelWidth = (int) GameAssets.textPaint.measureText(nextLabel);
        // Right-aligns the next label 10 dp left of the next button, while the previous label
        // starts 10 dp right of the back button; both baselines sit 10 dp above the bottom edge.
        nextX = GameAssets.nextButton.x - labelWidth -
                (int) (10.0F * GameView.density);
        nextY = GameView.screenHeight -
                (int) (10.0F * GameView.density);
        hungarian = "hu".equals(GameView.language);
        page = 0;
        // wonCount is how many cards are shown face up; grid taps are armed only when at
        // least one is.
        wonCount = GameUtils.getInt("AS308");
        Map<Integer, String> awardsPage = AwardData.pageMaps.get(page);
        if (wonCount != 0) {
            pressed = true;
        }
        // Derives the number shown in the prompt from the stored int: 23 gives 10 - 3 = 7, 20
        // gives 10, and 0 or below gives 1.
        int advancedWins = GameUtils.getInt("Hard" + "SW" + 0);
        int awardsProgress = advancedWins > 0 ? 10 - advancedWins % 10 : 1;
        // The success text replaces the prompt only when every card of the page is won; with no
        // wins the prompt is used, even for an empty page.
        if (wonCount != 0 && awardsPage.size() == wonCount) {
            awardsMessage = Translations.getTranslation("awards_success",
                    GameView.language);
        } else {
            awardsMessage = Translations.getFormattedTranslation(
                    "awards_prompt", "" + awardsProgress, GameView.language);
        }
        TextPaint textPaint = new TextPaint(GameAssets.textPaint);
        textPaint.setTextSize(18.0F * GameView.density);
        textPaint.setColor(GameAssets.colorLight);
        Spanned message = Html.fromHtml(awardsMessage);
        int messageWidth = GameView.screenWidth -
                (int) (40.0F * GameView.density);
        // Built once per visit and drawn centred by drawAwards at 20 dp from the left, matching
        // the 40 dp taken from the width here.
        messageLayout = new StaticLayout(message, textPaint,
                messageWidth, Layout.Alignment.ALIGN_CENTER, 0.8F, 0.0F,
                false);
    }

    @Override
    public void tick() {
        if (fadeTicks < 99) fadeTicks += 15;
    }

    @Override
    public void draw(Canvas canvas) {
        // The solid background is painted only once the fade has finished; during the fade, the
        // overlay drawn last supplies that colour.
        if (fadeTicks > 99) canvas.drawColor(Color.rgb(109, 112, 89));
        canvas.drawBitmap(GameAssets.sideBitmaps[1],
                GameView.density * 40.0F, GameView.density * -20.0F,
                null);
        canvas.drawBitmap(GameAssets.sideBitmaps[1],
                GameView.density * -20.0F, GameView.screenHeight - GameView.density * 146.0F,
                null);
        canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth
                - GameView.density * 144.0F, GameView.density * 10.0F, null);
        canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth
                - GameView.density * 128.0F, GameView.screenHeight - GameView.density * 61.0F, null);
        canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth / 2,
                GameView.screenHeight / 2, null);
        GameAssets.textPaint.setColor(Color.rgb(99, 109, 82));
        canvas.drawRect(0.0F, 0.0F, GameView.screenWidth,
                GameView.density * 39.0F, GameAssets.textPaint);
        GameAssets.textPaint.setColor(Color.rgb(86, 83, 76));
        canvas.drawLine(0.0F, GameView.density * 39.0F, GameView.screenWidth,
                GameView.density * 39.0F, GameAssets.textPaint);
        GameAssets.textPaint.setColor(GameAssets.colorLight);
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(22.0F * GameView.density);
        canvas.drawText(title, 10.0F * GameView.density, 30.0F * GameView.density,
                GameAssets.textPaint);
        GameAssets.homeButton.draw(canvas);
        if (!showingDetails) drawAwards(canvas);
        else drawDetails(canvas);
        // Fade-in overlay while the screen appears.
        if (fadeTicks < 99)
            canvas.drawARGB((99 - fadeTicks) * 255 / 99, 109, 112, 89);
    }

    @Override
    public void handleTouch() {

        // Records which control, if any, was pressed; when several buttons accept the point, the
        // last one checked wins.
        if (game.touchDown) {
            if (GameAssets.homeButton.handleTouch(game.touchX, game.touchY,
                    true)) {
                game.pressedControl = GameAssets.homeButton;
            }
            if (GameAssets.backButton.handleTouch(game.touchX,
                    game.touchY, true)) {
                game.pressedControl = GameAssets.backButton;
            }
            if (GameAssets.nextButton.handleTouch(game.touchX,
                    game.touchY, true)) {
                game.pressedControl = GameAssets.nextButton;
            }
            if (!showingDetails && pressed) {
                if (game.touchX > marginX &&
                        game.touchX < GameView.screenWidth - marginX) {
                    if (game.touchY > marginY &&
                            game.touchY < GameView.screenHeight - marginY) {
                        touchedInside = true;
                    }
                }
            }

            // Clearing the flag means each touch-down is handled once by this method.
            game.touchDown = false;
        }

        if (game.touchUp) {
            if (game.pressedControl == null &&
                    !touchedInside) {
                game.touchUp = false;
                return;
            }
            // Each button acts only if it was the one pressed and the release point is still on
            // it, so sliding off cancels the action.
            if (GameAssets.homeButton.equals(game.pressedControl)) {
                if (GameAssets.homeButton.handleTouch(game.touchUpX,
                        game.touchUpY, false)) {
                    game.pendingState = 3;
                    SoundManager.play(4, 1.0F);
                    GameAssets.homeButton.setVisible(false);
                }
            }
            if (GameAssets.backButton.equals(game.pressedControl)) {
                if (GameAssets.backButton.handleTouch(game.touchUpX,
                        game.touchUpY, false)) {
                    pageIndex--;
                    SoundManager.play(4, 1.0F);
                }
            }
            if (GameAssets.nextButton.equals(game.pressedControl)) {
                if (GameAssets.nextButton.handleTouch(game.touchUpX,
                        game.touchUpY, false)) {
                    pageIndex++;
                    SoundManager.play(4, 1.0F);
                }
            }
            // A grid press opens details only if the release is also inside the bounds; the detail
            // view then shows the card at pageIndex.
            if (!showingDetails && touchedInside) {
                if (game.touchUpX > marginX &&
                        game.touchUpX < GameView.screenWidth - marginX) {
                    if (game.touchUpY > marginY &&
                            game.touchUpY < GameView.screenHeight - marginY) {
                        showingDetails = true;
                    }
                }
            }

            touchedInside = false;
            if (game.pressedControl != null) {
                ((AnimatedSprite) game.pressedControl).updateFrame();
                game.pressedControl = null;
            }
            game.touchUp = false;
        }
    }

    @Override
    public void exit() {

    }
}
