/*
 * Runs the table screen of the card game. tick advances the card animations of every hand, applies
 * cards that landed to the rules object, carries out the suggested move for the current seat and
 * counts down speech bubbles. draw paints the table, labels, hands, overlays and dialogs.
 * handleTouch turns the press, move and release flags on the GameView into plays, selections,
 * draws and menu actions. These methods work together mostly through shared fields such as
 * animating, awaitingRequest, startVisible, endVisible and exitOpen and through the static sprites
 * in GameAssets, and enter must run before the others because it computes the positions they read
 * and then starts a game.
 */
package eu.ixderio.game.makao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.engine.AwardData;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.MenuConstants;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ConstantConditions")
public class GameScreen implements Screen {
    /**
     * Rules state for the current game; it is created once per GameScreen, so resetGame deals into
     * the same instance instead of replacing it.
     */
    private MakaoGame gameState;
    /**
     * Set when the home button is released and cleared by either exit-dialog button; while it is
     * true, tick returns before any game update and draw adds the exit dialog.
     */
    public boolean exitOpen = false;
    private GameView surface;
    private int cardWidth;
    /**
     * Index in the human hand of the first card shown in the hand row; processHumanTurn and
     * scrollHand keep it between 0 and the hand size minus visibleCards.
     */
    private int handScroll = 0;
    private int cardHeight;
    /**
     * Least downward travel between press and release, 25 dp, that turns a release on a card into
     * a selection toggle instead of a play.
     */
    private int dragThreshold = 0;
    /**
     * Top-left corners of the name labels, indexed by display position 0 to 3; built in enter.
     */
    private Point[] labelPositions;
    private String playerName;
    /**
     * Largest sideways travel between press and release, 15 dp, that still counts as a tap on a
     * card.
     */
    private int clickSlop = 0;
    /**
     * Pixels per penalty unit for the bar under the current player's label. It is static, and 0
     * means not yet computed, so every place that starts a new countdown sets it back to 0.
     */
    public static float barScale;
    private String hintText;

    /**
     * Number of hand cards laid out at once; it also sizes the hand position in enter and the
     * right scroll marker.
     */
    private int visibleCards = 9;
    private int playedCount = 0;
    /**
     * True while a card or discard sprite moved this tick; tick skips the turn logic while it is
     * set, and handleTouch ignores card presses.
     */
    private boolean animating = false;

    /**
     * Stays −1 during play. finishGame stores the winning seat here, and that value is what keeps
     * scoring from running twice.
     */
    private int currentPlayer = -1;
    /**
     * Display position whose speech bubble is shown, or −1 for none; tick clears it once
     * speechTimer has run out.
     */
    private int speechPlayer = -1;
    private String speechText = "";
    private String endSubMessage = "";
    private String endMessage = "";

    /**
     * Ticks the current bubble stays up; it is set to 70, 80 or 100 when a bubble starts and tick
     * lowers it by one per tick.
     */
    private int speechTimer = 0;
    /**
     * Fan spacing for the computer hand being laid out; processComputerTurn recomputes it from
     * that hand's size every tick.
     */
    private int cardSpacingX;
    private int cardSpacingY;
    /**
     * Tap tolerance together with flingSlop: a release may be up to 41 dp above the press or 5 dp
     * below it and still count as a tap.
     */
    private int flingLimit = 0;
    private int flingSlop = 0;
    /**
     * Top-left pile corners for display positions 1, 2 and 3, stored at indices 0, 1 and 2.
     */
    private Point[] pilePositions;
    private boolean introPending = true;
    /**
     * True while the start panel is shown; resetGame sets it, and tick clears it once the start
     * button has set restartRequested.
     */
    public boolean startVisible = false;
    /**
     * True once the game is over and the last bubble has timed out; draw then skips the table and
     * paints the end screen.
     */
    public boolean endVisible = false;
    /**
     * Set by the new-game buttons. tick consumes it, either to leave the start panel or, on the
     * end screen, to call resetGame.
     */
    private boolean restartRequested = false;
    public boolean confirmOpen = false;
    /**
     * Whether the colour or value request dialog is drawn and its choices are tested for touches.
     */
    public boolean requestOpen = false;
    /**
     * Which dialog requestOpen shows: Color lists the colour chips, Value the mini cards.
     */
    private MenuConstants.CardAttribute requestAttribute;
    private int scorePerWin;
    /**
     * Top-left of the first visible slot of the human hand; cards resting exactly at its y get the
     * selection dot.
     */
    private Point handPosition;
    /**
     * Table targets per current player; played cards fly to the entry of whoever is current,
     * through getPlayerPosition.
     */
    private Point[] indicatorPositions;
    /**
     * Set when the human releases the say toggle, which also raises the human's cardCount; it
     * keeps the draw buttons and the toggle hidden until another seat is current.
     */
    private boolean humanSpeaking = false;
    /**
     * Set by a completed press on either draw button; it stops the draw buttons from being shown
     * or pressed again until another seat is current.
     */
    private boolean drawPressed = false;
    /**
     * Set in finishGame when the gold award counter was raised; drawEndScreen then shows the award
     * card for four seconds.
     */
    private boolean goldWin = false;
    private boolean celebrate = false;
    /**
     * Horizontal drag needed for one card of scrolling: half a card width plus 12 dp.
     */
    private int swipeThreshold = 0;
    /**
     * Drags scroll the hand only when the finger is at or below this y, half a card height above
     * the bottom edge.
     */
    private int swipeStartY = 0;
    /**
     * True while the human must pick a requested colour or value; the game is paused and tick
     * stops at its check.
     */
    private boolean awaitingRequest = false;
    /**
     * Fade-in progress, raised by 15 per tick; draw turns it into the alpha of the fade overlay.
     */
    private int fadeAlpha = 0;
    /**
     * End-screen countdown. 0 means the end screen has not started; tick sets it to 100 on the
     * first end frame and then lowers it to 1, where it stays.
     */
    private int endDelay = 0;
    /**
     * Top-left of the face-down stock. drawTable stacks card backs from here, and dealCards starts
     * each drawn card here.
     */
    private int discardX = 0;
    private int discardY = 0;
    /**
     * Chooses the scoring mode in finishGame: true counts under the SW keys, false under the CW
     * keys. menuButton1 sets it true and menuButton5 false.
     */
    private boolean startEasy = true;
    /**
     * Pending draws saved while a missing-announcement penalty forces a two-card draw; dealCards
     * puts them back and sets this to 0.
     */
    private int pendingDrawCount = 0;
    /**
     * Set while a missing-announcement penalty is in effect; it blocks the automatic seven penalty
     * in tick until a settled turn clears it.
     */
    private boolean missingCardNotice = false;
    /**
     * Names from the human's latest draw that have not reached the hand yet.
     */
    private List<String> humanHand = new ArrayList<>();
    /**
     * Passed to GameAssets.drawBubble with the bubble. Announcements set it true for any seat,
     * while request texts and missing notices set it false.
     */
    private boolean speechIsHuman = false;

    /**
     * Targets for drawn cards per seat: bottom centre just off-screen, left edge, top, right edge.
     * They are built at field initialisation, so the screen size and card bitmaps must exist
     * before construction.
     */
    private Point[] playerTargets = new Point[]{
            new Point((GameView.screenWidth - GameAssets.cardBack.getWidth()) / 2, GameView.screenHeight),
            new Point(0, (GameView.screenHeight - GameAssets.cardBack.getHeight()) / 2),
            new Point((GameView.screenWidth - GameAssets.cardBack.getWidth()) / 2, 0),
            new Point(GameView.screenWidth, (GameView.screenHeight - GameAssets.cardBack.getHeight()) / 2)
    };

    /**
     * Leaves surface and gameState null; enter, tick, draw and handleTouch all dereference them,
     * so only the view constructor gives a usable screen.
     */
    public GameScreen() {}

    public GameScreen(GameView view) {
        surface = view;
        gameState = new MakaoGame(view);
    }

    /**
     * Deals a new hand and returns every flag to its start-of-game value. startVisible shows the
     * start panel again.
     */
    private void resetGame() {
        gameState.dealCards();
        introPending = false;
        animating = false;
        currentPlayer = -1;
        speechPlayer = -1;
        speechTimer = 0;
        // barScale is static, so it is cleared here; otherwise the first penalty bar of the new
        // game would keep the old scale.
        barScale = 0;
        endDelay = 0;
        startVisible = true;
        endVisible = false;
        restartRequested = false;
        confirmOpen = false;
        requestOpen = false;
        awaitingRequest = false;
        gameState.setPaused(false);
        exitOpen = false;
        humanSpeaking = false;
        drawPressed = false;
        startEasy = true;
        hintText = "";
        // A penalty in progress when the last game ended does not carry over into the new deal.
        pendingDrawCount = 0;
        missingCardNotice = false;
        // A fresh list, so names from a draw in the previous game no longer reduce the right
        // scroll marker.
        humanHand = new ArrayList<>();
        speechText = "";
        // The view's gesture state is cleared because handleTouch reads any non-zero value as a
        // press of the say toggle.
        surface.gestureState = 0;
        goldWin = false;
        celebrate = false;
        speechIsHuman = false;
        // Card sprites are shared statics in GameAssets that are reused from game to game, so each
        // one is reset here.
        for (Card card : GameAssets.allSprites) {
            card.reset();
        }
        // All three button groups are reset so no menu button keeps a state from the previous
        // game.
        setButtonGroup(1);
        setButtonGroup(2);
        setButtonGroup(3);
        // The table controls stay hidden until tick shows them on the human's turn.
        GameAssets.drawButton.setVisible(false);
        GameAssets.deckDrawButton.setVisible(false);
        GameAssets.toggleSprite.setVisible(false);
    }

    /**
     * Called every tick from playTurn. Lays out the visible window of the human hand, steps every
     * card's path, handles each card whose step returns 4 (played cards reaching the table, drawn
     * cards reaching the hand), applies the played cards to the rules object, and passes the turn
     * once nothing is moving.
     */
    private void processHumanTurn(Hand human) {
        // Keeps the visible window inside the hand. Worked example: 12 cards, 9 visible,
        // handScroll 5 becomes 3. A hand smaller than 9 gives a negative value, which the next
        // check raises to 0.
        if (handScroll + visibleCards > human.hand.size()) {
            handScroll = human.hand.size() - visibleCards;
        }
        if (handScroll < 0) {
            handScroll = 0;
        }
        // Counts moving cards before this tick's updates. A count of 1 means a single card was
        // played, and only that offers the colour or value request dialog.
        int movingFrom = 0;
        for (int i = 0, l = human.hand.size(); i < l; i++) {
            if (human.hand.get(i).isMoving()) {
                movingFrom++;
            }
        }
        // Names of cards that landed on the table this tick; they are applied after the scan.
        List<String> moved = new ArrayList<>();
        // Position inside the visible window, counting only cards that are laid out this tick.
        int slot = 0;
        // movementInProgress records that some card is still moving; swiped records that a move
        // finished and the turn may pass.
        boolean movementInProgress = false;
        boolean swiped = false;
        for (int i = 0, l = human.hand.size(); i < l; i++) {
            Card card = human.hand.get(i);
            // Every card is first set face up and visible; hidden cards and face-down flights
            // override this below, so both flags are rebuilt every tick.
            card.setFaceUp(true);
            card.setVisible(true);
            if (i >= handScroll && i < handScroll + visibleCards) {
                // Cards in the window overlap at half a card width plus 8 dp. Worked example: an
                // 80 px card at density 2 steps 56 px per slot.
                card.x = handPosition.x + slot * (card.getCurrentBitmap().getWidth() / 2 + (int) (8 * GameView.density));
                card.y = handPosition.y;
                slot++;
            } else if (!card.isMoving()) {
                card.setVisible(false);
            }
            // Steps the card along its path; a returned state of 4 is handled below as the card's
            // arrival.
            int state = card.nextPathPoint();
            if (card.isMoving()) {
                animating = true;
                // Cards of type 3 travel face down, so drawn cards are not revealed before they
                // arrive.
                if (card.getMoveSpeed() == 3) {
                    card.setFaceUp(false);
                    card.setVisible(true);
                } else {
                    card.setFaceUp(true);
                }
                movementInProgress = true;
            }
            if (state == 4) {
                // Type 1 is handled as a played card reaching the table. Every other type
                // finishing here is a drawn card arriving in the hand.
                if (card.getMoveSpeed() == 1) {
                    moved.add(card.getName());
                    playedCount++;
                    // Seat 0 is recorded as the last player to have played onto the table.
                    gameState.lastPlayerIndex = 0;
                    // A card that meets the active request clears it. The phase becomes Closed
                    // unless the card is a two, three, ace or seven, which leave it at None.
                    if (gameState.matchesPrefix(gameState.getRequestedPrefix(), card.getName())) {
                        gameState.setRequestedPrefix("");
                        updateHintText();
                        if (!card.getName().endsWith(gameState.twoRank) && !card.getName().endsWith(gameState.threeRank) && !card.getName().endsWith(gameState.aceRank) && !card.getName().endsWith(gameState.sevenRank)) {
                            gameState.setPhase(MenuConstants.GameState.Closed);
                        } else {
                            gameState.setPhase(MenuConstants.GameState.None);
                        }
                    }
                    if (gameState.matchesSuffix(gameState.getRequestedSuffix(), card.getName())) {
                        gameState.setRequestedSuffix("");
                        updateHintText();
                        if (!card.getName().endsWith(gameState.twoRank) && !card.getName().endsWith(gameState.threeRank) && !card.getName().endsWith(gameState.aceRank) && !card.getName().endsWith(gameState.sevenRank)) {
                            gameState.setPhase(MenuConstants.GameState.Closed);
                        } else {
                            gameState.setPhase(MenuConstants.GameState.None);
                        }
                    }
                    if (movingFrom == 1) {
                        // The request dialog pauses the game until a choice is made; cardCount 2
                        // suppresses it. A three asks for a colour (prefix) and a two for a value
                        // (suffix).
                        if (human.cardCount != 2 && card.getName().endsWith(gameState.threeRank)) {
                            awaitingRequest = true;
                            gameState.setPaused(true);
                            requestOpen = true;
                            requestAttribute = MenuConstants.CardAttribute.Color;
                            gameState.setPhase(MenuConstants.GameState.None);
                        }
                        if (human.cardCount != 2 && card.getName().endsWith(gameState.twoRank)) {
                            awaitingRequest = true;
                            gameState.setPaused(true);
                            requestOpen = true;
                            requestAttribute = MenuConstants.CardAttribute.Value;
                            gameState.setPhase(MenuConstants.GameState.None);
                        }
                    }
                    if (card.getName().endsWith(gameState.sevenRank)) {
                        // Each seven adds two cards to the pending draw count.
                        gameState.setPendingDraws(gameState.getPendingDraws() + 2);
                        gameState.setPhase(MenuConstants.GameState.None);
                    }
                    if (card.getName().endsWith(gameState.aceRank)) {
                        gameState.setPhase(MenuConstants.GameState.None);
                    }
                    // cardCount is capped at 2 because it indexes MenuConstants.sayNames,
                    // together with cardCount + 1 below.
                    if (human.cardCount > 2) {
                        human.cardCount = 2;
                    }
                    // A human who pressed the say toggle gets the announcement bubble. Otherwise,
                    // reaching 2 or fewer cards triggers the two-card penalty draw, with the
                    // current pending draws stashed for dealCards to restore.
                    if (humanSpeaking) {
                        // The bubble text carries HTML markup: a line break, then the bold
                        // announcement word looked up through MenuConstants.sayNames.
                        speechText = "<br><b>";
                        speechText = speechText + Translations.getTranslation("say_" + MenuConstants.sayNames[human.cardCount], GameView.language) + "!";
                        speechText = speechText + "</b>";
                        speechPlayer = gameState.indexOfPlayer("human");
                        // 70 ticks at about 30 frames a second keeps the bubble up for a little
                        // over two seconds.
                        speechTimer = 70;
                        speechIsHuman = true;
                        swiped = true;
                    } else if (human.hand.size() <= 2) {
                        speechText = Translations.getFormattedTranslation("say_missing", Translations.getTranslation("say_" + MenuConstants.sayNames[human.cardCount + 1], GameView.language), GameView.language);
                        speechPlayer = gameState.indexOfPlayer("human");
                        gameState.playCard(card.getName());
                        // This notice stays up for 100 ticks, longer than an announcement.
                        speechTimer = 100;
                        speechIsHuman = false;
                        missingCardNotice = true;
                        pendingDrawCount = gameState.getPendingDraws();
                        gameState.setPendingDraw(2);
                        dealCards(gameState.indexOfPlayer("human"));
                        // swiped stays false, so the turn waits for the penalty cards to land
                        // before it passes.
                        swiped = false;
                    } else {
                        swiped = true;
                    }
                } else {
                    // humanHand holds the names from the latest draw that have not landed yet. It
                    // is subtracted from the hidden-card count in drawDeckCounts.
                    if (humanHand.contains(card.getName())) {
                        humanHand.remove(card.getName());
                    }
                    swiped = true;
                }
                // animating is cleared on each arrival; a card later in this same scan that is
                // still moving sets it again.
                animating = false;
                if (gameState.sortHand) {
                    // With the sort option on, the hand is re-sorted after each arrival so new
                    // cards take their sorted place.
                    gameState.sortHumanHand();
                }
            }
        }
        // One sound plays per tick, however many cards landed.
        if (moved.size() > 0) {
            SoundManager.play(1, 1f);
        }
        // Played cards are applied only after the scan, so the loop above runs over the hand as it
        // stood at the start of the tick.
        for (String card : moved) {
            gameState.playCard(card);
        }
        // The turn advances only when the human's move has fully settled. barScale is cleared so
        // the next penalty bar recomputes its scale.
        if (!movementInProgress && swiped && gameState.getCurrentPlayer() == gameState.indexOfPlayer("human")) {
            // An empty hand is left to the game-over check in tick instead of passing the turn.
            if (human.hand.size() != 0) {
                if (missingCardNotice) {
                    missingCardNotice = false;
                }
                gameState.advanceTurn();
            }
            barScale = 0;
            // The rules object's penalty countdown is cleared as well once the human's move
            // settles.
            gameState.penalty = 0;
        }
    }

    /**
     * Computer counterpart of processHumanTurn: cards are fanned face down at the seat's pile,
     * each card's path is stepped, landed plays produce request and announcement bubbles, and the
     * turn passes once nothing is moving.
     */
    private void processComputerTurn(Hand computer) {
        // The hand size is taken once, so cards that a penalty draw adds during the scan are first
        // laid out on the next tick.
        int count = computer.hand.size();
        // The parsed value is discarded, but the call still throws unless the third character of
        // the computer's name is a digit.
        Integer.parseInt(String.valueOf(computer.name.charAt(2)));
        // Fan spacing shrinks as the hand grows so a large hand still fits. Worked example: 12
        // cards use 10 dp horizontal and 6 dp vertical steps.
        if (computer.hand.size() > 20) {
            cardSpacingX = (int) (3 * GameView.density);
            cardSpacingY = (int) (2 * GameView.density);
        } else if (computer.hand.size() > 15) {
            cardSpacingX = (int) (5 * GameView.density);
            cardSpacingY = (int) (4 * GameView.density);
        } else if (computer.hand.size() > 10) {
            cardSpacingX = (int) (10 * GameView.density);
            cardSpacingY = (int) (6 * GameView.density);
        } else if (computer.hand.size() > 5) {
            cardSpacingX = (int) (15 * GameView.density);
            cardSpacingY = (int) (8 * GameView.density);
        } else {
            cardSpacingX = (int) (25 * GameView.density);
            cardSpacingY = (int) (10 * GameView.density);
        }

        // Counts cards still moving before updateState runs. A count of exactly 1 marks a
        // single-card play, and only then are request messages produced.
        int movingFrom = 0;
        for (int i = 0, l = count; i < l; i++) {
            Card card = computer.hand.get(i);
            if (card.isMoving()) {
                movingFrom++;
            }
        }

        // Same collection and flags as in processHumanTurn: names landed this tick, whether any
        // card still moves, and whether a finished move may pass the turn.
        List<String> moved = new ArrayList<>();
        boolean movementInProgress = false;
        boolean swiped = false;
        for (int i = 0, l = count; i < l; i++) {
            Card card = computer.hand.get(i);
            // Computer cards stay face down unless they are flying to the table.
            card.setFaceUp(false);
            // Seats: 1 is the left pile, 2 the top, 3 the right. In a two-player game the only
            // computer is always laid out along the top, whatever its digit.
            int pi = Integer.parseInt(String.valueOf(computer.name.charAt(2)));
            if (gameState.playerCount == 2) {
                // Worked example: screen 800 px, 10 cards, 20 px spacing, card 80 px gives a first
                // x of (800 − 200 − 80) / 2 = 260, then 20 px per card. The result is clamped so
                // the fan never starts left of the top pile position.
                card.x = (GameView.screenWidth - count * cardSpacingX - cardWidth) / 2 + cardSpacingX * i;
                if (card.x < pilePositions[1].x) {
                    card.x = pilePositions[1].x;
                }
                card.y = pilePositions[1].y;
            } else if (pi == 1) {
                card.x = pilePositions[0].x;
                // Vertical fan for the left seat, centred and clamped so it never starts above the
                // pile. Worked example: 600 px screen, 6 cards, 30 px steps and a 100 px card give
                // (600 − 150 − 100) / 2 = 175.
                card.y = (GameView.screenHeight - (count - 1) * cardSpacingY - cardHeight) / 2 + cardSpacingY * i;
                if (card.y < pilePositions[0].y) {
                    card.y = pilePositions[0].y;
                }
            } else if (pi == 2) {
                // Seat 2 centres on count − 1 steps, while the two-player branch centres on count
                // steps, so the two-player fan sits half a step further left.
                card.x = (GameView.screenWidth - (count - 1) * cardSpacingX - cardWidth) / 2 + cardSpacingX * i;
                if (card.x < pilePositions[1].x) {
                    card.x = pilePositions[1].x;
                }
                card.y = pilePositions[1].y;
            } else if (pi == 3) {
                // The right seat mirrors the left one, with the same vertical centring and
                // clamping against its own pile.
                card.x = pilePositions[2].x;
                card.y = (GameView.screenHeight - (count - 1) * cardSpacingY - cardHeight) / 2 + cardSpacingY * i;
                if (card.y < pilePositions[2].y) {
                    card.y = pilePositions[2].y;
                }
            }
            // Visible every tick, including cards that are face down.
            card.setVisible(true);
            int state = card.nextPathPoint();
            if (card.isMoving()) {
                animating = true;
                if (card.getMoveSpeed() == 3) {
                    card.setFaceUp(false);
                } else {
                    card.setFaceUp(true);
                }
                movementInProgress = true;
            }
            if (state == 4) {
                if (card.getMoveSpeed() == 1) {
                    // A played card is turned face up as it lands.
                    card.setFaceUp(true);
                    moved.add(card.getName());
                    playedCount++;
                    boolean colorMsg = false;
                    boolean valueMsg = false;
                    // A three asks for a prefix and sets valueMsg; a two asks for a suffix and
                    // sets colorMsg. The flags stop the clearing steps below from cancelling the
                    // request this same card just made.
                    if (movingFrom == 1) {
                        if (computer.cardCount != 2 && card.getName().endsWith(gameState.threeRank)) {
                            speechText = "";
                            updateHintText();
                            // The bubble names the colour now held as the requested prefix.
                            speechText = buildCardRequestText(gameState.getRequestedPrefix(), false);
                            speechPlayer = gameState.indexOfPlayer(computer.name);
                            speechTimer = 70;
                            speechIsHuman = false;
                            valueMsg = true;
                        }
                        if (computer.cardCount != 2 && card.getName().endsWith(gameState.twoRank)) {
                            speechText = "";
                            updateHintText();
                            speechText = buildCardRequestText(gameState.getRequestedSuffix(), true);
                            speechPlayer = gameState.indexOfPlayer(computer.name);
                            speechTimer = 70;
                            speechIsHuman = false;
                            colorMsg = true;
                        }
                    }
                    // Request clearing here only happens on single-card plays, whereas the human
                    // path clears on every landed card.
                    if (movingFrom == 1) {
                        String moves = card.getName();
                        if (!colorMsg && gameState.matchesSuffix(gameState.getRequestedSuffix(), moves)) {
                            gameState.setRequestedSuffix("");
                            updateHintText();
                            if (!moves.endsWith(gameState.twoRank) && !moves.endsWith(gameState.threeRank) && !moves.endsWith(gameState.aceRank) && !moves.endsWith(gameState.sevenRank)) {
                                gameState.setPhase(MenuConstants.GameState.Closed);
                            } else {
                                gameState.setPhase(MenuConstants.GameState.None);
                            }
                        }
                    }
                    if (movingFrom == 1) {
                        String moves = card.getName();
                        if (!valueMsg && gameState.matchesPrefix(gameState.getRequestedPrefix(), moves)) {
                            gameState.setRequestedPrefix("");
                            updateHintText();
                            if (!moves.endsWith(gameState.twoRank) && !moves.endsWith(gameState.threeRank) && !moves.endsWith(gameState.aceRank) && !moves.endsWith(gameState.sevenRank)) {
                                gameState.setPhase(MenuConstants.GameState.Closed);
                            } else {
                                gameState.setPhase(MenuConstants.GameState.None);
                            }
                        }
                    }
                    // The computer has announced correctly when cardCount 1 goes with a 2-card
                    // hand or cardCount 2 with a 1-card hand. The size still includes the played
                    // card, because playCard is applied after this loop.
                    boolean said = computer.cardCount == 1 && computer.hand.size() == 2 || computer.cardCount == 2 && computer.hand.size() == 1;
                    // The announcement is appended after any request text on a new line, or
                    // replaces old text when this card made no request.
                    if (said) {
                        if (!valueMsg && !colorMsg) {
                            speechText = "";
                        }
                        if (!"".equals(speechText)) {
                            speechText = speechText + "<br>";
                        }
                        speechText = speechText + "<br><b>";
                        speechText = speechText + Translations.getTranslation("say_" + MenuConstants.sayNames[computer.cardCount], GameView.language) + "!";
                        speechText = speechText + "</b>";
                        speechPlayer = gameState.indexOfPlayer(computer.name);
                        speechTimer = 70;
                        speechIsHuman = true;
                        swiped = true;
                    } else if (computer.hand.size() <= 2) {
                        if (!valueMsg && !colorMsg) {
                            speechText = "";
                        }
                        // The notice names the word the seat should have said, looked up at
                        // cardCount + 1.
                        speechText = speechText + Translations.getFormattedTranslation("say_missing", Translations.getTranslation("say_" + MenuConstants.sayNames[computer.cardCount + 1], GameView.language), GameView.language);
                        speechPlayer = gameState.indexOfPlayer(computer.name);
                        gameState.playCard(card.getName());
                        // Computer notices last 80 ticks, against 100 for the human.
                        speechTimer = 80;
                        speechIsHuman = false;
                        missingCardNotice = true;
                        pendingDrawCount = gameState.getPendingDraws();
                        gameState.setPendingDraw(2);
                        dealCards(gameState.indexOfPlayer(computer.name));
                        // swiped stays false so the turn waits for the penalty cards to land.
                        swiped = false;
                    } else {
                        swiped = true;
                    }
                    // In a two-player game seat 1 is displayed at the top position, index 2, so
                    // the bubble is placed there.
                    if (speechPlayer == 1 && gameState.playerCount == 2) {
                        speechPlayer = 2;
                    }
                } else {
                    // A drawn card reaching the hand lets the turn pass once nothing else moves.
                    swiped = true;
                }
                animating = false;
            }
        }
        if (moved.size() > 0) {
            SoundManager.play(1, 1f);
        }
        for (String card : moved) {
            gameState.playCard(card);
        }
        // The turn only advances once no card is still moving. An empty hand is left for the
        // game-over check in tick.
        if (!movementInProgress && swiped && computer.hand.size() != 0) {
            if (missingCardNotice) {
                missingCardNotice = false;
            }
            // drawnThisTurn goes back to 0 before the next seat's turn.
            gameState.drawnThisTurn = 0;
            gameState.advanceTurn();
        }
    }

    /**
     * Keeps every discard-pile sprite visible and face up and steps its path each tick, so cards
     * sent to the table finish their flight; any movement sets animating.
     */
    private void placeTableCards() {
        for (int i = 0, l = gameState.getDiscardPile().size(); i < l; i++) {
            // Discard names map to the shared sprites through Deck.indexOfCard, so each table card
            // is the same sprite that sat in its owner's hand.
            Card sprite = GameAssets.allSprites.get(Deck.indexOfCard(gameState.getDiscardPile().get(i)));
            // A discard sprite still at (0, 0) is treated as never placed and starts from the
            // current player's indicator position.
            if (sprite.x == 0 && sprite.y == 0) {
                Point pos = getPlayerPosition();
                sprite.x = pos.x;
                sprite.y = pos.y;
            }
            sprite.setFaceUp(true);
            sprite.setVisible(true);
            // Stepping discard sprites here lets a card finish its flight after it has already
            // left the hand list.
            sprite.nextPathPoint();
            if (sprite.isMoving()) {
                animating = true;
            }
        }
    }

    /**
     * Aces are counted in skipCount and sevens in turnCounter. tick later turns turnCounter into a
     * draw of twice that many cards.
     */
    private void countDrawCards(String name) {
        if (name.endsWith(gameState.aceRank)) {
            gameState.skipCount++;
        } else if (name.endsWith(gameState.sevenRank)) {
            gameState.turnCounter++;
        }
    }

    /**
     * Draws getPendingDraw() cards for the given seat. It lowers the seat's announcement count by
     * one (not below 0) and resets the seven counter.
     */
    private void dealCards(int targetIndex) {
        Hand target = gameState.getPlayer(targetIndex);
        if (target.cardCount > 0) {
            target.cardCount--;
        }
        // drawCards returns the names added to the hand; how many comes from getPendingDraw.
        List<String> added = gameState.drawCards(target, gameState.getPendingDraw());
        gameState.turnCounter = 0;
        if ("human".equals(target.name)) {
            // Only the human's draw is tracked, and it replaces any earlier list.
            humanHand = new ArrayList<>(added);
        }
        int sx;
        int sy;
        // Fewer cards fan out more widely. Worked example: 3 cards step 25 dp apart, 7 cards step
        // 6 dp apart.
        if (added.size() > 6) {
            sx = sy = (int) (6 * GameView.density);
        } else if (added.size() > 4) {
            sx = sy = (int) (10 * GameView.density);
        } else if (added.size() > 2) {
            sx = sy = (int) (25 * GameView.density);
        } else {
            sx = sy = (int) (35 * GameView.density);
        }
        gameState.onIgnored(targetIndex);
        for (int i = 0; i < added.size(); i++) {
            String cardName = added.get(i);
            Card sprite = GameAssets.allSprites.get(Deck.indexOfCard(cardName));
            // Each drawn card starts 4 dp further down and right on the deck, so a stack of draws
            // reads as separate cards.
            sprite.x = discardX + (int) (i * 4 * GameView.density);
            sprite.y = discardY + (int) (i * 4 * GameView.density);
            sprite.setFaceUp(false);
            int key = targetIndex;
            // In a two-player game seat 1 sits at the top target.
            if (key == 1 && gameState.playerCount == 2) {
                key = 2;
            }
            // A copy of the seat target, so adding the fan offset leaves playerTargets unchanged.
            Point target2 = new Point(playerTargets[key]);
            // The fan runs horizontally for the human and for the top seat, and vertically for the
            // side seats.
            if (targetIndex == 0 || (gameState.getCurrentPlayer() == 2 || (gameState.playerCount == 2 && gameState.getCurrentPlayer() == 1))) {
                target2.x += i * sx;
            } else {
                target2.y += i * sy;
            }
            // Speed type 3 is the face-down draw flight that both turn handlers recognise; the
            // last argument is 16 dp.
            sprite.moveAlongPath(sprite.x, sprite.y, target2.x, target2.y, 3, (int) (16 * GameView.density));
        }
        // Restores the pending draws that a "missing" penalty stashed before forcing its own
        // two-card draw.
        if (pendingDrawCount != 0) {
            gameState.setPendingDraws(pendingDrawCount);
            pendingDrawCount = 0;
        }
    }

    /**
     * Draws the scroll markers beside the human hand: on the left the number of cards scrolled off
     * to the left, on the right the number hidden to the right, not counting drawn cards still in
     * flight.
     */
    private void drawDeckCounts(Canvas canvas) {
        GameAssets.textPaint.setColor(GameAssets.colorOlive);
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(16 * GameView.density);
        // The left marker sits just left of the hand row, 1 px clear of its track width.
        int leftMarkerX = handPosition.x - GameAssets.scrollTrack.getWidth() - 1;
        // Worked example: at density 2 with an 80 px card the right marker starts 80 + 8 × 56 + 1
        // = 529 px right of the hand position, just past the ninth slot.
        int rightMarkerX = handPosition.x + GameAssets.cardBack.getWidth() + (visibleCards - 1) * (GameAssets.cardBack.getWidth() / 2 + (int) (8 * GameView.density)) + 1;
        if (handScroll > 0) {
            canvas.drawBitmap(GameAssets.scrollTrack, leftMarkerX, GameView.screenHeight - GameAssets.scrollTrack.getHeight(), null);
            // Numbers of two or more digits are shifted 4 dp left so they stay centred on the
            // marker.
            if (handScroll / 10 > 0) {
                leftMarkerX -= (int) (4 * GameView.density);
            }
            // The number is drawn 5 dp inside the marker and 20 dp below its top.
            canvas.drawText("" + handScroll, leftMarkerX + 5 * GameView.density, GameView.screenHeight - GameAssets.scrollTrack.getHeight() + 20 * GameView.density, GameAssets.textPaint);
        }
        if (gameState.getPlayerByName("human").hand.size() - handScroll - visibleCards > 0) {
            // Worked example: 15 cards, scroll 2 and 9 visible leave 4 hidden on the right. With 1
            // freshly drawn card still in humanHand the marker shows 3.
            int hiddenCount = gameState.getPlayerByName("human").hand.size() - handScroll - visibleCards - humanHand.size();
            if (hiddenCount > 0) {
                canvas.drawBitmap(GameAssets.scrollTrack, rightMarkerX, GameView.screenHeight - GameAssets.scrollTrack.getHeight(), null);
                // The digit shift tests the hidden count before in-flight cards are subtracted, so
                // it can differ from the number drawn.
                if ((gameState.getPlayerByName("human").hand.size() - handScroll - visibleCards) / 10 > 0) {
                    rightMarkerX -= (int) (4 * GameView.density);
                }
                canvas.drawText("" + hiddenCount, rightMarkerX + 5 * GameView.density, GameView.screenHeight - GameAssets.scrollTrack.getHeight() + 20 * GameView.density, GameAssets.textPaint);
            }
        }
    }

    /**
     * Records the result once per game, guarded by currentPlayer == -1. The winner is whoever is
     * current when the game ends.
     */
    private void finishGame() {
        if (currentPlayer == -1) {
            // The winner's seat is also stored in currentPlayer, which blocks later calls.
            int winner = currentPlayer = gameState.getCurrentPlayer();
            // Computed for both modes, but only the startEasy branch below adds it, so the
            // winner's counter rises by 1 there.
            scorePerWin = startEasy ? 1 : 5;
            String prefix = winner == gameState.indexOfPlayer("human") ? "player" : "computer";
            // Any difficulty other than easy uses the Hard key prefix.
            String key = "easy".equals(gameState.difficulty) ? "Easy" : "Hard";
            String winsKey;
            int before;
            int after;
            if (startEasy) {
                // Worked example: on easy the seat-0 win key is EasySW0 and seat 2's games key is
                // EasySG2.
                winsKey = key + "SW0";
                before = GameUtils.getInt(winsKey);
                // Every seat's game counter goes up by one. Only the winner's win counter rises,
                // by scorePerWin.
                for (int i = 0; i < gameState.playerCount; i++) {
                    String gamesKey = key + "SG" + i;
                    GameUtils.putInt(gamesKey, GameUtils.getInt(gamesKey) + 1);
                }
                String score = key + "SW" + currentPlayer;
                GameUtils.putInt(score, GameUtils.getInt(score) + scorePerWin);
                // The heading names the winner through playerNames, indexed by the winning seat.
                endMessage = Translations.getFormattedTranslation("end_message_" + prefix, MenuConstants.playerNames[currentPlayer], GameView.language);
                // The remainder plus one picks one of twelve sub-message keys, numbered 1 to 12.
                endSubMessage = Translations.getFormattedTranslation("end_message_" + prefix + (GameUtils.randomInt(0, 255) % 12 + 1), MenuConstants.playerNames[currentPlayer], GameView.language);
                after = GameUtils.getInt(winsKey);
            } else {
                winsKey = key + "CW0";
                before = GameUtils.getInt(winsKey);
                // after is read once computeHandScores has run, so any change it makes to the
                // seat-0 counter shows in the comparison below.
                gameState.computeHandScores();
                // An overall games counter and one counter per seat are both raised.
                GameUtils.putInt(key + "CG", GameUtils.getInt(key + "CG") + 1);
                for (int i = 0; i < gameState.playerCount; i++) {
                    String gamesKey = key + "CG" + i;
                    GameUtils.putInt(gamesKey, GameUtils.getInt(gamesKey) + 1);
                }
                after = GameUtils.getInt(winsKey);
            }
            // Different sounds for a human win and a computer win.
            if (currentPlayer == gameState.indexOfPlayer("human")) {
                SoundManager.play(2, 1f);
            } else {
                SoundManager.play(3, 1f);
            }
            // before and after compare seat 0's win counter, so milestones only fire when seat 0
            // won.
            if (before != after) {
                // A milestone is the first win or every tenth. The gold award is only given while
                // its stored index is still below the size of the first page map.
                if ("advanced".equals(gameState.difficulty) && (after == 1 || after % 10 == 0)) {
                    // The two scoring modes keep separate award counters under their own stored
                    // keys.
                    if (startEasy) {
                        int idx = GameUtils.getInt("AS308");
                        if (AwardData.pageMaps.get(0).size() > idx) {
                            GameUtils.putInt("AS308", idx + 1);
                            goldWin = true;
                        }
                    } else {
                        GameUtils.putInt("AT722", GameUtils.getInt("AT722") + 1);
                    }
                }
                // Every fifth win of seat 0 plays the celebration on the end screen.
                if (after % 5 == 0) {
                    celebrate = true;
                }
            }
        }
    }

    /**
     * Returns the index of the last card that is both visible and active, or -1 if none.
     * handleTouch passes it as the edge flag to hitTest.
     */
    private int findPlayableCardIndex() {
        // The whole hand is scanned on every call; handleTouch calls it once for each card it
        // tests.
        int last = -1;
        for (int idx = 0, size = gameState.getPlayerByName("human").hand.size(); idx < size; idx++) {
            Card card = gameState.getPlayerByName("human").hand.get(idx);
            if (card.isVisible() && card.isActive()) {
                last = idx;
            }
        }
        return last;
    }

    /**
     * For Hungarian a case ending is appended to the translated card name. Value requests always
     * get "t", and colour requests get a per-suit ending.
     */
    private String buildCardRequestText(String card, boolean value) {
        String attr = "hu".equals(GameView.language) ? "t" : "";
        if (!value && "hu".equals(GameView.language)) {
            attr = "p".equals(card) ? "at" : attr;
            attr = "t".equals(card) ? "öt" : attr;
            attr = "z".equals(card) ? "et" : attr;
            attr = "m".equals(card) ? "ot" : attr;
        }
        // The translated card name plus the case ending fills the cardReqText template.
        String template = Translations.getFormattedTranslation("cardReqText", Translations.getTranslation("card" + card, GameView.language) + attr, GameView.language);
        return template + "\n";
    }

    /**
     * Shows the say toggle when the current selection would leave at most one card. Worked
     * example: 3 cards with 2 selected leaves 1. The return value is always false.
     */
    private boolean updateSayButton() {
        // tick hides the toggle just before calling this, so without a selection on the human's
        // turn the toggle stays hidden.
        if (gameState.getCurrentPlayer() == gameState.indexOfPlayer("human")) {
            if (gameState.getPlayerByName("human").selectedNames.size() > 0) {
                if (gameState.getPlayerByName("human").hand.size() - gameState.getPlayerByName("human").selectedNames.size() <= 1 && !humanSpeaking) {
                    GameAssets.toggleSprite.setVisible(true);
                } else {
                    GameAssets.toggleSprite.setVisible(false);
                }
            }
        }
        return false;
    }

    /**
     * Paints the end of a game. On the first end frame it may play a celebration sweep and a
     * gold-card frame, posting frames and locking new ones itself; on later frames, in the
     * startEasy mode, it draws the result panel with both messages and the new-game and menu
     * buttons.
     */
    private void drawEndScreen(Canvas canvas) {
        // This branch runs only on the frame where tick has just set endDelay to 100. Later ticks
        // count it down to 1 and stop there, so the celebration and gold-card sequence plays once
        // per game end.
        if (endDelay > 99) {
            if (celebrate) {
                // A rectangle in textPaint followed by a full colour fill leaves only the dark
                // green background visible.
                canvas.drawRect(0, 0, GameView.screenWidth - 1, GameView.screenHeight - 1, GameAssets.textPaint);
                canvas.drawColor(Color.rgb(22, 44, 6));
                // Each unlockCanvasAndPost followed by a new lock pushes a finished frame and
                // starts a fresh one. The local canvas therefore refers to a different surface
                // after every pair, and the drawing thread blocks until the sequence ends.
                surface.getHolder().unlockCanvasAndPost(canvas);
                // lockHardwareCanvas is only called on API 26 and later; older releases fall back
                // to the software lockCanvas.
                canvas = Build.VERSION.SDK_INT < 26 ? surface.getHolder().lockCanvas() : surface.getHolder().lockHardwareCanvas();
                // A nearly opaque dark green wash over the freshly locked frame.
                canvas.drawARGB(238, 22, 44, 6);

                // Worked example: on a 1080 px wide screen the arc spacing is 200 px. Screens
                // wider than 790 px take every third arc point instead of every second, which
                // keeps the number of posted frames down.
                int spacing = (int) (GameView.screenWidth / 5.4);
                // Vertical arc step: a third of the height above a bottom-row card. Worked
                // example: a 720 px screen and a 120 px card give 200 px.
                int step = (GameView.screenHeight - GameAssets.cardBack.getHeight()) / 3;
                int cardIndex = GameView.screenWidth > 790 ? 3 : 2;

                int offset = 0;
                for (int row = 0; row < 3; row++) {
                    int rotation = 0;
                    if (row == 0) {
                        rotation = 90;
                        // Row 0 is drawn rotated 90 degrees and shifted left by half its arc width
                        // (1.5 × spacing). Later rows start where the previous row's last drawn
                        // point ended, through offset.
                        offset = spacing * -1 * (3 - row) / 2;
                    }

                    // Arc width and height shrink by one step per row: three, two and then one
                    // times spacing and step.
                    List<Point> points = GameUtils.arcPoints(spacing * (3 - row), step * (3 - row), GameView.screenHeight - GameAssets.cardBack.getHeight(), rotation);
                    int idx;
                    // arcPoints must return more than cardIndex points. The offset update after
                    // the loop reads the last index the loop reached, stepped back by one.
                    for (idx = 0; idx < points.size() - cardIndex; idx += cardIndex) {

                        // Every arc point shows the bitmap of sprite 11, and each point is posted
                        // as its own frame before the next one is drawn.
                        canvas.drawBitmap(GameAssets.allSprites.get(11).getCurrentBitmap(), points.get(idx).x + offset, points.get(idx).y, null);

                        // The same card bitmap is stamped 11 times at 1 px diagonal steps to leave
                        // a short trail behind each arc position.
                        for (int j = 0; j < 11; j++) {
                            canvas.drawBitmap(GameAssets.allSprites.get(11).getCurrentBitmap(), points.get(idx + 1).x + offset + j, points.get(idx + 1).y + j, null);
                        }

                        surface.getHolder().unlockCanvasAndPost(canvas);

                        canvas = Build.VERSION.SDK_INT < 26 ? surface.getHolder().lockCanvas() : surface.getHolder().lockHardwareCanvas();
                        canvas.drawRect(0, 0, GameView.screenWidth - 1, GameView.screenHeight - 1, GameAssets.textPaint);
                        canvas.drawRGB(96, 100, 96);
                    }
                    idx--;
                    offset = points.get(idx).x + offset;
                }
            }

            // A plain grey frame is posted after the sweep, or straight away when there is no
            // celebration.
            canvas.drawRect(0, 0, GameView.screenWidth - 1, GameView.screenHeight - 1, GameAssets.textPaint);
            canvas.drawColor(Color.rgb(96, 100, 96));
            surface.getHolder().unlockCanvasAndPost(canvas);
            canvas = Build.VERSION.SDK_INT < 26 ? surface.getHolder().lockCanvas() : surface.getHolder().lockHardwareCanvas();

            canvas.drawRGB(96, 100, 96);
            if (goldWin) {
                GameAssets.textPaint.setColor(GameAssets.colorLight);
                GameAssets.textPaint.setTextSize(20 * GameView.density);
                String gold = Translations.getTranslation("winner_gold_message", GameView.language);
                int tw = (int) GameAssets.textPaint.measureText(gold);
                Bitmap card;
                if (startEasy) {
                    Map<Integer, String> page = AwardData.pageMaps.get(0);
                    int idx = GameUtils.getInt("AS308");
                    try {
                        // The lookup uses the counter after finishGame has already incremented it.
                        // If the page has no entry there, or the name is not a deck card, card
                        // stays null and only the empty frame is posted.
                        card = GameAssets.allSprites.get(Deck.indexOfCard(page.get(idx))).getCurrentBitmap();
                    } catch (Exception ignored) {
                        card = null;
                    }
                } else {
                    card = null;
                }
                if (card != null) {
                    canvas.drawBitmap(card, (GameView.screenWidth - card.getWidth()) / 2, (GameView.screenHeight - card.getHeight()) / 2, null);
                    canvas.drawText(gold, (GameView.screenWidth - tw) / 2, (GameView.screenHeight - card.getHeight()) / 2 - 25 * GameView.density, GameAssets.textPaint);
                }
                surface.getHolder().unlockCanvasAndPost(canvas);
                canvas = Build.VERSION.SDK_INT < 26 ? surface.getHolder().lockCanvas() : surface.getHolder().lockHardwareCanvas();
                try {
                    // Blocks the drawing thread for four seconds so the gold-win card stays on
                    // screen. The frame was posted just before this.
                    Thread.sleep(4000);
                } catch (InterruptedException ignored) {
                    // Ignore
                }
            }
            // One more grey frame is posted, and the method ends holding the newly locked canvas.
            canvas.drawRect(0, 0, GameView.screenWidth - 1, GameView.screenHeight - 1, GameAssets.textPaint);
            canvas.drawColor(Color.rgb(96, 100, 96));
            surface.getHolder().unlockCanvasAndPost(canvas);
            canvas = Build.VERSION.SDK_INT < 26 ? surface.getHolder().lockCanvas() : surface.getHolder().lockHardwareCanvas();
            canvas.drawRGB(96, 100, 96);
        } else {
            // Every later end frame draws the panel directly on the canvas it was given; with
            // startEasy false it shows only the grey fill.
            canvas.drawRGB(96, 100, 96);
            GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
            if (startEasy) {
                // Panel height is 140 dp, centred vertically.
                int height = (int) (GameView.density * 140);
                int y = (GameView.screenHeight - height) / 2;
                int tw = (int) GameAssets.textPaint.measureText(endSubMessage);
                // The panel reaches 30 dp past the sub message on each side, clamped to x = 1 when
                // that would leave the screen. Worked example: 1080 px screen, 600 px text and
                // density 2 give 240 − 60 = 180.
                int x = (GameView.screenWidth - tw) / 2 - (int) (GameView.density * 30);
                if (x < 0) {
                    x = 1;
                }
                // right mirrors x, so the panel stays centred.
                int right = GameView.screenWidth - x;
                int bottom = y + height;
                drawPanel(canvas, x, y, right, bottom, 0);

                GameAssets.textPaint.setColor(Color.WHITE);
                // The sub message sits 70 dp below the panel top, and the heading 34 dp below it
                // in 20 dp text.
                canvas.drawText(endSubMessage, (GameView.screenWidth - tw) / 2, 70 * GameView.density + y, GameAssets.textPaint);

                GameAssets.textPaint.setColor(GameAssets.colorLight);
                GameAssets.textPaint.setTextSize(20 * GameView.density);
                tw = (int) GameAssets.textPaint.measureText(endMessage);
                canvas.drawText(endMessage, (GameView.screenWidth - tw) / 2, y + 34 * GameView.density, GameAssets.textPaint);

                // Two card icons go in each top corner of the panel, 12 dp below its top edge.
                int cardX = x + (int) (10 * GameView.density);
                int cardY = y + (int) (40 * GameView.density - 28 * GameView.density);
                canvas.drawBitmap(GameAssets.rotatedCardLeft, cardX, cardY, null);
                canvas.drawBitmap(GameAssets.rotatedCardRight, cardX + 20 * GameView.density, cardY, null);
                int rightCardX = right - (int) (57 * GameView.density);
                canvas.drawBitmap(GameAssets.rotatedCardLeft, rightCardX, cardY, null);
                canvas.drawBitmap(GameAssets.rotatedCardRight, rightCardX + 20 * GameView.density, cardY, null);

                GameAssets.textPaint.setColor(GameAssets.colorDark);
                // The new-game button sits left of centre and the menu button right of it, each 20
                // dp from the centre line and 13 dp above the panel bottom.
                GameAssets.menuButton1.x = GameView.screenWidth / 2 - GameAssets.menuButton1.getCurrentBitmap().getWidth() - (int) (GameView.density * 20);
                GameAssets.menuButton1.y = bottom - GameAssets.menuButton1.getCurrentBitmap().getHeight() - (int) (GameView.density * 13);
                GameAssets.menuButton1.setVisible(true);
                GameAssets.menuButton1.draw(canvas);
                // The label baseline is the button's vertical middle plus 6 dp; both buttons share
                // it.
                int textY = (int) (GameAssets.menuButton1.y + GameAssets.menuButton1.getCurrentBitmap().getHeight() / 2 + GameView.density * 6);
                String text = Translations.getTranslation("menu_newgame", GameView.language);
                float textWidth = GameAssets.textPaint.measureText(text);
                canvas.drawText(text, GameAssets.menuButton1.x + (GameAssets.menuButton1.getCurrentBitmap().getWidth() - textWidth) / 2.0F, textY, GameAssets.textPaint);

                GameAssets.menuButton2.x = GameView.screenWidth / 2 + (int) (GameView.density * 20);
                GameAssets.menuButton2.y = bottom - GameAssets.menuButton2.getCurrentBitmap().getHeight() - (int) (GameView.density * 13);
                GameAssets.menuButton2.setVisible(true);
                GameAssets.menuButton2.draw(canvas);
                text = Translations.getTranslation("menu", GameView.language);
                textWidth = GameAssets.textPaint.measureText(text);
                canvas.drawText(text, GameAssets.menuButton2.x + (GameAssets.menuButton2.getCurrentBitmap().getWidth() - textWidth) / 2.0F, textY, GameAssets.textPaint);
            }
        }
    }

    /**
     * Dims the table and draws a panel sized to the exit question, with card icons and the yes and
     * no buttons below it.
     */
    private void drawExitDialog(Canvas canvas) {
        canvas.drawARGB(238, 96, 96, 96);

        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(20 * GameView.density);
        String question = Translations.getTranslation("exit_message", GameView.language);
        int tw = (int) GameAssets.textPaint.measureText(question);
        int hp = (int) (GameView.density * 60);
        int vp = (int) (GameView.density * 60);
        // The panel reaches 60 dp past the question on each side. Worked example: 800 px screen,
        // 300 px text and density 1 give x = 190 and right = 610.
        int x = (GameView.screenWidth - tw) / 2 - hp;
        int y = GameView.screenHeight / 2 - vp;
        int right = (GameView.screenWidth + tw) / 2 + hp;
        int bottom = GameView.screenHeight / 2 + vp;
        drawPanel(canvas, x, y, right, bottom, 0);
        GameAssets.textPaint.setColor(Color.WHITE);
        // The question is shifted 15 dp right to make room for the card icons drawn left of it.
        canvas.drawText(question, (GameView.screenWidth - tw) / 2 + 15 * GameView.density, GameView.screenHeight / 2 - (int) (13 * GameView.density), GameAssets.textPaint);

        int cardX = (GameView.screenWidth - tw) / 2 - (int) (45 * GameView.density);
        int cardY = GameView.screenHeight / 2 - (int) (13 * GameView.density) - (int) (28 * GameView.density);
        canvas.drawBitmap(GameAssets.rotatedCardLeft, cardX, cardY, null);
        canvas.drawBitmap(GameAssets.rotatedCardRight, cardX + 20 * GameView.density, cardY, null);

        GameAssets.textPaint.setColor(GameAssets.colorDark);
        // Yes is menuButton3, left of centre, and no is menuButton4, right of centre; handleTouch
        // maps them to leaving and to closing the dialog.
        GameAssets.menuButton3.x = GameView.screenWidth / 2 - GameAssets.menuButton3.getCurrentBitmap().getWidth() - (int) (GameView.density * 20);
        GameAssets.menuButton3.y = bottom - GameAssets.menuButton3.getCurrentBitmap().getHeight() - (int) (GameView.density * 13);
        GameAssets.menuButton3.setVisible(true);
        GameAssets.menuButton3.draw(canvas);
        int textY = (int) (GameAssets.menuButton3.y + GameAssets.menuButton3.getCurrentBitmap().getHeight() / 2 + GameView.density * 6);
        String text = Translations.getTranslation("yes", GameView.language);
        float textWidth = GameAssets.textPaint.measureText(text);
        canvas.drawText(text, GameAssets.menuButton3.x + (GameAssets.menuButton3.getCurrentBitmap().getWidth() - textWidth) / 2.0F, textY, GameAssets.textPaint);

        GameAssets.menuButton4.x = GameView.screenWidth / 2 + (int) (GameView.density * 20);
        GameAssets.menuButton4.y = bottom - GameAssets.menuButton4.getCurrentBitmap().getHeight() - (int) (GameView.density * 13);
        GameAssets.menuButton4.setVisible(true);
        GameAssets.menuButton4.draw(canvas);
        text = Translations.getTranslation("no", GameView.language);
        textWidth = GameAssets.textPaint.measureText(text);
        canvas.drawText(text, GameAssets.menuButton4.x + (GameAssets.menuButton4.getCurrentBitmap().getWidth() - textWidth) / 2.0F, textY, GameAssets.textPaint);
    }

    private void drawSpeech(Canvas canvas) {
        // A bubble is drawn only while a seat is assigned; its text and style come from the fields
        // set when it started.
        if (speechPlayer != -1) {
            GameAssets.drawBubble(canvas, speechPlayer, speechText, speechIsHuman);
        }
    }

    /**
     * Draws, in this order so later items lie on top: the stock, the discard pile, each seat's
     * label with the penalty bar and its visible cards with selection dots, the scroll markers,
     * the draw button, the say toggle and the requested-attribute hint.
     */
    private void drawTable(Canvas canvas) {
        // One card back is drawn per five cards left, rounded up, each offset 2 px up and left.
        // Worked example: 12 cards remaining draw 3 backs.
        int depth = (int) Math.ceil(gameState.deck.remaining() * 1.0 / 5.0);
        for (int i = 0; i < depth; i++) {
            canvas.drawBitmap(GameAssets.cardBack, discardX - i * 2, discardY - i * 2, null);
        }
        // Discards are drawn in pile order, so the newest card lies on top.
        for (int i = 0, l = gameState.getDiscardPile().size(); i < l; i++) {
            String card = gameState.getDiscardPile().get(i);
            GameAssets.allSprites.get(Deck.indexOfCard(card)).draw(canvas);
        }
        GameAssets.textPaint.setColor(Color.WHITE);
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
        GameAssets.textPaint.setTextSize(15 * GameView.density);
        // Full bar length is the label width minus 20 dp; text starts 10 dp in and sits 5 dp below
        // the label's middle.
        int rightOffset = GameAssets.greenPanel.getWidth() - (int) (20 * GameView.density);
        int textMargin = (int) (10 * GameView.density);
        int textBaseline = GameAssets.greenPanel.getHeight() / 2 + (int) (5 * GameView.density);
        for (int slot = 0, count = gameState.playerCount; slot < count; slot++) {
            int anchor = slot;
            // In a two-player game seat 1's label uses the top position.
            if (slot == 1 && gameState.playerCount == 2) {
                anchor = 2;
            }
            // Both branches draw the same label bitmap; only the current seat's name turns yellow.
            if (gameState.getCurrentPlayer() == slot) {
                canvas.drawBitmap(GameAssets.greenPanel, labelPositions[anchor].x, labelPositions[anchor].y, null);
                GameAssets.textPaint.setColor(Color.rgb(224, 224, 96));
            } else {
                canvas.drawBitmap(GameAssets.greenPanel, labelPositions[anchor].x, labelPositions[anchor].y, null);
                GameAssets.textPaint.setColor(Color.WHITE);
            }
            // Seat 0 shows the stored player name and other seats use MenuConstants.playerNames.
            String pname = slot == 0 ? playerName : MenuConstants.playerNames[slot];
            canvas.drawText(pname, labelPositions[anchor].x + textMargin, labelPositions[anchor].y + textBaseline, GameAssets.textPaint);
            if (gameState.getCurrentPlayer() == slot) {
                int pending = gameState.penalty;
                if (pending > 0) {
                    // The scale is fixed from the penalty at its first non-zero frame, and the
                    // bar grows as the penalty falls. Worked example: 200 px width and an
                    // initial penalty of 4 give a scale of 50, so a penalty of 2 draws 100 px.
                    if (barScale == 0f) {
                        barScale = rightOffset * 1f / pending;
                    }
                    canvas.drawRect(labelPositions[anchor].x + textMargin, labelPositions[anchor].y + textBaseline + 2 * GameView.density, labelPositions[anchor].x + textMargin + rightOffset - barScale * pending, labelPositions[anchor].y + textBaseline + 4 * GameView.density, GameAssets.borderPaint);
                }
            }
            // Each seat's cards are drawn right after its label.
            for (int i = 0; i < gameState.getPlayer(slot).hand.size(); i++) {
                Card sprite = gameState.getPlayer(slot).hand.get(i);
                if (sprite.isVisible()) {
                    sprite.draw(canvas);
                    // The selection dot is drawn only for cards resting in the hand row, so
                    // selected cards in flight carry no dot.
                    if (gameState.getPlayer(slot) == gameState.getPlayerByName("human") && sprite.y == handPosition.y && gameState.getPlayer(slot).selectedNames.contains(sprite.getName())) {
                        canvas.drawCircle(sprite.x + sprite.getCurrentBitmap().getWidth() / 2, sprite.y - 6 * GameView.density, 3 * GameView.density, GameAssets.borderPaint);
                    }
                }
            }
        }
        drawDeckCounts(canvas);

        GameAssets.drawButton.draw(canvas);
        GameAssets.toggleSprite.draw(canvas);
        // When the toggle setting is not on, a spoken announcement shows the toggle's hover bitmap
        // at the same place enter gives toggleSprite.
        if (humanSpeaking && !GameView.sayButton.equals("on")) {
            int say1x = labelPositions[0].x + GameAssets.greenPanel.getWidth();
            int say1y = labelPositions[0].y - (int) (12 * GameView.density);
            Bitmap sayHover = GameAssets.toggleSprite.getHoverBitmap();
            canvas.drawBitmap(sayHover, say1x + (int) (5 * GameView.density), say1y, null);
        }
        if (!"".equals(hintText)) {
            GameAssets.textPaint.setTextSize(12 * GameView.density);
            GameAssets.textPaint.setColor(Color.WHITE);
            int tw = (int) GameAssets.textPaint.measureText(hintText);
            // The hint box sits one card width plus 10 dp right of indicator 3, level with
            // indicator 2.
            canvas.drawBitmap(GameAssets.handBackground, indicatorPositions[3].x + GameAssets.cardBack.getWidth() + 10 * GameView.density, indicatorPositions[2].y - 8 * GameView.density, null);

            canvas.drawText(hintText, indicatorPositions[3].x + GameAssets.cardBack.getWidth() + 10 * GameView.density + (GameAssets.cardBack.getWidth() - tw) / 2, indicatorPositions[2].y + 9 * GameView.density, GameAssets.textPaint);
        }
    }

    /**
     * Dims the table and draws either the colour chips or one mini card per value still in play,
     * placing each choice sprite where it is drawn so handleTouch can test it there.
     */
    private void drawRequestDialog(Canvas canvas) {
        canvas.drawARGB(160, 96, 96, 96);
        if (requestAttribute.equals(MenuConstants.CardAttribute.Color)) {
            // Sized for four chips. Worked example: 40 px chips at density 2 give (40 + 40) × 4 +
            // 20 = 340 px.
            int dw = (GameAssets.colorChoices[0].getCurrentBitmap().getWidth() + (int) (20 * GameView.density)) * 4 + (int) (10 * GameView.density);
            int dx = (GameView.screenWidth - dw) / 2;
            int dy = GameView.screenHeight / 2 - (int) (70 * GameView.density);
            drawPanel(canvas, dx, dy, (GameView.screenWidth + dw) / 2, dy + (int) (70 * GameView.density) + GameAssets.colorChoices[0].getCurrentBitmap().getHeight(), 0);
            GameAssets.textPaint.setColor(GameAssets.colorDark);
            GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
            GameAssets.textPaint.setTextSize(20 * GameView.density);
            String text = Translations.getTranslation("req_color", GameView.language);
            int tw = (int) GameAssets.textPaint.measureText(text);
            for (int i = 0; i < GameAssets.colorChoices.length; i++) {
                // Chip i starts i chip widths plus i + 1 gaps of 20 dp from the panel's left edge.
                GameAssets.colorChoices[i].x = GameAssets.colorChoices[i].getCurrentBitmap().getWidth() * i + dx + (int) (20 * GameView.density) * (i + 1);
                GameAssets.colorChoices[i].y = dy + (int) (45 * GameView.density);
                GameAssets.colorChoices[i].setVisible(true);
                GameAssets.colorChoices[i].draw(canvas);
            }
            GameAssets.textPaint.setColor(Color.WHITE);
            canvas.drawText(text, (GameView.screenWidth - tw) / 2, dy + (int) (30 * GameView.density), GameAssets.textPaint);
        } else if (requestAttribute.equals(MenuConstants.CardAttribute.Value)) {
            // The panel width counts only the values currently in play. miniCards is indexed in
            // step with Deck.RANKS.
            int dw = (GameAssets.miniCards[0].getCurrentBitmap().getWidth() + (int) (5 * GameView.density)) * gameState.getValues().size() + (int) (19 * GameView.density);
            int dx = (GameView.screenWidth - dw) / 2;
            int dy = GameView.screenHeight / 2 - (int) (70 * GameView.density);
            drawPanel(canvas, dx, dy, (GameView.screenWidth + dw) / 2, dy + (int) (60 * GameView.density) + GameAssets.miniCards[0].getCurrentBitmap().getHeight(), 0);
            GameAssets.textPaint.setColor(GameAssets.colorDark);
            GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
            GameAssets.textPaint.setTextSize(20 * GameView.density);
            String text = Translations.getTranslation("req_value", GameView.language);
            int tw = (int) GameAssets.textPaint.measureText(text);
            for (int i = 0; i < GameAssets.miniCards.length; i++) {
                if (gameState.getValues().contains(Deck.RANKS[i])) {
                    GameAssets.miniCards[i].x = dx + (int) (12 * GameView.density);
                    GameAssets.miniCards[i].y = dy + (int) (45 * GameView.density);
                    GameAssets.miniCards[i].setVisible(true);
                    GameAssets.miniCards[i].draw(canvas);
                    // dx moves on only after a shown card, so the cards pack left to right with no
                    // gaps for values out of play.
                    dx += GameAssets.miniCards[i].getCurrentBitmap().getWidth() + (int) (5 * GameView.density);
                }
            }
            GameAssets.textPaint.setColor(Color.WHITE);
            canvas.drawText(text, (GameView.screenWidth - tw) / 2, dy + (int) (30 * GameView.density), GameAssets.textPaint);
        }
    }

    /**
     * Builds a framed panel from five nested rounded rectangles. A fillColor of 0 selects the
     * default green, so fully transparent black cannot be passed as a fill.
     */
    private void drawPanel(Canvas canvas, int x, int y, int right, int bottom, int fillColor) {
        // Worked example: density 2 gives bw and sw of 3 px and an inset of 9 px, so the five
        // layers start 0, 3, 6, 9 and 12 px in from each edge.
        int bw = (int) (GameView.density * 1.5);
        int sw = (int) (GameView.density * 1.5);
        int inset = bw * 2 + sw;
        GameAssets.textPaint.setColor(Color.rgb(64, 64, 64));
        // Corner radii are fixed pixel values, not scaled by density.
        canvas.drawRoundRect(new RectF(x, y, right, bottom), 8, 8, GameAssets.textPaint);

        GameAssets.textPaint.setColor(Color.rgb(176, 176, 144));
        int ox1 = x + bw;
        int oy1 = y + bw;
        int ox2 = right - bw;
        int oy2 = bottom - bw;
        canvas.drawRoundRect(new RectF(ox1, oy1, ox2, oy2), 7, 7, GameAssets.textPaint);

        GameAssets.textPaint.setColor(Color.rgb(128, 128, 96));
        canvas.drawRoundRect(new RectF(ox1 + sw, oy1 + sw, ox2 - sw, oy2 - sw), 5, 5, GameAssets.textPaint);

        GameAssets.textPaint.setColor(Color.rgb(64, 64, 64));
        int sx1 = x + inset;
        int sy1 = y + inset;
        int sx2 = right - inset;
        int sy2 = bottom - inset;
        canvas.drawRoundRect(new RectF(sx1, sy1, sx2, sy2), 5, 5, GameAssets.textPaint);

        if (fillColor == 0) {
            GameAssets.textPaint.setColor(Color.rgb(64, 96, 64));
        } else {
            GameAssets.textPaint.setColor(fillColor);
        }
        canvas.drawRoundRect(new RectF(sx1 + bw, sy1 + bw, sx2 - bw, sy2 - bw), 5, 5, GameAssets.textPaint);
    }

    /**
     * Dims the table and draws a 320 by 100 dp panel saying who starts, with card icons and the
     * start button.
     */
    private void drawStartScreen(Canvas canvas) {
        canvas.drawARGB(238, 96, 96, 96);

        int hp = (int) (320 * GameView.density);
        int vp = (int) (100 * GameView.density);
        // The 100 dp panel is centred after allowing 10 dp extra below it.
        int y = (GameView.screenHeight - vp - (int) (GameView.density * 10)) / 2;
        GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);

        String question;
        // The message names either the human or the computer seat that is current.
        if (gameState.getCurrentPlayer() == gameState.indexOfPlayer("human")) {
            question = Translations.getTranslation("start_message_player", GameView.language);
        } else {
            question = Translations.getFormattedTranslation("start_message_computer", MenuConstants.playerNames[gameState.getCurrentPlayer()], GameView.language);
        }
        GameAssets.textPaint.setTextSize(20 * GameView.density);
        int tw = (int) GameAssets.textPaint.measureText(question);
        int x = (GameView.screenWidth - hp) / 2;
        int right = (GameView.screenWidth + hp) / 2;
        int bottom = vp + y;
        drawPanel(canvas, x, y, right, bottom, 0);

        GameAssets.textPaint.setColor(Color.WHITE);
        canvas.drawText(question, (GameView.screenWidth - tw) / 2, (int) (30 * GameView.density) + y, GameAssets.textPaint);

        GameAssets.textPaint.setTextSize(20 * GameView.density);
        GameAssets.textPaint.setColor(GameAssets.colorDark);
        // The start button is centred 10 dp above the panel bottom; handleTouch treats its release
        // as a new-game request.
        GameAssets.menuButton1.x = (GameView.screenWidth - GameAssets.menuButton1.getCurrentBitmap().getWidth()) / 2;
        GameAssets.menuButton1.y = bottom - GameAssets.menuButton1.getCurrentBitmap().getHeight() - (int) (GameView.density * 10);
        GameAssets.menuButton1.setVisible(true);
        GameAssets.menuButton1.draw(canvas);
        int textY = (int) (GameAssets.menuButton1.y + GameAssets.menuButton1.getCurrentBitmap().getHeight() / 2 + GameView.density * 6);
        String text = Translations.getTranslation("start_game", GameView.language);
        float textWidth = GameAssets.textPaint.measureText(text);
        canvas.drawText(text, GameAssets.menuButton1.x + (GameAssets.menuButton1.getCurrentBitmap().getWidth() - textWidth) / 2.0F, textY, GameAssets.textPaint);

        int cardX = x + (int) (20 * GameView.density);
        int cardY = y + (int) (20 * GameView.density);
        canvas.drawBitmap(GameAssets.rotatedCardLeft, cardX, cardY, null);
        canvas.drawBitmap(GameAssets.rotatedCardRight, cardX + 20 * GameView.density, cardY, null);
    }

    /**
     * When a move would leave fewer than 2 cards, the player announces (cardCount++) unless the
     * roll is a multiple of 12 on easy or 25 otherwise. Worked example: for rolls 1 to 100 that is
     * 8 or 4 misses.
     */
    private void maybeDrawExtra(Hand player, int moved) {
        // moved is how many cards leave together; only a player left with 0 or 1 card gets the
        // roll.
        if (player.hand.size() - moved < 2) {
            int roll = GameUtils.randomInt(1, 101);
            // The level setting on GameView picks the divisor, not gameState.difficulty.
            if (("easy".equals(GameView.level) ? roll % 12 : roll % 25) != 0) {
                player.cardCount++;
            }
        }
    }

    public void playTurn(Hand player) {
        // Dispatch goes purely by name; every seat not named human takes the computer path and its
        // name parsing.
        if ("human".equals(player.name)) {
            processHumanTurn(player);
        } else {
            processComputerTurn(player);
        }
    }

    // Screen methods
    //====================
    @Override
    public void enter() {
        // Fixes every layout value from the screen size, density and bitmap sizes, places the
        // fixed buttons, then starts a game through resetGame. tick, draw and handleTouch read all
        // of these, so enter must run first.
        cardWidth = GameAssets.cardBack.getWidth();
        cardHeight = GameAssets.cardBack.getHeight();
        dragThreshold = (int) (25 * GameView.density);
        clickSlop = (int) (15 * GameView.density);
        flingLimit = (int) (41 * GameView.density);
        flingSlop = (int) (5 * GameView.density);
        // Worked example: an 80 px card at density 2 gives 40 + 24 = 64 px of drag per scrolled
        // card.
        swipeThreshold = GameAssets.cardBack.getWidth() / 2 + (int) (12 * GameView.density);
        // Drags scroll the hand only at or below half a card height above the bottom edge.
        swipeStartY = GameView.screenHeight - GameAssets.cardBack.getHeight() / 2;
        int panelW = GameAssets.greenPanel.getWidth();
        int panelH = GameAssets.greenPanel.getHeight();
        // Label positions per seat: 0 is the human above the hand, 1 the left, 2 the top, 3 the
        // right.
        labelPositions = new Point[]{
            new Point((int) (91 * GameView.density), GameView.screenHeight - GameAssets.cardBack.getHeight() / 2 - GameAssets.toggleSprite.getCurrentBitmap().getHeight() - (int) (10 * GameView.density)),
            new Point(2, (int) (5 * GameView.density) + panelH),
            new Point((int) (15 * GameView.density) + panelW, 2),
            new Point(GameView.screenWidth - panelW - 2, (int) (5 * GameView.density) + panelH)
        };
        // 480 px wide screens use a smaller side inset for the left and right piles.
        int insetX = GameView.screenWidth == 480 ? 18 : 24;
        // Worked example: densityDpi 320 and density 2 give 320 / 160 × 50 + 54 = 154 px.
        int offsetY = (int) (GameView.densityDpi / 160f * 50 + 27 * GameView.density);
        // The left pile starts partly off-screen. Worked example: an 80 px card, inset 24 and
        // density 2 place it at −80 + 48 = −32 px.
        pilePositions = new Point[]{
            new Point((int) (-1 * GameAssets.cardBack.getWidth() + insetX * GameView.density), labelPositions[1].y + panelH - (int) (10 * GameView.density)),
            new Point(labelPositions[2].x + panelW + (int) (5 * GameView.density), -1 * GameAssets.cardBack.getHeight() + offsetY),
            new Point((int) (GameView.screenWidth - insetX * GameView.density), labelPositions[3].y + panelH + (int) (5 * GameView.density))
        };
        // Centres 9 half-overlapping cards, then shifts 32 dp left. Worked example: 800 px screen
        // and 80 px card give (800 − 80 − 320) / 2 = 200.
        int hx = (GameView.screenWidth - GameAssets.cardBack.getWidth() - GameAssets.cardBack.getWidth() / 2 * (visibleCards - 1)) / 2;
        // Only the top half of the hand row is above the bottom edge before the 10 dp lift below.
        int hy = GameView.screenHeight - GameAssets.cardBack.getHeight() / 2;
        handPosition = new Point(hx - (int) (32 * GameView.density), hy - (int) (10 * GameView.density));
        // The toggle's look follows the saved say-button setting; it is then placed right of the
        // human's label.
        GameAssets.updateToggle(GameView.sayButton.equals("on"));
        GameAssets.toggleSprite.x = labelPositions[0].x + GameAssets.greenPanel.getWidth() + (int) (5 * GameView.density);
        GameAssets.toggleSprite.y = labelPositions[0].y - (int) (12 * GameView.density);
        GameAssets.toggleSprite.setVisible(true);
        // The draw button sits left of the human's label, level with the toggle.
        GameAssets.drawButton.x = labelPositions[0].x - GameAssets.drawButton.getCurrentBitmap().getWidth() - (int) (5 * GameView.density);
        GameAssets.drawButton.y = labelPositions[0].y - (int) (12 * GameView.density);
        GameAssets.drawButton.setVisible(true);
        indicatorPositions = new Point[4];
        // Indicator points form a diamond around the table centre, and played cards fly to the
        // current player's point. There are four entries, so the current player index must be 0 to
        // 3.
        indicatorPositions[0] = new Point(GameView.screenWidth / 2 + GameAssets.cardBack.getWidth() / 6, GameView.screenHeight / 2 - GameAssets.cardBack.getHeight() / 2 + (int) (GameView.density * 30) - (GameAssets.cardBack.getHeight() / 2 - (int) (GameView.density * 24)) / 2);
        indicatorPositions[1] = new Point((int) (indicatorPositions[0].x - GameView.density * 21), (int) (indicatorPositions[0].y - GameView.density * 15));
        indicatorPositions[2] = new Point(indicatorPositions[0].x, (int) (indicatorPositions[0].y - GameView.density * 30));
        indicatorPositions[3] = new Point((int) (indicatorPositions[0].x + 21 * GameView.density), (int) (indicatorPositions[0].y - GameView.density * 15));
        discardX = (int) (76 * GameView.density);
        discardY = (GameView.screenHeight - GameAssets.cardBack.getHeight()) / 2 - (int) (40 * GameView.density);
        // The deck draw button is centred on the stock, so tapping the stock draws.
        GameAssets.deckDrawButton.x = discardX + (GameAssets.cardBack.getWidth() - GameAssets.deckDrawButton.getCurrentBitmap().getWidth()) / 2;
        GameAssets.deckDrawButton.y = discardY + (GameAssets.cardBack.getHeight() - GameAssets.deckDrawButton.getCurrentBitmap().getHeight()) / 2;
        GameAssets.deckDrawButton.setVisible(true);
        // The home button goes in the top-right corner, 3 px in.
        GameAssets.homeButton.x = GameView.screenWidth - GameAssets.homeButton.getCurrentBitmap().getWidth() - 3;
        GameAssets.homeButton.y = 3;
        GameAssets.homeButton.setVisible(true);
        playerName = GameUtils.getPlayerName();
        introPending = true;
        // resetGame runs last because it needs the positions computed above.
        resetGame();
        // fadeAlpha returns to 0 so every entry replays the fade-in.
        fadeAlpha = 0;
    }

    /**
     * Advances the screen by one frame. The order of early returns matters: the exit dialog
     * freezes everything, a finished game only counts down to the end screen, an open request
     * freezes play, the start panel animates the hands without turn logic, and moving cards hold
     * back the turn logic at the end.
     */
    @Override
    public void tick() {
        // The fade-in rises 15 per tick and finishes after 7 ticks, at 105.
        if (fadeAlpha < 99) {
            fadeAlpha += 15;
        }
        // The exit control in the corner is hidden while any dialog or panel is open. It is not
        // shown again once pendingState is 3, which the menu and exit-confirm buttons set.
        if (awaitingRequest || startVisible || endVisible || exitOpen) {
            GameAssets.homeButton.setVisible(false);
        } else if (surface.pendingState != 3) {
            GameAssets.homeButton.setVisible(true);
        }
        // An open exit dialog freezes every game update, including animation and speech timers.
        if (exitOpen) {
            return;
        }
        if (gameState.isGameOver()) {
            // currentPlayer stays -1 during play and is set to the winner by finishGame. That
            // makes the scoring block run exactly once per game.
            if (currentPlayer == -1) {
                finishGame();
                // Penalty, suggestion and pending draw are cleared so no further moves or bars
                // follow once the winner is set.
                gameState.penalty = 0;
                gameState.setSuggestedMove(-1);
                gameState.setPendingDraw(0);
            } else if (speechTimer <= 0) {
                endVisible = true;
                if (endDelay == 0) {
                    endDelay = 100;
                } else if (endDelay > 1) {
                    endDelay--;
                }
                if (restartRequested) {
                    endVisible = false;
                    // resetGame puts the start panel back up, so the next ticks wait there.
                    resetGame();
                }
                return;
            }
        }
        // While the human picks a requested colour or value, nothing moves. hideRequestButtons or
        // cancelRequest clears this flag.
        if (awaitingRequest) {
            return;
        }
        placeTableCards();
        // Every hand is advanced each tick, not only the current player's, so cards drawn by or
        // played from any seat finish their animations.
        for (int slot = 0, l = gameState.playerCount; slot < l; slot++) {
            playTurn(gameState.getPlayer(slot));
        }

        // On the start panel, hands are laid out and animated but no turn logic runs.
        // restartRequested is consumed here when the start button is pressed.
        if (startVisible) {
            if (restartRequested) {
                startVisible = false;
                restartRequested = false;
            }
            return;
        }
        // With the game over but a bubble still running, ticks go on below to count it down.
        if (gameState.isGameOver() && speechTimer <= 0) {
            return;
        }
        // Worked example: a bubble set to 70 counts down over 70 ticks and is removed on the 71st.
        if (speechPlayer != -1 && speechTimer > 0) {
            speechTimer--;
        } else if (speechPlayer != -1 && speechTimer == 0) {
            speechPlayer = -1;
        }

        if (gameState.getCurrentPlayer() != gameState.indexOfPlayer("human")) {
            surface.gestureState = 0;
            // The human's selection is dropped whenever it is not the human's turn, so an old
            // selection is never played.
            gameState.getPlayerByName("human").selectedNames.clear();
        }
        // The draw buttons and say toggle are hidden every tick and re-shown below only when the
        // current state allows it. While animating they stay hidden because of the early return.
        GameAssets.drawButton.setVisible(false);
        GameAssets.deckDrawButton.setVisible(false);
        GameAssets.toggleSprite.setVisible(false);
        updateSayButton();
        if (animating) {
            return;
        }
        // The rules object updates its turn handling only when nothing is moving and no panel or
        // request is open.
        gameState.updateTurnState();
        if (gameState.isGameOver()) {
            return;
        }
        if (gameState.getCurrentPlayer() == gameState.indexOfPlayer("human") && !awaitingRequest) {
            Hand human = gameState.getPlayerByName("human");
            // canPlay records whether any card may be played; only the say toggle uses it.
            boolean canPlay = false;
            for (int i = 0; i < human.hand.size(); i++) {
                if (gameState.canPlay(human.hand.get(i).getName())) {
                    canPlay = true;
                    break;
                }
            }
            if (!humanSpeaking && !drawPressed) {
                // The draw buttons show unless the top discard is an ace while a penalty countdown
                // is running.
                if (gameState.getDiscardPile().size() == 0 || !gameState.discardPile.get(gameState.discardPile.size() - 1).endsWith(gameState.aceRank) || gameState.penalty <= 0) {
                    GameAssets.drawButton.setVisible(true);
                    GameAssets.deckDrawButton.setVisible(true);
                } else {
                    GameAssets.drawButton.setVisible(false);
                    GameAssets.deckDrawButton.setVisible(false);
                }
            }
            // With 2 or fewer cards and a playable card, the say toggle is offered before the
            // play.
            if (gameState.getPlayerByName("human").hand.size() <= 2 && canPlay && !humanSpeaking) {
                GameAssets.toggleSprite.setVisible(true);
            }
        } else {
            // Both flags are cleared while another seat plays, ready for the human's next turn.
            humanSpeaking = false;
            drawPressed = false;
        }
        // Suggested move codes: -1 means none, -2 means draw, -3 means pass, and 0 or more is an
        // index into the current player's hand. A move is only carried out once no penalty
        // countdown is pending.
        if (gameState.getSuggestedMove() != -1 && gameState.penalty == 0) {
            if (gameState.getSuggestedMove() == -2) {
                if (gameState.turnCounter > 0) {
                    // Each seven played adds two cards to the draw. Worked example: three sevens
                    // give turnCounter 3 and a pending draw of 6.
                    gameState.setPendingDraw(gameState.turnCounter * 2);
                }
                // The draw uses whatever pending draw is set, including the amount raised above
                // for sevens.
                dealCards(gameState.getCurrentPlayer());
                // After drawing against a seven the phase is Closed and the seven is recorded as
                // lastCard, so the same seven does not force another draw.
                if (gameState.getPendingDraw() > 1 && gameState.discardPile.get(gameState.discardPile.size() - 1).endsWith(gameState.sevenRank)) {
                    gameState.setPhase(MenuConstants.GameState.Closed);
                    gameState.lastCard = gameState.discardPile.get(gameState.discardPile.size() - 1);
                }
            } else if (gameState.getSuggestedMove() == -3) {
                // A pass moves to the next seat and sets the phase to Closed.
                gameState.advanceTurn();
                gameState.setPhase(MenuConstants.GameState.Closed);
            } else {
                // The suggested index picks the sprite to play from the current seat's hand.
                Card sprite = gameState.getPlayer(gameState.getCurrentPlayer()).hand.get(gameState.getSuggestedMove());
                Point home = getPlayerPosition();
                // The seat number is read from the third character of the player name. This path
                // therefore expects a computer seat with a digit there; "human" would throw
                // NumberFormatException.
                int playerNumber = Integer.parseInt(String.valueOf(gameState.getPlayer(gameState.getCurrentPlayer()).name.charAt(2)));
                List<String> cluster = null;
                if ("on".equals(GameView.multiCard)) {
                    // With multi-card play on, findMatchingCards supplies further cards to play
                    // together with the chosen one.
                    cluster = gameState.findMatchingCards(gameState.getPlayer(gameState.getCurrentPlayer()), sprite.getName());
                }
                int pull = 1;
                // Multi-card play: the chosen card is put at the front of the matching cards.
                // Every other card starts off-screen beyond its seat's pile, 100 dp per index
                // sideways for seats 1 and 3 or 130 dp per index upward for seat 2, then flies to
                // the table.
                if (cluster != null && cluster.size() > 0) {
                    cluster.add(0, sprite.getName());
                    // Multi-card plays set drawnThisTurn to 1; processComputerTurn sets it back to
                    // 0 when the turn passes.
                    gameState.drawnThisTurn = 1;
                    int step = (int) (13 * GameView.density);
                    pull = cluster.size();
                    // Cards are started in reverse order so the chosen card, index 0, is launched
                    // last from where it already lies.
                    for (int i = cluster.size() - 1; i >= 0; i--) {
                        String name = cluster.get(i);
                        Card target = GameAssets.allSprites.get(Deck.indexOfCard(name));
                        if (i != 0) {
                            if (playerNumber == 1) {
                                target.x = pilePositions[playerNumber - 1].x - (int) (100 * GameView.density) * i;
                                target.y = pilePositions[playerNumber - 1].y;
                                // Seat 1's cards use 16 dp steps from here on; seats 2 and 3 keep
                                // 13 dp.
                                step = (int) (16 * GameView.density);
                            } else if (playerNumber == 2) {
                                target.x = pilePositions[playerNumber - 1].x;
                                target.y = pilePositions[playerNumber - 1].y - (int) (130 * GameView.density) * i;
                            } else if (playerNumber == 3) {
                                target.x = pilePositions[playerNumber - 1].x + (int) (100 * GameView.density) * i;
                                target.y = pilePositions[playerNumber - 1].y;
                            }
                        }
                        target.setVisible(true);
                        // Type 1 marks a card bound for the table, which the turn handlers treat
                        // as played when it lands.
                        target.moveAlongPath(target.x, target.y, home.x, home.y, 1, step);
                        countDrawCards(name);
                    }
                } else {
                    countDrawCards(sprite.getName());
                    // A single card flies straight from where it lies in the fan.
                    sprite.moveTo(sprite.x, sprite.y, home.x, home.y, 1);
                }
                // Worked example: a single card gives pull 1, so a computer holding 2 cards ends
                // with 1 and gets the announcement roll.
                maybeDrawExtra(gameState.getPlayer(gameState.getCurrentPlayer()), pull);
            }
            // The suggestion is consumed and the bar scale cleared; nothing else runs this tick.
            gameState.setSuggestedMove(-1);
            barScale = 0;
            return;
        }
        if (gameState.getCurrentPlayer() == gameState.indexOfPlayer("human") && gameState.discardPile.size() != 0) {
            String top = gameState.discardPile.get(gameState.discardPile.size() - 1);
            // Automatic seven penalty for the human. It is skipped while a "missing" penalty draw
            // is showing and after the phase has been Closed by an earlier draw.
            if (!missingCardNotice && top.endsWith(gameState.sevenRank) && gameState.getPendingDraw() > 0 && gameState.getPhase() != MenuConstants.GameState.Closed) {
                if (gameState.turnCounter > 0) {
                    gameState.setPendingDraw(gameState.turnCounter * 2);
                }
                int idx = gameState.indexOfPlayer("human");
                Hand human = gameState.getPlayer(idx);
                boolean ok = true;
                // If more than one card is owed and the human holds a seven, no automatic draw
                // happens, leaving the option to answer with a seven.
                if (idx == 0 && gameState.getPendingDraw() > 1) {
                    for (int i = 0; i < human.hand.size(); i++) {
                        if (human.hand.get(i).getName().endsWith(gameState.sevenRank)) {
                            ok = false;
                            break;
                        }
                    }
                }
                if (ok) {
                    dealCards(idx);
                    // The draw controls are hidden at once so the human cannot draw again this
                    // tick.
                    GameAssets.drawButton.setVisible(false);
                    GameAssets.deckDrawButton.setVisible(false);
                    GameAssets.toggleSprite.setVisible(false);
                    if (gameState.getPendingDraw() > 1) {
                        if (gameState.discardPile.get(gameState.discardPile.size() - 1).endsWith(gameState.sevenRank)) {
                            gameState.setPhase(MenuConstants.GameState.Closed);
                            gameState.lastCard = gameState.discardPile.get(gameState.discardPile.size() - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints one frame: background and table unless the end screen is up, then the home button,
     * then the open overlays in a fixed order, so the request dialog lies over the exit dialog and
     * the fade lies over everything.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!endVisible) {
            if (fadeAlpha > 99) {
                // The end screen can post intermediate frames itself and re-lock the holder, so
                // this background fill is skipped while the end screen is up and that method
                // paints its own backgrounds.
                canvas.drawColor(Color.rgb(32, 44, 6));
            }

            // Decorative side bitmaps at fixed dp offsets, partly off-screen, plus one near the
            // table centre.
            canvas.drawBitmap(GameAssets.sideBitmaps[2], -68 * GameView.density, -40 * GameView.density, null);
            canvas.drawBitmap(GameAssets.sideBitmaps[2], -100 * GameView.density, GameView.screenHeight - 126 * GameView.density, null);

            canvas.drawBitmap(GameAssets.sideBitmaps[3], GameView.screenWidth - 104 * GameView.density, -32 * GameView.density, null);
            canvas.drawBitmap(GameAssets.sideBitmaps[3], GameView.screenWidth - 138 * GameView.density, GameView.screenHeight - 71 * GameView.density, null);

            canvas.drawBitmap(GameAssets.sideBitmaps[2], GameView.screenWidth / 2 - 96 * GameView.density, GameView.screenHeight / 2 - 82 * GameView.density, null);

            drawTable(canvas);
            drawSpeech(canvas);
        }

        // The home button is drawn on every frame, even over the end screen; tick controls its
        // visibility.
        GameAssets.homeButton.draw(canvas);
        if (startVisible) {
            drawStartScreen(canvas);
        }
        if (endVisible) {
            drawEndScreen(canvas);
        }
        if (exitOpen) {
            drawExitDialog(canvas);
        }
        if (requestOpen) {
            drawRequestDialog(canvas);
        }
        if (fadeAlpha < 99) {
            // The fade overlay is drawn last so it covers dialogs too.
            canvas.drawARGB((99 - fadeAlpha) * 255 / 99, 28, 44, 6);
        }
    }

    /**
     * Reads the touch flags on the GameView: touchMove scrolls the hand, touchDown records the one
     * control hit in pressedControl, and touchUp acts only when the release lands on that same
     * control. Each phase clears its own flag, so a touch is handled once.
     */
    @Override
    public void handleTouch() {
        if (!startVisible && !endVisible && !exitOpen && !awaitingRequest) {
            // A horizontal drag in the hand band scrolls one card per threshold distance.
            // Resetting lastTouchX lets a continued drag scroll again. Dragging right reveals
            // earlier cards.
            if (surface.touchMove && speechPlayer == -1) {
                // Distance since the last scroll point; lastTouchX moves only when a scroll
                // happens.
                int dx = surface.moveX - surface.lastTouchX;
                if (Math.abs(dx) > swipeThreshold) {
                    if (surface.moveY >= swipeStartY) {
                        if (dx > 0) {
                            surface.lastTouchX = surface.moveX;
                            scrollHand(-1);
                        } else {
                            surface.lastTouchX = surface.moveX;
                            scrollHand(1);
                        }
                    }
                }
                // The move flag is consumed even when nothing scrolled, so each move event is
                // judged once.
                surface.touchMove = false;
            }
        }

        // A non-zero gestureState while the say toggle is shown counts as a press, even with no
        // touch.
        if (surface.touchDown || (GameAssets.toggleSprite.isVisible() && GameAssets.toggleSprite.isActive() && surface.gestureState != 0)) {
            // The control hit on press is kept here, and the release block requires the release to
            // land on it too.
            surface.pressedControl = null;

            // Any touch while the confirm state is open cancels it and ends handling.
            if (confirmOpen) {
                cancelRequest();
                surface.touchDown = false;
                return;
            }
            // Buttons are tested in order, and a later hit overwrites an earlier one.
            if (GameAssets.menuButton1.handleTouch(surface.touchX, surface.touchY, true)) {
                surface.pressedControl = GameAssets.menuButton1;
            }
            if (GameAssets.menuButton5.handleTouch(surface.touchX, surface.touchY, true)) {
                surface.pressedControl = GameAssets.menuButton5;
            }
            if (GameAssets.menuButton2.handleTouch(surface.touchX, surface.touchY, true)) {
                surface.pressedControl = GameAssets.menuButton2;
            }
            if (GameAssets.menuButton3.handleTouch(surface.touchX, surface.touchY, true)) {
                surface.pressedControl = GameAssets.menuButton3;
            }
            if (GameAssets.menuButton4.handleTouch(surface.touchX, surface.touchY, true)) {
                surface.pressedControl = GameAssets.menuButton4;
            }
            // Table controls are tested only with no panel open; the menu buttons above are tested
            // in every state.
            if (!startVisible && !endVisible && !exitOpen) {
                if (surface.pressedControl == null) {
                    // gestureState 1 also presses the toggle, with no hit test.
                    if (GameAssets.toggleSprite.handleTouch(surface.touchX, surface.touchY, true) || (GameAssets.toggleSprite.isActive() && GameAssets.toggleSprite.isVisible() && surface.gestureState == 1)) {
                        surface.pressedControl = GameAssets.toggleSprite;
                    }
                }
                // The draw buttons register only on the human's turn and before a draw has been
                // made this turn.
                if (surface.pressedControl == null && GameAssets.drawButton.handleTouch(surface.touchX, surface.touchY, true)) {
                    if (gameState.getCurrentPlayer() == gameState.indexOfPlayer("human")) {
                        if (!drawPressed) {
                            surface.pressedControl = GameAssets.drawButton;
                        }
                    }
                }
                if (surface.pressedControl == null && GameAssets.deckDrawButton.handleTouch(surface.touchX, surface.touchY, true)) {
                    if (gameState.getCurrentPlayer() == gameState.indexOfPlayer("human")) {
                        if (!drawPressed) {
                            surface.pressedControl = GameAssets.deckDrawButton;
                        }
                    }
                }
                // Cards can be pressed only when nothing moves and getPreviousPlayer reports −1.
                if (surface.pressedControl == null && gameState.getCurrentPlayer() == gameState.indexOfPlayer("human") && !animating && gameState.getPreviousPlayer() == -1) {
                    int count = gameState.getPlayerByName("human").hand.size();
                    for (int i = 0; i < count; i++) {
                        int last = findPlayableCardIndex();
                        // Only playable cards can be pressed, and the first hit wins.
                        if (gameState.canPlay(gameState.getPlayerByName("human").hand.get(i).getName())) {
                            // edge gives the whole-width hit box to the last card or the last
                            // visible active one; every other card is covered by its right
                            // neighbour, which starts half a card plus 8 dp further on, exactly
                            // the part hitTest then accepts.
                            boolean edge = i == count - 1 || i == last;
                            if (gameState.getPlayerByName("human").hand.get(i).hitTest(surface.touchX, surface.touchY, true, edge)) {
                                surface.pressedControl = gameState.getPlayerByName("human").hand.get(i);
                                break;
                            }
                        }
                    }
                }
                // The home button is tested after the cards, so a hit on it replaces a card press.
                if (GameAssets.homeButton.handleTouch(surface.touchX, surface.touchY, true)) {
                    surface.pressedControl = GameAssets.homeButton;
                }
                // The request choices are tested last and replace anything hit above.
                if (requestOpen) {
                    for (int i = 0; i < GameAssets.colorChoices.length; i++) {
                        if (GameAssets.colorChoices[i].handleTouch(surface.touchX, surface.touchY, true)) {
                            surface.pressedControl = GameAssets.colorChoices[i];
                        }
                    }
                    for (int i = 0; i < GameAssets.miniCards.length; i++) {
                        if (GameAssets.miniCards[i].handleTouch(surface.touchX, surface.touchY, true)) {
                            surface.pressedControl = GameAssets.miniCards[i];
                        }
                    }
                }
            }

            // touchDown is consumed; the chosen control waits for the release.
            surface.touchDown = false;
        }

        if (surface.touchUp || (GameAssets.toggleSprite.isVisible() && GameAssets.toggleSprite.isActive() && surface.gestureState != 0)) {
            // A release with no pressed control does nothing.
            if (surface.pressedControl == null) {
                surface.touchUp = false;
                return;
            }
            if (!startVisible && !endVisible && !exitOpen) {
                if (gameState.getCurrentPlayer() == gameState.indexOfPlayer("human") && !animating && gameState.getPreviousPlayer() == -1) {
                    int count = gameState.getPlayerByName("human").hand.size();
                    for (int i = 0; i < count; i++) {
                        if (gameState.getPlayerByName("human").hand.get(i).equals(surface.pressedControl)) {
                            // A tap allows up to 41 dp of upward movement, 5 dp downward and 15 dp
                            // sideways. Worked example: at density 2 that is 82, 10 and 30 px.
                            if (surface.touchY - surface.touchUpY <= flingLimit && surface.touchUpY - surface.touchY <= flingSlop && Math.abs(surface.touchX - surface.touchUpX) <= clickSlop) {
                                // With nothing selected the tapped card alone flies to the current
                                // player's point; otherwise every selected card flies, and the
                                // tapped card only starts them.
                                if (gameState.getPlayerByName("human").selectedNames.size() == 0) {
                                    Card sprite = gameState.getPlayerByName("human").hand.get(i);
                                    Point home = getPlayerPosition();
                                    sprite.moveTo(sprite.x, sprite.y, home.x, home.y, 1);
                                    gameState.onIgnored(-1);
                                    countDrawCards(sprite.getName());
                                } else {
                                    Point home = getPlayerPosition();
                                    List<String> drop = gameState.getPlayerByName("human").selectedNames;
                                    // The last selected card is launched first and the first
                                    // selected card last.
                                    for (int idx = drop.size() - 1; idx >= 0; idx--) {
                                        String name = drop.get(idx);
                                        Card target = GameAssets.allSprites.get(Deck.indexOfCard(name));
                                        // The last selected card starts 120 dp below the hand; the
                                        // others leave from where they lie.
                                        if (idx == drop.size() - 1) {
                                            target.x = handPosition.x;
                                            target.y = handPosition.y + (int) (120 * GameView.density);
                                        }
                                        target.setVisible(true);
                                        target.moveAlongPath(target.x, target.y, home.x, home.y, 1, (int) (13 * GameView.density));
                                        countDrawCards(target.getName());
                                    }
                                }
                            } else if (surface.touchUpY - surface.touchY >= dragThreshold && "on".equals(GameView.multiCard)) {
                                Card sprite = gameState.getPlayerByName("human").hand.get(i);
                                gameState.getPlayerByName("human").toggleSelection(sprite.getName());
                            }
                        }
                    }
                }

                if (GameAssets.toggleSprite.equals(surface.pressedControl) && (GameAssets.toggleSprite.handleTouch(surface.touchUpX, surface.touchUpY, false) || (GameAssets.toggleSprite.isActive() && GameAssets.toggleSprite.isVisible() && surface.gestureState == 1))) {
                    humanSpeaking = true;
                    // The announcement raises the human's cardCount, which processHumanTurn caps
                    // at 2 when a card lands.
                    gameState.getPlayerByName("human").cardCount++;
                    surface.gestureState = 0;
                }
                // Either draw button draws for the human; the release must land on the same button
                // that was pressed.
                if ((GameAssets.drawButton.equals(surface.pressedControl) && GameAssets.drawButton.handleTouch(surface.touchUpX, surface.touchUpY, false)) || (GameAssets.deckDrawButton.equals(surface.pressedControl) && GameAssets.deckDrawButton.handleTouch(surface.touchUpX, surface.touchUpY, false))) {
                    drawPressed = true;
                    // A pending draw of -1 becomes a single card when the player draws
                    // voluntarily.
                    if (gameState.getPendingDraw() == -1) {
                        gameState.setPendingDraw(1);
                    }
                    dealCards(gameState.indexOfPlayer("human"));
                    if (gameState.getPendingDraw() > 1) {
                        if (gameState.discardPile.get(gameState.discardPile.size() - 1).endsWith(gameState.sevenRank)) {
                            gameState.setPhase(MenuConstants.GameState.Closed);
                            gameState.lastCard = gameState.discardPile.get(gameState.discardPile.size() - 1);
                        }
                    }
                }
                // Releasing on the home button opens the exit dialog, which freezes tick.
                if (GameAssets.homeButton.equals(surface.pressedControl) && GameAssets.homeButton.handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                    exitOpen = true;
                    SoundManager.play(4, 1.0f);
                }
            }

            // menuButton1 starts a new game in the startEasy scoring mode and menuButton5 in the
            // other; tick consumes restartRequested.
            if (GameAssets.menuButton1.equals(surface.pressedControl) && GameAssets.menuButton1.handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                restartRequested = true;
                startEasy = true;
                setButtonGroup(1);
                SoundManager.play(4, 1.0f);
            }
            if (GameAssets.menuButton5.equals(surface.pressedControl) && GameAssets.menuButton5.handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                restartRequested = true;
                startEasy = false;
                setButtonGroup(1);
                SoundManager.play(4, 1.0f);
            }
            if (GameAssets.menuButton2.equals(surface.pressedControl) && GameAssets.menuButton2.handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                // Sets pendingState 3 on the view, which the loop applies after the frame; tick
                // then keeps the home button hidden.
                surface.pendingState = 3;
                setButtonGroup(2);
                SoundManager.play(4, 1.0f);
                GameAssets.homeButton.setVisible(false);
            }
            // Yes on the exit dialog also sets pendingState 3 and closes the dialog.
            if (GameAssets.menuButton3.equals(surface.pressedControl) && GameAssets.menuButton3.handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                surface.pendingState = 3;
                setButtonGroup(3);
                exitOpen = false;
                SoundManager.play(4, 1.0f);
                GameAssets.homeButton.setVisible(false);
            }
            // No closes the dialog and resets both of its buttons.
            if (GameAssets.menuButton4.equals(surface.pressedControl) && GameAssets.menuButton4.handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                exitOpen = false;
                setButtonGroup(3);
                SoundManager.play(4, 1.0f);
            }
            if (requestOpen) {
                for (int i = 0; i < GameAssets.colorChoices.length; i++) {
                    if (GameAssets.colorChoices[i].equals(surface.pressedControl) && GameAssets.colorChoices[i].handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                        // Picking a colour clears any value request, and picking a value clears
                        // any colour request, so only one request is ever active.
                        gameState.setRequestedPrefix(Deck.SUITS[i]);
                        gameState.setRequestedSuffix("");
                        hideRequestButtons();
                        updateHintText();
                    }
                }
                for (int i = 0; i < GameAssets.miniCards.length; i++) {
                    if (GameAssets.miniCards[i].equals(surface.pressedControl) && GameAssets.miniCards[i].handleTouch(surface.touchUpX, surface.touchUpY, false)) {
                        gameState.setRequestedSuffix(Deck.RANKS[i]);
                        gameState.setRequestedPrefix("");
                        hideRequestButtons();
                        updateHintText();
                    }
                }
            }
            // updateFrame is called on the released control before the press is forgotten.
            if (surface.pressedControl != null) {
                ((AnimatedSprite) surface.pressedControl).updateFrame();
                surface.pressedControl = null;
            }
            surface.touchUp = false;
        }
    }

    // Shared helpers
    //=====================
    public void hideRequestButtons() {
        // Closes the request dialog, unpauses the game and hides every choice sprite; called after
        // a colour or value is picked.
        awaitingRequest = false;
        gameState.setPaused(false);
        requestOpen = false;
        for (int i = 0; i < GameAssets.colorChoices.length; i++) {
            GameAssets.colorChoices[i].setVisible(false);
        }
        for (int i = 0; i < GameAssets.miniCards.length; i++) {
            GameAssets.miniCards[i].setVisible(false);
        }
    }

    public void cancelRequest() {
        // Leaves requestOpen untouched; only the confirm state and the pause are cleared.
        awaitingRequest = false;
        gameState.setPaused(false);
        confirmOpen = false;
    }

    public Point getPlayerPosition() {
        // Returns a new Point, so callers may change it without moving the indicator.
        return new Point(indicatorPositions[gameState.getCurrentPlayer()].x, indicatorPositions[gameState.getCurrentPlayer()].y);
    }

    public void setButtonGroup(int group) {
        // Resets one pair of menu buttons: 1 is new game in both scoring modes, 2 is new game and
        // menu, 3 is the exit dialog's yes and no. Other numbers do nothing.
        switch (group) {
            case 1:
                GameAssets.menuButton1.reset();
                GameAssets.menuButton5.reset();
                break;
            case 2:
                GameAssets.menuButton1.reset();
                GameAssets.menuButton2.reset();
                break;
            case 3:
                GameAssets.menuButton3.reset();
                GameAssets.menuButton4.reset();
                break;
        }
    }

    public void updateHintText() {
        // Cleared first, so the hint disappears once neither request is set.
        hintText = "";
        // A colour request takes priority over a value request in the hint.
        if (!"".equals(gameState.getRequestedPrefix())) {
            hintText = Translations.getTranslation("card" + gameState.getRequestedPrefix(), GameView.language);
        } else if (!"".equals(gameState.getRequestedSuffix())) {
            hintText = Translations.getTranslation("card" + gameState.getRequestedSuffix(), GameView.language);
        }
    }

    public void scrollHand(int direction) {
        // Uses the same clamping as processHumanTurn, so scrolling past either end holds at the
        // limit.
        handScroll += direction;
        if (handScroll + visibleCards > gameState.getPlayerByName("human").hand.size()) {
            handScroll = gameState.getPlayerByName("human").hand.size() - visibleCards;
        }
        if (handScroll < 0) {
            handScroll = 0;
        }
    }

    @Override
    public void exit() {}
}
