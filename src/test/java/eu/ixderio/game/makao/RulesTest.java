/*
 * Exercises the Makao rules through small staged positions rather than whole games. Each test
 * starts from the 3-seat easy game that deal builds, and newGame writes the static GameView
 * settings before it constructs and deals a MakaoGame, so a test that needs other settings builds
 * a new game. hand stacks a seat's cards and the top card through GameHost. turnOf steps the game
 * to that seat and clears the suggested move and penalty, so what updateTurnState leaves there
 * comes from the staged hand alone. GameView's settings and GameUtils.random are static, so they
 * stay set for later tests.
 */
package eu.ixderio.game.makao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.CardComparator;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.Translations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the game's jobs: MakaoGame, Deck, CardComparator, AnimatedSprite, GameUtils,
 * Translations.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private GameHost host;
    private MakaoGame game;

    @Before
    public void deal() {
        host = new GameHost();
        game = newGame(3, "easy", "off");
    }

    /**
     * The settings are static on GameView, so they must be written before the constructor runs;
     * deal overwrites them for every test.
     */
    private MakaoGame newGame(int players, String level, String reqAnyCard) {
        GameView.playerCount = players;
        GameView.level = level;
        GameView.reqAnyCard = reqAnyCard;
        MakaoGame game = new MakaoGame(host.view);
        game.dealCards();
        return game;
    }

    private void hand(int seat, String top, String... cards) {
        GameHost.hand(game, seat, top, cards);
    }

    /**
     * Loops forever if seat is not a seat of the current game, since advanceTurn never reaches it.
     */
    private void turnOf(int seat) {
        while (game.getCurrentPlayer() != seat) {
            game.advanceTurn();
        }
        game.setSuggestedMove(-1);
        game.penalty = 0;
    }

    @Test
    public void canPlayFollowsSuitRankAndTheSpecialCards() {
        // Top p8: p9 follows suit and m8 matches rank; m9 does neither.
        hand(0, "p8");
        assertTrue(game.canPlay("p9"));
        assertTrue(game.canPlay("m8"));
        assertFalse(game.canPlay("m9"));

        hand(0, "p3");
        // A requested prefix lets z9 go on a three, and the rank still counts. But p9 is refused
        // although it shares the top's suit, so the request replaces suit matching.
        game.setRequestedPrefix("z");
        assertTrue(game.canPlay("z9"));
        assertTrue(game.canPlay("m3"));
        assertFalse(game.canPlay("p9"));

        hand(0, "p2");
        // The same holds with a requested suffix on a two: mx fits the request, m2 the rank, and
        // p9 neither.
        game.setRequestedSuffix("x");
        assertTrue(game.canPlay("mx"));
        assertTrue(game.canPlay("m2"));
        assertFalse(game.canPlay("p9"));

        // a seven or an ace from the seat before the human: only the same rank, until handled
        hand(0, "p7");
        game.lastPlayerIndex = 2;
        assertTrue(game.canPlay("m7"));
        assertFalse(game.canPlay("p9"));
        // Setting lastCard to the seven marks it as handled, and p9 is accepted by suit again.
        game.lastCard = "p7";
        assertTrue(game.canPlay("p9"));
        hand(0, "pa");
        // With three players, seat 1 is not the seat before seat 0, so this ace restricts nothing
        // and plain suit matching is expected.
        game.lastPlayerIndex = 1;
        assertTrue(game.canPlay("p9"));
        assertFalse(game.canPlay("m9"));

        hand(0, "p8");
        // Once m8 is selected, further cards must share its rank: z8 passes, and p9 fails although
        // it matches the top's suit.
        game.getPlayer(0).selectedNames.add("m8");
        assertTrue(game.canPlay("z8"));
        assertFalse(game.canPlay("p9"));
    }

    @Test
    public void requestCardsGoOnAnythingWhenSet() {
        // With request cards allowed on anything, a three and a two go on p8, while an ordinary m9
        // still does not.
        game = newGame(3, "easy", "on");
        hand(0, "p8");
        assertTrue(game.canPlay("m3"));
        assertTrue(game.canPlay("t2"));
        assertFalse(game.canPlay("m9"));
    }

    @Test
    public void easyComputerPlaysAMatchElseDrawsAndPassesOnAnAce() {
        // Seat 1 holds m9 and p9 on p8. Only p9 matches, and the suggestion is its hand index, 1.
        hand(1, "p8", "m9", "p9");
        turnOf(1);
        game.updateTurnState();
        assertEquals(1, game.getSuggestedMove());
        assertTrue(game.penalty > 0);

        // With no match, the suggestion is -2 and one card is set to be drawn.
        hand(1, "p8", "m9");
        turnOf(1);
        game.updateTurnState();
        assertEquals(-2, game.getSuggestedMove());
        assertEquals(1, game.getPendingDraw());

        hand(1, "pa", "m9");
        turnOf(1);
        // Cleared first so that the ace on top, not a leftover draw, decides the move, which is
        // -3.
        game.setPendingDraw(-1);
        game.updateTurnState();
        assertEquals(-3, game.getSuggestedMove());
    }

    @Test
    public void advancedComputerAttacksWithARequestCardAndAsksForItsOwnRank() {
        game = newGame(3, "advanced", "on");
        // The advanced level plays m2 (index 1) and asks for 9, the rank of the p9 it keeps.
        hand(2, "p8", "p9", "m2");
        turnOf(2);
        game.updateTurnState();
        assertEquals(1, game.getSuggestedMove());
        assertEquals("9", game.getRequestedSuffix());
    }

    @Test
    public void drawingPastTheDeckReshufflesTheDiscardPile() {
        // Moves cards under the discard pile until two remain in the deck; the pile's last element
        // stays the top card.
        while (game.deck.remaining() > 2) {
            game.discardPile.add(0, game.deck.draw());
        }
        String top = game.discardPile.get(game.discardPile.size() - 1);
        int pile = game.discardPile.size();
        // Drawing four takes the two cards left, then refills the deck from the pile minus its
        // top. With a pile of 10, the deck ends at 2 + 9 - 4 = 7.
        List<String> drawn = game.drawCards(game.getPlayer(0), 4);
        assertEquals(4, drawn.size());
        assertEquals(Arrays.asList(top), game.discardPile);
        assertEquals(2 + pile - 1 - 4, game.deck.remaining());
        // Five dealt cards plus the four drawn.
        assertEquals(9, game.getPlayer(0).hand.size());
    }

    @Test
    public void advanceTurnMovesOneSeatOrTheSkippedSeats() {
        game = newGame(4, "easy", "off");
        int start = game.getCurrentPlayer();
        game.advanceTurn();
        assertEquals((start + 1) % 4, game.getCurrentPlayer());
        // Three skips plus the normal step move four seats, which is back to the start with four
        // players. Both skipCount and the pending draw are reset.
        game.skipCount = 3;
        game.advanceTurn();
        assertEquals((start + 4) % 4, game.getCurrentPlayer());
        assertEquals(0, game.skipCount);
        assertEquals(-1, game.getPendingDraw());
    }

    @Test
    public void handScoresCostTwoForASpecialCardAndOneElse() {
        // Seat 0 holds p3, m8 and z9: 2 + 1 + 1 = 4. Seat 1 holds p7 and ma: 2 + 2 = 4. Both
        // scores are negative.
        hand(0, "px", "p3", "m8", "z9");
        hand(1, "px", "p7", "ma");
        game.computeHandScores();
        assertEquals(-4, game.getPlayer(0).score);
        assertEquals(-4, game.getPlayer(1).score);
    }

    @Test
    public void deckPeeksDrawsAndRemovesFromTheTop() {
        Deck deck = new Deck();
        // After reset the deck is in a fixed order starting p2, p3, p4. Asking to peek at 33 of
        // its 32 cards yields an empty list.
        deck.reset();
        assertEquals(Arrays.asList("p2", "p3"), deck.peek(2));
        assertTrue(deck.peek(33).isEmpty());
        assertEquals("p2", deck.draw());
        assertEquals(31, deck.remaining());
        // With p2 drawn, index 1 counts from the new top, p3, so removeAt(1) takes p4.
        assertEquals("p4", deck.removeAt(1));
        while (deck.remaining() > 0) {
            deck.draw();
        }
        // An empty deck gives null from draw and removeAt instead of throwing.
        assertNull(deck.draw());
        assertNull(deck.removeAt(0));
    }

    @Test
    public void shufflePutsEveryCardOnTopAlike() {
        // A fixed seed keeps the counts repeatable. The field is static, so later tests get this
        // generator too.
        GameUtils.random = new Random(7);
        Deck deck = new Deck();
        int[] onTop = new int[Deck.ALL_CARDS.length];
        // 32000 shuffles over 32 cards, so the bounds of 850 to 1150 allow 15% either way.
        for (int i = 0; i < 32000; i++) {
            deck.reset();
            deck.shuffle();
            onTop[Deck.indexOfCard(deck.peek(1).get(0))]++;
        }
        // 1000 each is fair; swapping each place with any place gives the second card about 1320
        for (int count : onTop) {
            assertTrue(count > 850 && count < 1150);
        }
    }

    @Test
    public void comparatorPutsAcesSevensTwosThreesFirst() {
        List<Card> cards = new ArrayList<>();
        for (String name : new String[] {"m8", "p3", "z2", "t7", "pa"}) {
            // Relies on allSprites being in Deck.ALL_CARDS order, so that indexOfCard finds the
            // matching sprite.
            cards.add(GameAssets.allSprites.get(Deck.indexOfCard(name)));
        }
        cards.sort(new CardComparator("2"));
        List<String> names = new ArrayList<>();
        for (Card card : cards) {
            names.add(card.getName());
        }
        // Aces first, then sevens, twos and threes, then the rest.
        assertEquals(Arrays.asList("pa", "t7", "z2", "p3", "m8"), names);
    }

    @Test
    public void spritePathReportsMovingThenTargetReached() {
        AnimatedSprite sprite = new AnimatedSprite(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        sprite.moveTo(0, 0, 40, 0, 1);
        // An invisible sprite reports 1 straight after moveTo and does not start moving.
        assertEquals(1, sprite.nextPathPoint());
        sprite.setVisible(true);
        sprite.moveTo(0, 0, 40, 0, 3);
        assertEquals(3, sprite.getMoveSpeed());
        // At speed 3, the 40-pixel move reports 2 (still moving) four times, then 4 when x reaches
        // 40, then 1 once no path is left.
        for (int i = 0; i < 4; i++) {
            assertEquals(2, sprite.nextPathPoint());
        }
        assertEquals(4, sprite.nextPathPoint());
        assertEquals(40, sprite.x);
        assertEquals(1, sprite.nextPathPoint());
    }

    @Test
    public void recolorKeepsOpaqueWhiteAndFadesTheRest() {
        Bitmap in = Bitmap.createBitmap(new int[] {Color.WHITE, Color.rgb(200, 100, 50)}, 2, 1, Bitmap.Config.ARGB_8888);
        // The opaque white pixel comes back white and nearly opaque, while the other pixel gets
        // the alpha of 50 that was passed in.
        Bitmap out = GameUtils.recolorPixels(in, 0xf0f0f0, 50);
        assertEquals(0xFFFFFF, out.getPixel(0, 0) & 0xFFFFFF);
        assertTrue(Color.alpha(out.getPixel(0, 0)) > 250);
        assertEquals(50, Color.alpha(out.getPixel(1, 0)));
    }

    @Test
    public void translationsAreEmptyForAMissingKeyOrLanguage() {
        // A missing key or an unknown language gives an empty string, not null or the key. The
        // formatted form puts the name into the message.
        assertEquals("", Translations.getTranslation("no_such_key", "en"));
        assertEquals("", Translations.getTranslation("menu", "xx"));
        assertEquals("Anna won!", Translations.getFormattedTranslation("end_message_computer", "Anna", "en"));
        assertEquals("Menü", Translations.getTranslation("menu", "hu"));
    }
}
