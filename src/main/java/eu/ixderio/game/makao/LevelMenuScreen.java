/*
 * Shows the stored win and game counts of every seat for both levels, and leads to the main menu
 * or the awards. enter reads the counters and translations and lays out the panels and buttons
 * once per visit. tick raises fadeAlpha each frame, and draw paints from the fields that enter
 * filled, so enter must run before draw. handleTouch turns a press and then a release on the same
 * corner button into a pendingState for GameView to apply. GameAssets.textPaint is shared, so its
 * colour and size are set again before each text.
 */
package eu.ixderio.game.makao;

import android.graphics.Canvas;
import android.graphics.Color;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.MenuConstants;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

/**
 * Statistics screen: a panel for each level with every seat's wins and games, as the finished
 * games stored them. The top corner button returns to the main menu (3) and the bottom one opens
 * the awards (11).
 */
public class LevelMenuScreen implements Screen {

	// key prefixes of the stored counters, easy and advanced level
	private static final String[] LEVEL_KEYS = {"Easy", "Hard"};

	private GameView game;
	/**
	 * Fade-in progress: it starts at 0 on each enter and rises by 15 a tick until it passes 99;
	 * while it is below 99, draw covers the frame with a fading overlay.
	 */
	private int fadeAlpha = 0;
	private String title;
	private String awardsLabel = "";
	private String legend = "";
	/**
	 * Baseline position of the awards label, worked out in enter from where the bottom button
	 * sits.
	 */
	private int labelX = 0, labelY = 0;
	private String[] levelTitles = new String[LEVEL_KEYS.length];
	private String[] names = new String[MenuConstants.playerNames.length];
	/**
	 * Indexed [level][seat], with level 0 easy and level 1 advanced as in LEVEL_KEYS; games has
	 * the same shape.
	 */
	private int[][] wins = new int[LEVEL_KEYS.length][MenuConstants.playerNames.length];
	private int[][] games = new int[LEVEL_KEYS.length][MenuConstants.playerNames.length];
	/**
	 * gap is the horizontal space left around and between the two panels; panelY is their top
	 * edge, 50dp down.
	 */
	private int gap, panelY;

	public LevelMenuScreen(GameView game) {
		this.game = game;
	}

	@Override
	public void enter() {
		title = Translations.getTranslation("menu_statistics", GameView.language);
		legend = Translations.getTranslation("statistics_legend", GameView.language);
		levelTitles[0] = Translations.getTranslation("statistics_easy", GameView.language);
		levelTitles[1] = Translations.getTranslation("statistics_advanced", GameView.language);
		// seat 0 is the player, the others are the computers
		for (int i = 0; i < names.length; i++) {
			names[i] = i == 0 ? GameUtils.getPlayerName() : MenuConstants.playerNames[i];
			for (int level = 0; level < LEVEL_KEYS.length; level++) {
				// Each key joins the level prefix, SW or SG, and the seat, so advanced wins of
				// seat 0 come from "HardSW0" and easy games of seat 2 come from "EasySG2".
				wins[level][i] = GameUtils.getInt(LEVEL_KEYS[level] + "SW" + i);
				games[level][i] = GameUtils.getInt(LEVEL_KEYS[level] + "SG" + i);
			}
		}
		// Splits the width the panels leave free into three equal gaps, two outer ones and one
		// between; with an 800 pixel screen and 300 pixel tabs, gap is (800 - 600) / 3 = 66.
		gap = (GameView.screenWidth - GameAssets.tabBackground.getWidth() * LEVEL_KEYS.length) / (LEVEL_KEYS.length + 1);
		panelY = (int) (50 * GameView.density);

		// Both buttons sit 3 pixels in from the right edge, one at the top and one at the bottom.
		GameAssets.homeButton.x = GameView.screenWidth - GameAssets.homeButton.getCurrentBitmap().getWidth() - 3;
		GameAssets.homeButton.y = 3;
		GameAssets.homeButton.setVisible(true);
		GameAssets.nextButton.x = GameView.screenWidth - GameAssets.nextButton.getCurrentBitmap().getWidth() - 3;
		GameAssets.nextButton.y = GameView.screenHeight - GameAssets.nextButton.getCurrentBitmap().getHeight() - 3;
		GameAssets.nextButton.setVisible(true);

		// the awards label sits 10dp left of the bottom button
		awardsLabel = Translations.getTranslation("submenu_awards", GameView.language);
		// This text size must match the one draw uses, so that the measured width puts the label's
		// right end 10dp from the button.
		GameAssets.textPaint.setTextSize(16 * GameView.density);
		labelX = GameAssets.nextButton.x - (int) GameAssets.textPaint.measureText(awardsLabel) - (int) (10 * GameView.density);
		labelY = GameView.screenHeight - (int) (10 * GameView.density);
		// Resetting the fade here replays it on every visit, not only the first.
		fadeAlpha = 0;
	}

	@Override
	public void exit() {
		GameAssets.homeButton.setVisible(false);
	}

	@Override
	public void tick() {
		// With steps of 15 the value goes 0, 15, ... 90, 105: seven ticks end the fade, and after
		// that it stays at 105.
		if (fadeAlpha < 99) {
			fadeAlpha += 15;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The flat background fill starts only once the fade is over; during the fade, the overlay
		// drawn last covers the frame.
		if (fadeAlpha > 99) {
			canvas.drawColor(Color.rgb(109, 112, 89));
		}
		// Four copies of the same side bitmap, placed partly off screen at the corners.
		canvas.drawBitmap(GameAssets.sideBitmaps[1], 30 * GameView.density, -80 * GameView.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], -140 * GameView.density, GameView.screenHeight - 106 * GameView.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth - 104 * GameView.density, -88 * GameView.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth - 138 * GameView.density, GameView.screenHeight - 71 * GameView.density, null);

		// header
		GameAssets.textPaint.setColor(Color.rgb(99, 109, 82));
		canvas.drawRect(0, 0, GameView.screenWidth, 39 * GameView.density, GameAssets.textPaint);
		GameAssets.textPaint.setColor(Color.rgb(86, 83, 76));
		canvas.drawLine(0, 39 * GameView.density, GameView.screenWidth, 39 * GameView.density, GameAssets.textPaint);
		GameAssets.textPaint.setColor(GameAssets.colorLight);
		GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
		GameAssets.textPaint.setTextSize(22 * GameView.density);
		canvas.drawText(title, 10 * GameView.density, 30 * GameView.density, GameAssets.textPaint);

		// one panel a level: its name on the tab, then each seat's name and wins / games
		for (int level = 0; level < LEVEL_KEYS.length; level++) {
			// With the numbers above, level 0 starts at x 66 and level 1 at 66 + (300 + 66) = 432.
			int x = gap + level * (GameAssets.tabBackground.getWidth() + gap);
			canvas.drawBitmap(GameAssets.tabBackground, x, panelY, null);
			GameAssets.textPaint.setColor(GameAssets.colorCream);
			GameAssets.textPaint.setTextSize(16 * GameView.density);
			canvas.drawText(levelTitles[level], x + 8 * GameView.density, panelY + 20 * GameView.density, GameAssets.textPaint);
			for (int i = 0; i < names.length; i++) {
				// Rows are 30dp apart, starting 44dp under the panel top, and the counts line sits
				// 14dp below each name; with four seats the last name is at 134dp.
				float rowY = panelY + (44 + i * 30) * GameView.density;
				GameAssets.textPaint.setTextSize(13 * GameView.density);
				GameAssets.textPaint.setColor(GameAssets.colorLight);
				canvas.drawText(names[i], x + 8 * GameView.density, rowY, GameAssets.textPaint);
				GameAssets.textPaint.setColor(Color.WHITE);
				canvas.drawText(wins[level][i] + " / " + games[level][i], x + 16 * GameView.density, rowY + 14 * GameView.density, GameAssets.textPaint);
			}
		}
		GameAssets.textPaint.setColor(GameAssets.colorCream);
		GameAssets.textPaint.setTextSize(14 * GameView.density);
		// The legend starts at the left gap, 20dp under the panels.
		canvas.drawText(legend, gap, panelY + GameAssets.tabBackground.getHeight() + 20 * GameView.density, GameAssets.textPaint);

		GameAssets.homeButton.draw(canvas);
		GameAssets.nextButton.draw(canvas);
		GameAssets.textPaint.setColor(GameAssets.colorLight);
		GameAssets.textPaint.setTextSize(16 * GameView.density);
		canvas.drawText(awardsLabel, labelX, labelY, GameAssets.textPaint);

		if (fadeAlpha < 99) {
			// The overlay alpha falls as the fade goes on: 255 at 0, (99 - 45) * 255 / 99 = 139 at
			// 45, and 23 at 90.
			canvas.drawARGB((99 - fadeAlpha) * 255 / 99, 109, 112, 89);
		}
	}

	@Override
	public void handleTouch() {
		if (game.touchDown) {
			// A press only records the button it hit; if both were hit, nextButton is checked last
			// and wins. Clearing touchDown keeps the same press from being handled twice.
			if (GameAssets.homeButton.handleTouch(game.touchX, game.touchY, true)) {
				game.pressedControl = GameAssets.homeButton;
			}
			if (GameAssets.nextButton.handleTouch(game.touchX, game.touchY, true)) {
				game.pressedControl = GameAssets.nextButton;
			}
			game.touchDown = false;
		}
		if (game.touchUp) {
			// A release with no button pressed is dropped.
			if (game.pressedControl == null) {
				game.touchUp = false;
				return;
			}
			// The button acts only when the release lands on the same button that took the press,
			// so moving off it before lifting cancels the press.
			if (GameAssets.homeButton.equals(game.pressedControl) && GameAssets.homeButton.handleTouch(game.touchUpX, game.touchUpY, false)) {
				game.pendingState = 3;
				SoundManager.play(4, 1f);
				GameAssets.homeButton.setVisible(false);
			}
			if (GameAssets.nextButton.equals(game.pressedControl) && GameAssets.nextButton.handleTouch(game.touchUpX, game.touchUpY, false)) {
				game.pendingState = 11;
				SoundManager.play(4, 1f);
			}
			((AnimatedSprite) game.pressedControl).updateFrame();
			game.pressedControl = null;
			game.touchUp = false;
		}
	}
}
