/*
 * Builds the award pages and their texts once, at class load; after that they are only read. Each
 * page maps an award number to a card name, and LinkedHashMap keeps insertion order. textArrays
 * runs in step with the pages, two arrays for each page, so page p's Hungarian texts are at index
 * 2p and its English texts at 2p + 1.
 */
package eu.ixderio.game.makao.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The award cards. Page 0 maps award numbers 1 to 8 to the card names of Deck.ALL_CARDS; an
 * advanced win milestone gives the next one. textArrays holds two arrays of texts a page, in the
 * order of the awards: Hungarian first, then English. The texts are stored as
 * GameUtils.rotateLetters13 gives them, and AwardsMenu passes them through it again.
 */
public class AwardData {
	public static final List<Map<Integer, String>> pageMaps = new ArrayList<Map<Integer, String>>();
	public static final List<String[]> textArrays = new ArrayList<String[]>();

	static {
		String[] cards = {"pa", "ma", "za", "ta", "p4", "m4", "z4", "t4"};
		Map<Integer, String> page = new LinkedHashMap<Integer, String>();
		// Award numbers start at 1, so award i + 1 is cards[i].
		for (int i = 0; i < cards.length; i++) {
			page.put(i + 1, cards[i]);
		}
		pageMaps.add(page);
		// Within each array, text k belongs to award k + 1 of page 0.
		textArrays.addAll(Arrays.asList(new String[][] {
			{
				"<o>Cvebf áfm</o><oe>Nm ryfő tlőmryzrq unynqó fmvagra.",
				"<o>Znxx áfm</o><oe>Gím tlőmryrz unynqó fmvagra.",
				"<o>Möyq áfm</o><oe>Uúfm tlőmryrz unynqó fmvagra.",
				"<o>Göx áfm</o><oe>Unezvap tlőmryrz unynqó fmvagra.",
				"<o>Cvebf xveáyl</o><oe>Artlira tlőmryrz unynqó fmvagra.",
				"<o>Znxx xveáyl</o><oe>Ögira tlőmryrz unynqó fmvagra.",
				"<o>Möyq xveáyl</o><oe>Ungina tlőmryrz unynqó fmvagra.",
				"<o>Göx xveáyl</o><oe>Urgira tlőmryrz unynqó fmvagra: zvaqra qíw n gvéq!"
			},
			{
				"<o>Npr bs urnegf</o><oe>Lbhe svefg jva ng gur nqinaprq yriry.",
				"<o>Npr bs npbeaf</o><oe>Gra jvaf ng gur nqinaprq yriry.",
				"<o>Npr bs yrnirf</o><oe>Gjragl jvaf ng gur nqinaprq yriry.",
				"<o>Npr bs oryyf</o><oe>Guvegl jvaf ng gur nqinaprq yriry.",
				"<o>Xvat bs urnegf</o><oe>Sbegl jvaf ng gur nqinaprq yriry.",
				"<o>Xvat bs npbeaf</o><oe>Svsgl jvaf ng gur nqinaprq yriry.",
				"<o>Xvat bs yrnirf</o><oe>Fvkgl jvaf ng gur nqinaprq yriry.",
				"<o>Xvat bs oryyf</o><oe>Friragl jvaf ng gur nqinaprq yriry: rirel njneq vf lbhef!"
			}
		}));
	}
}
