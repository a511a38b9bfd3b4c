/*
 * Sorts cards so that the ranks a, 7, 2 and 3 come before all others, judging only the part of
 * each name after its first character.
 */
package eu.ixderio.game.makao.support;

import java.util.Comparator;

import eu.ixderio.game.makao.Card;

public class CardComparator implements Comparator<Card> {
	private String three = "3";
	private String two = "2";
	private String seven = "7";
	private String ace = "a";

	/**
	 * The argument replaces the token matched by the second check.
	 */
	public CardComparator(String two) {
		this.two = two;
	}

	@Override
	public int compare(Card o1, Card o2) {
		String p1 = o1.getName().substring(1);
		String p2 = o2.getName().substring(1);
		int result = 0;
		if (p1.equals(three) && !p2.equals(three)) {
			result = -1;
		} else if (!p1.equals(three) && p2.equals(three)) {
			result = 1;
		}
		if (p1.equals(two) && !p2.equals(two)) {
			result = -1;
		} else if (!p1.equals(two) && p2.equals(two)) {
			result = 1;
		}
		if (p1.equals(seven) && !p2.equals(seven)) {
			result = -1;
		} else if (!p1.equals(seven) && p2.equals(seven)) {
			result = 1;
		}
		// Later checks overwrite result, so the last matching rank wins: a against 3 first gets 1
		// from the three check, then -1 here, so the ace sorts first.
		if (p1.equals(ace) && !p2.equals(ace)) {
			result = -1;
		} else if (!p1.equals(ace) && p2.equals(ace)) {
			result = 1;
		}
		return result;
	}
}
