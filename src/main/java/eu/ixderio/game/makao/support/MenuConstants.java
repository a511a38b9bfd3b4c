package eu.ixderio.game.makao.support;

import java.util.Arrays;
import java.util.List;

/**
 * Names and keys shared by the game and the menu screens.
 */
public class MenuConstants {
	// phase of a game: nothing pending, the effect of the top card handled, or an effect started
	public enum GameState { None, Closed, Start }

	// which request dialog is open: a suit (three) or a value (two)
	public enum CardAttribute { Color, Value }

	/**
	 * Announcement names by announcement count; the translation keys are "say_" + name. Index 1
	 * is said with one card left and index 2 on the last card.
	 */
	public static final String[] sayNames = {"pass", "makao", "stop", "done"};

	// the seat names: 0 is the human, 1 to 3 are the computers
	public static final String[] playerNames = {"Player", "Anna", "Bence", "Csilla"};

	// the columns of the settings screen: keys of GameAssets.menuSprites and of their headings
	public static final List<String> menuKeys = Arrays.asList("menu_players", "menu_level", "menu_sound");

	// the option pairs of GameAssets.advancedMenuSprites that the advanced settings screen shows
	public static final List<String> advancedMenuKeys = Arrays.asList("advancedmenu_allowreqspecial", "advancedmenu_reqvaluecard",
			"advancedmenu_specialfront", "advancedmenu_reqanycard", "advancedmenu_multicard");
}
