/*
 * Plays games through GameHost as a user would, from the main menu's first card slot to the end
 * panel, and checks what the game screen and the stored counters show. Each test starts on the
 * game screen's start panel. Helpers press start, wait for the human's turn by watching the draw
 * button, and set up the hand and top card before the move under test. Every wait runs frames up
 * to a cap and then asserts, so a stuck game fails instead of hanging.
 */
package eu.ixderio.game.makao;

import static eu.ixderio.game.makao.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The jobs of a game: from the main menu's new game slot to the end panel. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private GameHost host;
    private GameScreen screen;
    private MakaoGame game;

    @Before
    public void startGame() {
        // Set before the host is built, so the fixed seed is in place for every later random draw
        // in the run.
        GameUtils.random = new Random(7);
        host = new GameHost();
        GameUtils.putString("lang", "en");
        GameView.language = "en";
        host.open(3);
        // The first slot opens screen 4, the game.
        host.tap(GameAssets.cardSlot1);
        assertEquals(4, GameView.gameState);
        screen = (GameScreen) host.screenOf(4);
        game = field(screen, "gameState");
        // Eight frames let the screen come in until the start panel shows.
        host.frames(8);
        assertTrue(screen.startVisible);
    }

    private void pressStart() {
        host.tap(GameAssets.menuButton1);
        host.frame();
        assertFalse(screen.startVisible);
    }

    /** Runs frames until the human may move: the draw button shows. */
    private void untilHumanTurn() {
        // The cap keeps a game that never reaches the human's turn from looping forever.
        for (int i = 0; i < 3000 && !GameAssets.drawButton.isVisible(); i++) {
            host.frame();
        }
        assertTrue(GameAssets.drawButton.isVisible());
    }

    /** The human's turn with just these cards, over the given top card. */
    private void rigHumanTurn(String top, String... cards) {
        pressStart();
        untilHumanTurn();
        GameHost.hand(game, 0, top, cards);
        host.frame();
    }

    /** On the human's turn, the hand empties: the human wins. */
    private void humanEmptiesTheHand() {
        pressStart();
        untilHumanTurn();
        Hand human = game.getPlayer(0);
        // The cards are taken out directly rather than played; the win is expected to be noticed
        // in the frames that follow.
        while (human.hand.size() > 0) {
            human.removeCard(human.hand.get(0).getName());
        }
        framesUntil(() -> screen.endVisible);
    }

    /** After SAY the draw button hides, and the human plays a card. */
    private boolean saidItOnItsTurn() {
        // Saying it hides the draw button, so this catches a turn the human has not finished: seat
        // 0 to move, cards left, speaking, and no card moving.
        return game.getCurrentPlayer() == 0 && game.getPlayer(0).hand.size() > 0
                && (boolean) field(screen, "humanSpeaking") && !(boolean) field(screen, "animating");
    }

    private Card card(String name) {
        // allSprites holds the card sprites in Deck order, so Deck.indexOfCard maps a name to its
        // sprite.
        return GameAssets.allSprites.get(Deck.indexOfCard(name));
    }

    private void framesUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            host.frame();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aWholeGameIsPlayedToTheEndPanelAndStored() {
        pressStart();
        untilHumanTurn();
        Hand human = game.getPlayer(0);
        int before = human.hand.size();
        host.tap(GameAssets.drawButton);
        // Draws once first and waits for the hand to grow by one.
        framesUntil(() -> human.hand.size() == before + 1);

        int plays = 0;
        for (int i = 0; i < 20000 && !screen.endVisible; i++) {
            // With the request dialog open, a value request shows mini cards and the last visible
            // one is tapped; if none show, it is a suit request and the first colour is tapped.
            if (screen.requestOpen) {
                AnimatedSprite choice = GameAssets.colorChoices[0];
                for (AnimatedSprite mini : GameAssets.miniCards) {
                    choice = mini.isVisible() ? mini : choice;
                }
                host.tap(choice);
            } else if (GameAssets.toggleSprite.isVisible()) {
                host.tap(GameAssets.toggleSprite);
            } else if (GameAssets.drawButton.isVisible() || saidItOnItsTurn()) {
                Card playable = null;
                for (Card card : human.hand) {
                    // The first visible card that game.canPlay accepts is played, otherwise a card
                    // is drawn; either way the hand size changes, which is what the wait checks.
                    if (playable == null && card.isVisible() && game.canPlay(card.getName())) {
                        playable = card;
                    }
                }
                int size = human.hand.size();
                host.tap(playable != null ? playable : GameAssets.drawButton);
                framesUntil(() -> human.hand.size() != size);
                plays += playable != null ? 1 : 0;
            } else {
                host.frame();
            }
        }
        assertTrue(screen.endVisible);
        assertTrue(plays > 0);
        int wins = 0;
        for (int seat = 0; seat < game.playerCount; seat++) {
            // Each seat took part in one easy game, and exactly one seat won it.
            assertEquals(1, GameUtils.getInt("EasySG" + seat));
            wins += GameUtils.getInt("EasySW" + seat);
        }
        assertEquals(1, wins);

        host.frames(3);
        // After the end panel comes in, its second button leads to the main menu.
        host.tap(GameAssets.menuButton2);
        assertEquals(3, GameView.gameState);
    }

    @Test
    public void anEmptyHandEndsTheGameAndNewGameDealsAgain() {
        humanEmptiesTheHand();
        assertEquals(1, GameUtils.getInt("EasySW0"));
        host.frames(3);
        // On the end panel, menuButton1 starts a new game: the start panel is back and seat 1
        // holds a fresh deal of five.
        host.tap(GameAssets.menuButton1);
        host.frame();
        assertTrue(screen.startVisible);
        assertFalse(screen.endVisible);
        assertEquals(5, game.getPlayer(1).hand.size());
    }

    @Test
    public void aFirstAdvancedWinGivesTheFirstAwardCard() {
        GameView.level = "advanced";
        // Back on the start panel leaves at once, so the new level is picked up when the first
        // slot builds the game again.
        host.back();
        host.tap(GameAssets.cardSlot1);
        host.frames(8);
        humanEmptiesTheHand();
        assertEquals(1, GameUtils.getInt("HardSW0"));
        // An advanced win also raises the award counter stored under AS308 to 1.
        assertEquals(1, GameUtils.getInt("AS308"));
    }

    @Test
    public void aThreeAsksForASuit() {
        rigHumanTurn("p8", "p3", "m9", "zx");
        host.tap(card("p3"));
        framesUntil(() -> screen.requestOpen);
        host.frame();
        // Choice 2 of the suit dialog is the prefix "z".
        host.tap(GameAssets.colorChoices[2]);
        assertFalse(screen.requestOpen);
        assertEquals("z", game.getRequestedPrefix());
    }

    @Test
    public void aTwoAsksForAValue() {
        rigHumanTurn("p8", "p2", "m9", "zx");
        host.tap(card("p2"));
        framesUntil(() -> screen.requestOpen);
        host.frame();
        // The mini cards follow Deck.RANKS, so a rank's index there picks its card.
        int eight = Arrays.asList(Deck.RANKS).indexOf("8");
        host.tap(GameAssets.miniCards[eight]);
        assertFalse(screen.requestOpen);
        assertEquals("8", game.getRequestedSuffix());
    }

    @Test
    public void aSevenMakesTheNextPlayerDrawTwo() {
        rigHumanTurn("p8", "p7", "m9", "zx");
        Hand next = game.getPlayer(1);
        int before = next.hand.size();
        host.tap(card("p7"));
        // The draw of two shows as seat 1's hand growing by two.
        framesUntil(() -> next.hand.size() == before + 2);
    }

    @Test
    public void aComputerPlayingTwoOfFourCardsHasNothingToSay() {
        GameView.multiCard = "on";
        // The human only draws here, which passes the turn to seat 1 holding four cards.
        rigHumanTurn("p9", "mx", "za");
        Hand computer = game.getPlayer(1);
        GameHost.hand(game, 1, "p9", "p8", "m8", "zx", "tx");
        // Starting at 0 makes any announcement during the computer's move show up as a raise.
        computer.cardCount = 0;
        host.tap(GameAssets.drawButton);
        // The wait ends when the computer moves m8 during its play; playing two of four cards
        // leaves two, so there is nothing to announce.
        framesUntil(() -> card("m8").isMoving());
        assertEquals(0, computer.cardCount);
    }

    @Test
    public void sayingItWithTheButtonKeepsTheLastCard() {
        rigHumanTurn("px", "p8", "p9");
        framesUntil(() -> GameAssets.toggleSprite.isVisible());
        // Saying it with two cards still in hand raises cardCount to 1, and the announcement shows
        // once the last but one card is played.
        host.tap(GameAssets.toggleSprite);
        assertEquals(1, game.getPlayer(0).cardCount);
        host.tap(card("p8"));
        framesUntil(() -> game.discardPile.contains("p8"));
        host.frames(10);
        // One card left in hand means no penalty draw was made.
        assertEquals(1, game.getPlayer(0).hand.size());
        assertTrue(((String) field(screen, "speechText")).contains("Makao"));
    }

    @Test
    public void shakingThePhoneSaysIt() {
        rigHumanTurn("px", "p8", "p9");
        framesUntil(() -> GameAssets.toggleSprite.isVisible());
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        host.activity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, 0}).build());
        // A jump from rest to a reading of length sqrt(5² + 12²) = 13 counts as the shake; one
        // frame passes before the check.
        host.activity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {5, 0, 12}).build());
        host.frame();
        assertTrue((boolean) field(screen, "humanSpeaking"));
        assertEquals(1, game.getPlayer(0).cardCount);
    }

    @Test
    public void whoForgetsToSayItDrawsTwo() {
        rigHumanTurn("px", "p8", "p9");
        host.tap(card("p8"));
        // Without saying it, the one card left plus a penalty of two makes three.
        framesUntil(() -> game.discardPile.contains("p8") && game.getPlayer(0).hand.size() == 3);
        assertTrue(((String) field(screen, "speechText")).contains("Forgot"));
    }

    @Test
    public void exitDialogAsksAndTheStartPanelLeavesAtOnce() {
        // On the start panel, back leads to the main menu without asking.
        host.back();
        assertEquals(3, GameView.gameState);

        host.tap(GameAssets.cardSlot1);
        host.frames(8);
        pressStart();
        host.back();
        assertTrue(screen.exitOpen);
        // menuButton4 closes the dialog and keeps the game; the home corner opens the dialog too,
        // and menuButton3 leaves for the main menu.
        host.tap(GameAssets.menuButton4);
        assertFalse(screen.exitOpen);
        host.frame();
        host.tap(GameAssets.homeButton);
        assertTrue(screen.exitOpen);
        host.tap(GameAssets.menuButton3);
        assertEquals(3, GameView.gameState);
    }
}
