/*
 * Drives each menu screen of a started MakaoActivity through GameHost and checks three things: the
 * choices each screen stores through GameUtils, the GameView fields it sets, and where each corner
 * button or the back key leads. Most tests start on the main menu with the language already
 * stored; the first ones start with nothing stored, to see the language menu come first. Screen
 * numbers are GameView states: 1 language menu, 3 main menu, 4 game, 5 settings, 6 rules, 7
 * controls, 8 statistics, 11 awards, 12 advanced settings.
 */
package eu.ixderio.game.makao;

import static eu.ixderio.game.makao.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The menu screens' jobs, from the start of MakaoActivity on. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Menu choices are kept by key, with one sprite per option.
     */
    private static AnimatedSprite sprite(String key, int index) {
        return GameAssets.menuSprites.get(key)[index];
    }

    private static AnimatedSprite advanced(String key, int index) {
        return GameAssets.advancedMenuSprites.get(key)[index];
    }

    /** A host past the language menu, on the main menu. */
    private static GameHost mainMenu() {
        GameHost host = new GameHost();
        GameUtils.putString("lang", "en");
        GameView.language = "en";
        host.open(3);
        return host;
    }

    @Test
    public void firstStartPicksTheLanguageThenLaterStartsOpenTheMainMenu() {
        GameHost host = new GameHost();
        // With no language stored, the activity opens the language menu.
        assertEquals(1, GameView.gameState);
        host.frame();
        // Option 1 is English and option 0 is Magyar, as the stored "en" and "hu" show.
        host.tap(sprite("menu_languages", 1));
        assertEquals("en", GameUtils.getString("lang"));
        assertEquals(3, GameView.gameState);

        // A second start reads the stored language and goes straight to the main menu.
        new GameHost();
        assertEquals(3, GameView.gameState);
        assertEquals("en", GameView.language);
    }

    @Test
    @Config(qualifiers = "w800dp-h329dp-land-mdpi")
    public void firstStartOnAScreen329PixelsHighLoadsTheArt() {
        GameHost host = new GameHost();
        host.frame();
        assertEquals(1, GameView.gameState);
        assertEquals(Deck.ALL_CARDS.length, GameAssets.allSprites.size());
    }

    @Test
    public void firstStartCanPickMagyar() {
        GameHost host = new GameHost();
        host.frame();
        host.tap(sprite("menu_languages", 0));
        assertEquals("hu", GameUtils.getString("lang"));
        assertEquals(3, GameView.gameState);
    }

    @Test
    public void mainMenuSlotsFlagAndWebButton() {
        GameHost host = mainMenu();
        AnimatedSprite[] slots = {GameAssets.cardSlot1, GameAssets.cardSlot2, GameAssets.cardSlot3, GameAssets.cardSlot4};
        // Slots one to four lead to the game, settings, rules and statistics.
        int[] screens = {4, 5, 6, 8};
        for (int i = 0; i < slots.length; i++) {
            host.open(3);
            host.tap(slots[i]);
            assertEquals(screens[i], GameView.gameState);
        }
        host.open(3);
        // The language flags also show on the main menu and switch the language at once.
        host.tap(sprite("menu_languages", 0));
        assertEquals("hu", GameView.language);
        assertEquals("hu", GameUtils.getString("lang"));
        host.tap(sprite("menu_languages", 1));
        assertEquals("en", GameView.language);

        host.tap(GameAssets.webButton);
        // The web button starts an activity with a view intent.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
    }

    @Test
    public void settingsAreStoredAndShownAndTheCornersLeadOn() {
        GameHost host = mainMenu();
        host.open(5);
        // Option 2 of the players column stores "4", option 1 of level stores "advanced" under the
        // key "level2", and option 1 of sound stores "off".
        host.tap(sprite("menu_players", 2));
        host.tap(sprite("menu_level", 1));
        host.tap(sprite("menu_sound", 1));
        assertEquals("4", GameUtils.getString("player"));
        assertEquals("advanced", GameUtils.getString("level2"));
        assertEquals("off", GameUtils.getString("sound"));
        assertEquals(4, GameView.playerCount);
        // the chosen option is the one not marked
        assertFalse(sprite("menu_players", 2).isSelected());
        assertTrue(sprite("menu_players", 1).isSelected());
        assertFalse(sprite("menu_level", 1).isSelected());
        assertFalse(sprite("menu_sound", 1).isSelected());

        // nextButton leads on to the advanced settings, and homeButton back to the main menu.
        host.tap(GameAssets.nextButton);
        assertEquals(12, GameView.gameState);
        host.open(5);
        host.tap(GameAssets.homeButton);
        assertEquals(3, GameView.gameState);
    }

    @Test
    public void advancedSettingsAreStoredAndTheNextGameUsesThem() {
        GameHost host = mainMenu();
        host.open(12);
        // Option 1 of a pair stores "off" and option 0 stores "on".
        host.tap(advanced("advancedmenu_reqvaluecard", 1));
        host.tap(advanced("advancedmenu_allowreqspecial", 1));
        host.tap(advanced("advancedmenu_reqanycard", 0));
        host.tap(advanced("advancedmenu_specialfront", 0));
        assertEquals("off", GameUtils.getString("speciallower"));
        assertEquals("off", GameUtils.getString("specialallowreq"));
        assertEquals("on", GameUtils.getString("reqanycard"));
        assertEquals("on", GameUtils.getString("specialfront"));
        assertTrue(advanced("advancedmenu_reqvaluecard", 0).isSelected());
        assertFalse(advanced("advancedmenu_reqvaluecard", 1).isSelected());

        host.tap(GameAssets.backButton);
        assertEquals(5, GameView.gameState);
        host.open(12);
        host.tap(GameAssets.homeButton);
        assertEquals(3, GameView.gameState);

        // A game built after these settings carries what they lead to: twoRank "9", hand sorting
        // on, and no "9" among the values.
        host.open(4);
        MakaoGame game = field(host.screenOf(4), "gameState");
        assertEquals("9", game.twoRank);
        assertTrue(game.sortHand);
        assertFalse(game.getValues().contains("9"));
    }

    @Test
    public void rulesScrollOnADragAndTheCornersLeadOn() {
        GameHost host = mainMenu();
        host.open(6);
        Screen rules = host.screenOf(6);
        // Dragging up by 100 pixels, with a frame after each event, moves the text up, so
        // scrollOffset goes below zero.
        host.touch(MotionEvent.ACTION_DOWN, 400, 300);
        host.frame();
        host.touch(MotionEvent.ACTION_MOVE, 400, 200);
        host.frame();
        host.touch(MotionEvent.ACTION_UP, 400, 200);
        host.frame();
        assertTrue((int) field(rules, "scrollOffset") < 0);

        // Rules lead on to controls, and controls lead back to rules.
        host.tap(GameAssets.nextButton);
        assertEquals(7, GameView.gameState);
        host.open(6);
        host.tap(GameAssets.homeButton);
        assertEquals(3, GameView.gameState);
    }

    @Test
    public void controlsStoreTheSayButtonAndTheCornersLeadOn() {
        GameHost host = mainMenu();
        host.open(7);
        // Option 1 stores "off" and option 0 stores "on"; the value is also copied into
        // GameView.sayButton.
        host.tap(advanced("advancedmenu_hidesaybutton", 1));
        assertEquals("off", GameUtils.getString("saybutton"));
        host.tap(advanced("advancedmenu_hidesaybutton", 0));
        assertEquals("on", GameUtils.getString("saybutton"));
        assertEquals("on", GameView.sayButton);

        host.tap(GameAssets.backButton);
        assertEquals(6, GameView.gameState);
        host.open(7);
        host.tap(GameAssets.homeButton);
        assertEquals(3, GameView.gameState);
    }

    @Test
    public void statisticsShowTheStoredCountsAndLeadToTheAwards() {
        GameHost host = mainMenu();
        // Stored before the screen opens, because it reads the counters only when it is entered.
        GameUtils.putInt("HardSW0", 4);
        GameUtils.putInt("HardSG0", 9);
        GameUtils.putInt("EasySG2", 7);
        host.open(8);
        Screen statistics = host.screenOf(8);
        int[][] wins = field(statistics, "wins");
        int[][] games = field(statistics, "games");
        // [1][0] is the advanced level, seat 0, read from "HardSW0" and "HardSG0"; [0][2] is the
        // easy level, seat 2.
        assertEquals(4, wins[1][0]);
        assertEquals(9, games[1][0]);
        assertEquals(7, games[0][2]);

        host.tap(GameAssets.nextButton);
        assertEquals(11, GameView.gameState);
        // Back from the awards returns to statistics, whose enter shows the home button again.
        host.back();
        assertEquals(8, GameView.gameState);
        host.tap(GameAssets.homeButton);
        assertEquals(3, GameView.gameState);
    }

    @Test
    public void awardsShowWonCardsFaceUpAndPageThroughDetails() {
        GameHost host = mainMenu();
        // With AS308 at 3, the first card is expected to count as won and the fourth not.
        GameUtils.putInt("AS308", 3);
        host.open(11);
        Screen awards = host.screenOf(11);
        // the first card (won) is the red ace; the fourth is not won yet and shows a greyed back
        int cardHeight = (480 - (int) (130 * GameView.density)) / 2;
        int cardWidth = (int) (cardHeight * 0.6);
        int gap = (int) (10 * GameView.density);
        int startX = (800 - 8 * (cardWidth + gap) / 2) / 2;
        int cardY = (int) (60 * GameView.density) + (480 - (int) (40 * GameView.density) - 2 * (cardHeight + gap)) / 2;
        int first = host.screen().getPixel(startX + cardWidth / 2, cardY + cardHeight / 2);
        int fourth = host.screen().getPixel(startX + 3 * (cardWidth + gap) + cardWidth / 2, cardY + cardHeight / 2);
        // A strong red with little green passes as the card face; red and green within 30 of each
        // other pass as grey.
        assertTrue(Color.red(first) > 150 && Color.green(first) < 100);
        assertTrue(Math.abs(Color.red(fourth) - Color.green(fourth)) < 30);

        // Tapping the middle of the screen opens the details; next and back then step pageIndex up
        // and down from 0.
        host.tap(400, 240);
        assertTrue((boolean) field(awards, "showingDetails"));
        host.tap(GameAssets.nextButton);
        host.tap(GameAssets.nextButton);
        assertEquals(2, (int) field(awards, "pageIndex"));
        host.tap(GameAssets.backButton);
        assertEquals(1, (int) field(awards, "pageIndex"));
    }

    @Test
    public void backKeyWalksTheMenusBack() {
        GameHost host = mainMenu();
        // Each pair is the screen that is opened and the screen that back leads to.
        int[][] steps = {{5, 3}, {6, 3}, {8, 3}, {7, 6}, {12, 5}, {11, 8}};
        for (int[] step : steps) {
            host.open(step[0]);
            host.back();
            assertEquals(step[1], GameView.gameState);
        }
    }

    @Test
    public void soundPlaysOnlyWhileItIsOn() {
        GameHost host = mainMenu();
        // A static field, read through the Class branch of field.
        SoundPool pool = field(SoundManager.class, "soundPool");
        host.open(5);
        // Sound option 0 turns sound on, and the next button's press plays sound 4, seen here as
        // R.raw.sound4.
        host.tap(sprite("menu_sound", 0));
        host.tap(GameAssets.nextButton);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound4));

        shadowOf(pool).clearPlayed();
        host.open(5);
        // With sound off, the same press plays nothing.
        host.tap(sprite("menu_sound", 1));
        host.tap(GameAssets.nextButton);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sound4));
    }
}
