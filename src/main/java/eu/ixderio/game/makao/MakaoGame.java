/*
 * Runs a Makao card game for one human seat and computer seats: it deals hands, keeps the discard
 * pile, checks whether a card may be played, lets the computer choose moves, and moves the turn
 * on. Cards are strings whose first character is the suit and whose remaining characters are the
 * rank. The rank suffixes held in twoRank, threeRank, sevenRank and aceRank mark the special
 * cards. dealCards must run first, because it builds the player array and starts the pile. After
 * that, updateTurnState is called over and over, with playCard and drawCards changing the shared
 * pile, request, pending-draw and countdown fields between calls.
 */
package eu.ixderio.game.makao;

import eu.ixderio.game.makao.support.CardComparator;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.MenuConstants.GameState;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all game logic and rules for the Makao card game.
 */
public class MakaoGame {

	/**
	 * Replaced in resetGame by GameView.playerCount, so this value only holds until the first
	 * deal.
	 */
	public int playerCount = 2;

	private Hand[] players;

	public String difficulty = "";

	/**
	 * Number of cards the current player has been told to draw; -1 means no draw is pending, and
	 * advanceTurn sets it back to -1.
	 */
	private int pendingDraw = -1;

	public List<String> discardPile = new ArrayList<String>();

	private List<String> values;

	private List<String> specialCards;

	/**
	 * Counts of played cards, keyed by suit and by rank in one map. A suit string equal to a rank
	 * string would therefore share a counter.
	 */
	private Map<String, Integer> cardCounts = new HashMap<String, Integer>();

	private int dealerIndex = -1;

	/**
	 * Seat index into players; seat 0 is always the human after dealCards.
	 */
	private int currentPlayer = -1;

	private int previousPlayer = -1;

	/**
	 * Move picked for the computer: a hand index, -2 to draw, -3 to stand on an ace, or -1 when
	 * nothing has been picked yet.
	 */
	private int suggestedMove = -1;

	/**
	 * Countdown of updateTurnState calls. It paces computer moves and limits how long the human
	 * may answer an ace; each call lowers it by one.
	 */
	protected int penalty = 0;

	private boolean paused = false;

	private boolean gameOver = false;

	private boolean specialsAllowed = false;

	private boolean attackFirst = false;

	/**
	 * Suit asked for by the last three-rank card; an empty string means no suit request is active.
	 */
	private String requestedPrefix = "";

	/**
	 * Rank asked for by the last two-rank card; an empty string means no rank request is active.
	 */
	private String requestedSuffix = "";

	/**
	 * Draw total built up by played sevens, 2 per seven; drawCards sets it back to 0.
	 */
	private int pendingDraws = 0;

	/**
	 * Top card whose special effect is already used up, so a special card equal to it acts like a
	 * plain card.
	 */
	public String lastCard = "";

	private GameState phase = GameState.None;

	/**
	 * Seat that last played a card by a computer choice; canPlay compares it against the last
	 * seat, playerCount - 1.
	 */
	public int lastPlayerIndex = -1;

	/**
	 * Seats to move past on the next advanceTurn; values of 0 or 1 both move one seat.
	 */
	public int skipCount = 0;

	public int turnCounter = 0;

	public int drawnThisTurn = 0;

	public boolean sortHand = false;

	// Rank suffixes of the special cards
	public String threeRank = "3";
	public String twoRank = "2";
	public String sevenRank = "7";
	public String aceRank = "a";

	public Deck deck;

	/**
	 * Creates a new game instance.
	 */
	public MakaoGame(GameView view) {

		// Dealer and current player stay -1 until dealCards picks them.
		deck = new Deck();
		dealerIndex = -1;
		currentPlayer = -1;

	}

	/**
	 * Returns the suit of the last card in the hand other than playedCard, so the request names a
	 * suit the player still holds. If the hand has no other card, a random suit from Deck.SUITS is
	 * used.
	 */
	private String pickPreferredSuit(int playerIndex, String playedCard) {

		String fallback = Deck.SUITS[GameUtils.randomInt(0, Deck.SUITS.length - 1)];
		Map<Integer, Integer> prefs = new HashMap<Integer, Integer>();
		String result = "";

		for (int i = 0; i < players[playerIndex].hand.size(); i++) {

			String card = players[playerIndex].hand.get(i).getName();

			if (!playedCard.equals(card)) {
				result = card.substring(0, 1);
				prefs.put(i, cardCounts.get(result));
			}

		}

		return "".equals(result) ? fallback : result;

	}

	/**
	 * Returns the rank of the last hand card other than playedCard, skipping special ranks unless
	 * they may be requested. If nothing qualifies, a random entry of values is used; values
	 * already leaves out special ranks in that case.
	 */
	private String pickPreferredRank(int playerIndex, String playedCard) {

		String fallback = values.get(GameUtils.randomInt(0, values.size() - 1));
		Map<Integer, Integer> prefs = new HashMap<Integer, Integer>();
		String result = "";

		for (int i = 0; i < players[playerIndex].hand.size(); i++) {

			String card = players[playerIndex].hand.get(i).getName();

			if (!playedCard.equals(card)) {

				String rank = card.substring(1);

				if (!specialsAllowed) {
					if (isSpecialCard(card)) {
						continue;
					} else {
						prefs.put(i, cardCounts.get(rank));
					}
				} else {
					prefs.put(i, cardCounts.get(rank));
				}

				result = rank;

			}

		}

		return "".equals(result) ? fallback : result;

	}

	/**
	 * Dispatches on difficulty and returns the same move codes as suggestedMove; any difficulty
	 * other than "easy" or "advanced" gives -1.
	 */
	private int chooseMove(int playerIndex, boolean turboMode) {

		return "easy".equals(difficulty) ? chooseEasyMove(playerIndex)
				: "advanced".equals(difficulty) ? chooseAdvancedMove(playerIndex) : -1;

	}

	/**
	 * Picks the first card that fits, so hand order breaks ties. With top "h5" and hand
	 * "c8","h10", index 1 is chosen because "h5" starts with the suit of "h10". The card examples
	 * are only illustrative.
	 */
	private int chooseAdvancedMove(int playerIndex) {

		int selected = -1;
		String current = this.discardPile.get(this.discardPile.size() - 1);
		boolean matched = false;

		// No pending special card effect: regular play
		if (phase == GameState.Closed || lastCard.equals(current)
				|| !(current.endsWith(twoRank) || current.endsWith(threeRank)
						|| current.endsWith(aceRank) || current.endsWith(sevenRank))) {

			// Attack-first mode leads with a request card: the first two-rank card, else the first
			// three-rank card.
			if (!matched && attackFirst) {
				for (int i = 0; i < players[playerIndex].hand.size(); i++) {
					String card = this.players[playerIndex].hand.get(i).getName();
					if (card.endsWith(twoRank)) {
						selected = i;
						break;
					}
				}
				if (selected == -1) {
					for (int i = 0; i < players[playerIndex].hand.size(); i++) {
						String card = this.players[playerIndex].hand.get(i).getName();
						if (card.endsWith(threeRank)) {
							selected = i;
							break;
						}
					}
				}
			}

			// Regular move selection
			if (!matched && selected == -1 && requestedPrefix == "" && requestedSuffix == "") {
				// Plain play only while no request is recorded; while a request stands, this
				// branch finds no card and the move becomes a draw.
				for (int i = 0; i < this.players[playerIndex].hand.size(); i++) {
					String card = this.players[playerIndex].hand.get(i).getName();
					if (matchesSuffix(current, card) || matchesPrefix(current, card)) {
						selected = i;
						break;
					}
				}
			}

			if (selected == -1) {
				selected = -2;
			}

			// Update move preferences for next turn
			if (selected != -2 && selected != -3) {
				String chosenCard = players[playerIndex].hand.get(selected).getName();
				if (chosenCard.endsWith(twoRank)) {
					requestedPrefix = "";
					requestedSuffix = pickPreferredRank(playerIndex, chosenCard);
				} else if (chosenCard.endsWith(threeRank)) {
					requestedSuffix = "";
					requestedPrefix = pickPreferredSuit(playerIndex, chosenCard);
				}
			}

			return selected;

		}

		// Randomly skip answering with the same rank, except on an ace or a seven
		boolean randomFlag = GameUtils.randomInt(1, 100) % 2 != 0;
		randomFlag = (current.endsWith(aceRank) || current.endsWith(sevenRank)) ? false : randomFlag;

		// Match current card
		if (!matched && !randomFlag) {
			for (int i = 0; i < players[playerIndex].hand.size(); i++) {
				String card = players[playerIndex].hand.get(i).getName();
				// matchesSuffix(current, card) is true when the top card ends with this card's
				// rank, that is, a card of the same rank.
				if (matchesSuffix(current, card)) {
					selected = i;
					matched = true;
					break;
				}
			}
		}

		// Handle special card effects
		if (!matched) {
			if (current.endsWith(twoRank)) {
				for (int i = 0; i < players[playerIndex].hand.size(); i++) {
					String card = players[playerIndex].hand.get(i).getName();
					if (matchesSuffix(requestedSuffix, card)) {
						selected = i;
						matched = true;
						break;
					}
				}
			} else if (current.endsWith(threeRank)) {
				// Playing into a three's request moves the phase to Start before the suit search.
				setPhase(GameState.Start);
				for (int i = 0; i < players[playerIndex].hand.size(); i++) {
					String card = players[playerIndex].hand.get(i).getName();
					if (matchesPrefix(requestedPrefix, card)) {
						selected = i;
						matched = true;
						break;
					}
				}
			} else if (current.endsWith(aceRank)) {
				// With no ace to answer an ace, -3 means standing; with no seven to answer a
				// seven, -2 means taking the draw.
				selected = -3;
				setPhase(GameState.Start);
			} else if (current.endsWith(sevenRank)) {
				selected = -2;
				setPhase(GameState.Start);
			}
		}

		// Attack first mode: answer with a request card
		if (selected == -1 && attackFirst) {
			for (int i = 0; i < players[playerIndex].hand.size(); i++) {
				String card = this.players[playerIndex].hand.get(i).getName();
				if (card.endsWith(twoRank)) {
					selected = i;
					break;
				}
			}
			if (selected == -1) {
				for (int i = 0; i < players[playerIndex].hand.size(); i++) {
					String card = this.players[playerIndex].hand.get(i).getName();
					if (card.endsWith(threeRank)) {
						selected = i;
						break;
					}
				}
			}
		}

		// If no card matches, draw
		if (selected == -1) {
			selected = -2;
		}

		// Update move preferences for next turn
		if (selected != -2 && selected != -3) {
			String chosenCard = players[playerIndex].hand.get(selected).getName();
			if (chosenCard.endsWith(twoRank)) {
				requestedPrefix = "";
				requestedSuffix = pickPreferredRank(playerIndex, chosenCard);
			} else if (chosenCard.endsWith(threeRank)) {
				requestedSuffix = "";
				requestedPrefix = pickPreferredSuit(playerIndex, chosenCard);
			}
		}

		return selected;

	}

	/**
	 * Follows the same flow as chooseAdvancedMove but never leads with request cards or skips
	 * same-rank answers. New requests are chosen at random, not from the hand.
	 */
	private int chooseEasyMove(int playerIndex) {

		int selected = -1;
		String current = this.discardPile.get(this.discardPile.size() - 1);
		boolean matched = false;

		if (phase == GameState.Closed || lastCard.equals(current)
				|| !(current.endsWith(twoRank) || current.endsWith(threeRank)
						|| current.endsWith(aceRank) || current.endsWith(sevenRank))) {

			// Regular move selection
			if (!matched && requestedPrefix == "" && requestedSuffix == "") {
				for (int i = 0; i < this.players[playerIndex].hand.size(); i++) {
					String card = this.players[playerIndex].hand.get(i).getName();
					if (matchesSuffix(current, card) || matchesPrefix(current, card)) {
						selected = i;
						break;
					}
				}
			}

			if (selected == -1) {
				selected = -2;
			}

			// Update move preferences for next turn
			if (selected != -2 && selected != -3) {
				String chosenCard = players[playerIndex].hand.get(selected).getName();
				if (chosenCard.endsWith(twoRank)) {
					// Unlike the advanced path, the other request is not cleared here, so an older
					// suit request may remain alongside the new rank request.
					requestedSuffix = values.get(GameUtils.randomInt(0, values.size() - 1));
				} else if (chosenCard.endsWith(threeRank)) {
					requestedPrefix = Deck.SUITS[GameUtils.randomInt(0, Deck.SUITS.length - 1)];
				}
			}

			return selected;

		}

		// Handle special card effects
		if (!matched) {

			// On a two, only a card of the requested rank is sought; a card of the same rank as
			// the two is not tried here.
			if (current.endsWith(twoRank)) {

				for (int i = 0; i < players[playerIndex].hand.size(); i++) {

					String card = players[playerIndex].hand.get(i).getName();

					if (matchesSuffix(requestedSuffix, card)) {
						selected = i;
						break;
					}

				}

			} else if (current.endsWith(threeRank)) {
				setPhase(GameState.Start);
				for (int i = 0; i < players[playerIndex].hand.size(); i++) {
					String card = players[playerIndex].hand.get(i).getName();
					if (matchesPrefix(requestedPrefix, card)) {
						selected = i;
						break;
					}
				}
			} else if (current.endsWith(aceRank)) {
				// Aces and sevens return at once: -3 to stand and -2 to draw.
				setPhase(GameState.Start);
				return -3;
			} else if (current.endsWith(sevenRank)) {
				setPhase(GameState.Start);
				return -2;
			}
		}

		// If no card matches, draw
		if (selected == -1) {
			selected = -2;
		}

		// Update move preferences for next turn
		if (selected != -2 && selected != -3) {
			String chosenCard = players[playerIndex].hand.get(selected).getName();
			if (chosenCard.endsWith(twoRank)) {
				requestedSuffix = values.get(GameUtils.randomInt(0, values.size() - 1));
			} else if (chosenCard.endsWith(threeRank)) {
				requestedPrefix = Deck.SUITS[GameUtils.randomInt(0, Deck.SUITS.length - 1)];
			}
		}

		return selected;

	}

	/**
	 * Makes every suit and rank in Deck a key with count 0. playCard and the seed counting rely on
	 * these keys existing before they add to them.
	 */
	private void resetCardCounts() {

		this.cardCounts.clear();

		for (int i = 0; i < Deck.SUITS.length; i++) {
			this.cardCounts.put(Deck.SUITS[i], 0);
		}

		for (int i = 0; i < Deck.RANKS.length; i++) {
			this.cardCounts.put(Deck.RANKS[i], 0);
		}

	}

	/**
	 * Checks by rank suffix, so it answers whether the player holds any card of that rank.
	 */
	public boolean hasCardEnding(int playerIndex, String suffix) {

		boolean found = false;
		for (int i = 0; i < players[playerIndex].hand.size(); i++) {
			if (players[playerIndex].hand.get(i).getName().endsWith(suffix)) {
				found = true;
				break;
			}
		}
		return found;

	}

	public boolean isSpecialCard(String card) {
		return card.endsWith(twoRank) ||
				card.endsWith(threeRank) ||
				card.endsWith(aceRank) ||
				card.endsWith(sevenRank);
	}

	/**
	 * Decides whether the human may put card on the pile. An empty pile accepts anything. Once the
	 * human has selected cards, only cards of the first selection's rank are allowed, so several
	 * cards of one rank can be played together.
	 */
	public boolean canPlay(String card) {

		boolean canPlay = true;
		if (discardPile.size() == 0) {
			return canPlay;
		}
		
		String top = discardPile.get(discardPile.size() - 1);
		Hand human = getPlayerByName("human");
		
		if (human.selectedNames.size() == 0) {

			// On a two, the requested rank or another two is allowed.
			if (top.endsWith(twoRank)) {
				canPlay = matchesSuffix(requestedSuffix, card);
				// A card of the same rank can always be played on it
				if (matchesSuffix(top, card)) {
					canPlay = true;
				}
			} else if (top.endsWith(threeRank)) {
				canPlay = matchesPrefix(requestedPrefix, card);
				// OR play 3 if rank matches rank on 3
				if (matchesSuffix(top, card)) {
					canPlay = true;
				}
			} else if (top.endsWith(sevenRank)) {
				// On a seven or ace, the same rank is always allowed. The same suit is allowed if
				// the last computer play came from a seat other than the last one, or, if it came
				// from the last seat, once the effect is used up (top equals lastCard).
				canPlay = matchesSuffix(top, card);
				if ((matchesPrefix(top, card) && lastPlayerIndex != playerCount - 1)
						|| (matchesPrefix(top, card) && lastPlayerIndex == playerCount - 1 && top.equals(lastCard))) {
					canPlay = true;
				}
			} else if (top.endsWith(aceRank)) {
				canPlay = matchesSuffix(top, card);
				if ((matchesPrefix(top, card) && lastPlayerIndex != playerCount - 1)
						|| (matchesPrefix(top, card) && lastPlayerIndex == playerCount - 1 && top.equals(lastCard))) {
					canPlay = true;
				}
			} else if (!top.endsWith(twoRank) && !top.endsWith(threeRank)
					&& !top.endsWith(sevenRank) && !top.endsWith(aceRank)) {
				if (matchesSuffix(top, card) || matchesPrefix(top, card)) {
					canPlay = true;
				} else {
					canPlay = false;
				}
			} else {
				canPlay = false;
			}

			// Attack first mode: request cards may be played otherwise
			if (!canPlay && attackFirst) {
				canPlay = card.endsWith(threeRank) || card.endsWith(twoRank);
				// Request cards are still refused on a seven or ace from the last seat while a
				// phase is active, so the human must deal with that effect.
				if (phase != GameState.Closed && phase != GameState.None) {
					if (top.endsWith(sevenRank) && lastPlayerIndex == playerCount - 1) {
						canPlay = false;
					}
					if (top.endsWith(aceRank) && lastPlayerIndex == playerCount - 1) {
						canPlay = false;
					}
				}
			}

		} else {

			String selectedCard = human.selectedNames.get(0);

			if (card.endsWith(selectedCard.substring(1))) {
				return canPlay;
			} else {
				return false;
			}

		}

		return canPlay;

	}

	public void setPendingDraw(int amount) {
		pendingDraw = amount;
	}

	public void setPaused(boolean value) {
		paused = value;
	}

	public void setSuggestedMove(int index) {
		suggestedMove = index;
	}

	/**
	 * Scores hands by penalty: each special rank costs 2 and each other card costs 1. A hand of a
	 * seven and a five scores -3.
	 */
	public void computeHandScores() {

		for (int i = 0; i < playerCount; i++) {
			players[i].score = 0;
			for (int j = 0; j < players[i].hand.size(); j++) {
				String card = players[i].hand.get(j).getName();
				card = card.substring(1);
				if (specialCards.contains(card)) {
					players[i].score -= 2;
				} else {
					players[i].score--;
				}

			}
		}

	}

	public void setRequestedPrefix(String value) {
		requestedPrefix = value;
	}

	public void setPendingDraws(int amount) {
		pendingDraws = amount;
	}

	public void setPhase(GameState state) {
		phase = state;
	}

	public void setRequestedSuffix(String value) {
		requestedSuffix = value;
	}

	public void sortHumanHand() {

		Hand human = getPlayerByName("human");
		// Uses the current twoRank, so it must be called after resetGame has chosen that rank.
		Collections.sort(human.hand, new CardComparator(twoRank));

	}

	public void dealCards() {

		// Settings and counters are reloaded from GameView before seats are built, so playerCount
		// here is the newly chosen one.
		resetGame();
		players = new Hand[playerCount];
		players[0] = new Hand("human");

		for (int i = 1; i < players.length; i++) {
			players[i] = new Hand("pc" + (i));
		}

		// The first deal picks a random dealer; later deals move the dealer one seat on, wrapping
		// to 0.
		if (dealerIndex == -1) {
			dealerIndex = GameUtils.randomInt(0, 100) % playerCount;
		} else {
			dealerIndex++;
			if (dealerIndex >= playerCount) {
				dealerIndex = 0;
			}
		}

		currentPlayer = dealerIndex;
		discardPile.clear();
		deck.shuffle();

		for (int i = 0; i < players.length; i++) {
			players[i].hand.clear();
			players[i].pile.clear();
			// The deck is full here, so drawCards never reshuffles or advances the turn during
			// dealing.
			drawCards(players[i], 5);
		}

		if (sortHand) {
			sortHumanHand();
		}

		boolean seven = false, two = false, ace = false, three = false, success = false;
		// Starts the pile with the first non-special card in deck order and removes that card from
		// the deck.
		List<String> topCards = deck.peek(deck.getCards().size());

		// Find a starting non-special card
		for (int i = 0; i < topCards.size(); i++) {
			String card = topCards.get(i);
			seven = card.endsWith(sevenRank);
			two = card.endsWith(twoRank);
			ace = card.endsWith(aceRank);
			three = card.endsWith(threeRank);
			if (seven || two || ace || three) {
				continue;
			} else {
				success = true;
				discardPile.add(card);
				deck.removeAt(i);
				break;
			}
		}

		if (!success) {
			// If every card left is special, the whole deal is redone, which also rotates the
			// dealer again.
			dealCards();
			return;
		}

		String suit = discardPile.get(0).substring(0, 1);
		String rank = discardPile.get(0).substring(1);

		// The starting card counts as played, so suit and rank preferences see it.
		cardCounts.put(suit, cardCounts.get(suit) + 1);
		cardCounts.put(rank, cardCounts.get(rank) + 1);

	}

	public void advanceTurn() {

		// With skipCount 3, four players and current seat 2, the turn moves through 3 and 0 to 1.
		// A skipCount of 0 or 1 moves one seat.
		if (skipCount > 1) {
			for (int i = 0; i < skipCount; i++) {
				if ((++currentPlayer) >= playerCount) {
					currentPlayer = 0;
				}
			}
		} else if ((++currentPlayer) >= playerCount) {
			currentPlayer = 0;
		}

		if (skipCount > 0) {
			skipCount = 0;
		}

		pendingDraw = -1;

	}

	/**
	 * Called repeatedly as a tick. It ends the game when any hand is empty; otherwise it picks a
	 * computer move, sets up draws the human owes, and counts penalty down.
	 */
	public void updateTurnState() {

		boolean winFlag = false;
		for (int i = 0; i < playerCount; i++) {
			if (getPlayer(i).hand.size() == 0) {
				winFlag = true;
				break;
			}
		}

		if (winFlag) {

			gameOver = true;

		} else {

			if (pendingDraw == -1 && !paused) {
				// A computer picks a move only when it holds the turn, has cards, has no pick, no
				// countdown and no draw this turn, so one move is chosen per turn.
				if ((indexOfPlayer("human") != currentPlayer
						&& players[currentPlayer].hand.size() != 0)
						&& suggestedMove == -1 && penalty == 0 && drawnThisTurn == 0) {
					suggestedMove = chooseMove(currentPlayer, false);
					// A closed phase means the top card's effect is used up; recording it in
					// lastCard keeps the next checks from applying it again.
					if (phase == GameState.Closed) {
						lastCard = discardPile.get(discardPile.size() - 1);
						phase = GameState.None;
					}
					if (suggestedMove >= 0) {
						lastPlayerIndex = currentPlayer;
						if (players[currentPlayer].hand.get(suggestedMove).getName().endsWith(sevenRank)) {
							// A chosen seven adds 2 to the total the next player must draw.
							pendingDraws += 2;
						}
					}
					if (suggestedMove == -2) {
						// Drawing takes the built-up seven total, or a single card when none is
						// owed.
						pendingDraw = pendingDraws == 0 ? 1 : pendingDraws;
					}

					// Delay before the computer's move is carried out
					if (skipCount < 2) {

						String top = "";
						boolean seven = false, ace = false;
						if (this.discardPile.size() > 0) {
							top = this.discardPile.get(this.discardPile.size() - 1);
							seven = top.endsWith(sevenRank);
							ace = top.endsWith(aceRank);
						}

						// Both outcomes of the random test give 5, so an unused seven or ace
						// always gives a short delay and other tops give 17 to 25 ticks.
						if (seven && !top.equals(lastCard)) {
							if (GameUtils.randomInt(1, 100) % 2 == 0) {
								penalty = 5;
							} else {
								penalty = 5;
							}
						} else if (ace && !top.equals(lastCard)) {
							penalty = 5;
						} else {
							penalty = GameUtils.randomInt(17, 25);
						}

					}

				}
			}
			if (pendingDraw == -1 && discardPile.size() != 0) {

				// On the human's turn, sevens with an unused effect make the human draw the
				// built-up total.
				if (indexOfPlayer("human") == currentPlayer && players[currentPlayer].hand.size() != 0) {
					if (phase == GameState.Closed || lastCard.equals(discardPile.get(discardPile.size() - 1))
							|| penalty != 0) {
						if (discardPile.get(discardPile.size() - 1).endsWith(sevenRank)) {
							if (!lastCard.equals(discardPile.get(discardPile.size() - 1))) {
								pendingDraw = pendingDraws == 0 ? 1 : pendingDraws;
							}
						}
					} else if (discardPile.get(discardPile.size() - 1).endsWith(aceRank)) {
						// On an unused ace the human gets 80 ticks to answer if holding an ace;
						// otherwise the count of 1 runs out in this same call and the turn passes
						// at once.
						if (hasCardEnding(indexOfPlayer("human"), aceRank)) {
							penalty = 80;
						} else {
							penalty = 1;
						}
					} else if (discardPile.get(discardPile.size() - 1).endsWith(sevenRank)) {
						if (!lastCard.equals(discardPile.get(discardPile.size() - 1))) {
							pendingDraw = pendingDraws == 0 ? 1 : pendingDraws;
						}
					}
				}

			}

			// The countdown also runs on computer turns, but only the human's turn is passed when
			// it reaches zero.
			if (penalty > 0) {

				penalty--;
				if (penalty == 0 && indexOfPlayer("human") == currentPlayer) {

					// A human left with two or one cards gets cardCount set to 0 or 1.
					if (getPlayerByName("human").hand.size() == 2) {
						getPlayerByName("human").cardCount = 0;
					} else if (getPlayerByName("human").hand.size() == 1) {
						getPlayerByName("human").cardCount = 1;
					}

					GameScreen.barScale = 0.f;
					advanceTurn();
					// Passing the turn closes the phase so the next player treats the top card's
					// effect as used up.
					setPhase(GameState.Closed);

				}

			}

		}

	}

	public void onIgnored(int playerIndex) {
	}

	/**
	 * A card already on the pile is ignored, so a repeated call cannot play the same card twice.
	 */
	public void playCard(String card) {

		if (discardPile.contains(card)) {
			return;
		}
		
		discardPile.add(card);
		players[currentPlayer].removeCard(card);
		if (players[currentPlayer].selectedNames.size() > 0) {
			// Clears this card from the multi-card selection so canPlay's rank check uses the
			// cards still selected.
			players[currentPlayer].toggleSelection(card);
		}

		String suit = card.substring(0, 1);
		String rank = card.substring(1);

		cardCounts.put(suit, cardCounts.get(suit) + 1);
		cardCounts.put(rank, cardCounts.get(rank) + 1);

	}

	/**
	 * Draws count cards into player's hand and returns them. If the deck runs short, all remaining
	 * cards are drawn, then everything but the top of the pile is shuffled back into the deck and
	 * the rest is drawn. With 2 left, 5 asked and 10 on the pile, 2 are drawn, 9 return, and 3
	 * more are drawn.
	 */
	public List<String> drawCards(Hand player, int count) {

		List<String> drawnCards = new ArrayList<String>();

		if (count > deck.remaining()) {
			// Not enough cards: draw the rest, then reshuffle the discard pile into the deck
			if (deck.remaining() > 0) {
				int remaining = deck.remaining();
				count -= remaining;
				for (int i = 0; i < remaining; i++) {
					String drawnCard = deck.draw();
					player.addCard(drawnCard);
					drawnCards.add(drawnCard);
				}
			}
			// The top card stays as the pile's only card and is the only one counted after the
			// reset, so counts match the pile.
			String seed = discardPile.remove(discardPile.size() - 1);
			deck.addAll(discardPile);
			deck.shuffle();
			discardPile.clear();
			discardPile.add(seed);
			resetCardCounts();

			String suit = seed.substring(0, 1);
			String rank = seed.substring(1);

			cardCounts.put(suit, cardCounts.get(suit) + 1);
			cardCounts.put(rank, cardCounts.get(rank) + 1);
		}

		boolean advance = true;
		// The turn passes only when the deck is empty even after reshuffling; a normal draw leaves
		// the turn where it is.
		if (deck.remaining() > 0) {
			for (int i = 0; i < count; i++) {
				String drawnCard = deck.draw();
				if (drawnCard != null) {
					player.addCard(drawnCard);
					drawnCards.add(drawnCard);
				}
			}
			advance = false;
		}

		player.choices.clear();
		player.selected = false;
		// Any draw settles the seven total, whether or not it was the full amount.
		pendingDraws = 0;

		if (advance) {
			advanceTurn();
		}

		return drawnCards;

	}

	public int getPendingDraw() {
		return pendingDraw;
	}

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	public int getSuggestedMove() {
		return suggestedMove;
	}

	public Hand getPlayer(int index) {
		return players[index];
	}

	/**
	 * Returns the last seat with that name, or null when none matches.
	 */
	public Hand getPlayerByName(String name) {

		Hand result = null;
		for (int i = 0; i < players.length; i++) {
			if (players[i].name.equals(name)) {
				result = players[i];
			}
		}
		return result;

	}

	/**
	 * Same search as getPlayerByName, returning the seat index, or -1 when none matches.
	 */
	public int indexOfPlayer(String name) {

		int pos = -1;
		for (int i = 0; i < players.length; i++) {
			if (players[i].name.equals(name)) {
				pos = i;
			}
		}
		return pos;

	}

	public String getRequestedPrefix() {
		return requestedPrefix;
	}

	public int getPendingDraws() {
		return pendingDraws;
	}

	public GameState getPhase() {
		return phase;
	}

	public String getRequestedSuffix() {
		return requestedSuffix;
	}

	public List<String> getValues() {
		return values;
	}

	/**
	 * Lists the other hand cards whose rank matches request's rank; request itself is left out.
	 * With request "h7" and hand "c7","h7","d5", the result is "c7".
	 */
	public List<String> findMatchingCards(Hand match, String request) {
		List<String> options = new ArrayList<String>();
		for (int i = 0; i < match.hand.size(); i++) {
			String temp = match.hand.get(i).getName();
			if (temp.endsWith(request.substring(1))
					&& !temp.equals(request)) {
				options.add(temp);
			}
		}
		return options;
	}

	public List<String> getDiscardPile() {
		return discardPile;
	}

	public int getPreviousPlayer() {
		return previousPlayer;
	}

	public void resetGame() {

		playerCount = GameView.playerCount;
		difficulty = GameView.level;
		// Settings are read as "on" flags from GameView; any other value switches the option off.
		specialsAllowed = "on".equals(GameView.specialAllowReq);
		attackFirst = "on".equals(GameView.reqAnyCard);
		previousPlayer = -1;
		drawnThisTurn = 0;

		suggestedMove = -1;
		pendingDraw = -1;
		penalty = 0;
		gameOver = false;
		setPhase(GameState.None);
		lastCard = "";
		lastPlayerIndex = -1;
		requestedPrefix = "";
		requestedSuffix = "";
		pendingDraws = 0;

		resetCardCounts();

		// Reset the deck
		deck.reset();

		// Ranking of card values
		values = new ArrayList<String>();
		for (String rank : Deck.RANKS) {
			values.add(rank);
		}

		// The request-by-rank card is a 2 when specialLower is on, otherwise a 9, and canPlay and
		// the move pickers use this choice.
		if ("on".equals(GameView.specialLower)) {
			twoRank = "2";
		} else {
			twoRank = "9";
		}

		// Built after twoRank is chosen, so the scoring and the request filter see the current
		// request rank.
		specialCards = new ArrayList<String>(Arrays.asList(threeRank, twoRank, sevenRank, aceRank));

		if (!specialsAllowed) {
			for (String card : specialCards) {
				// Without specials allowed, special ranks can never be requested because the rank
				// fallback also draws from values.
				values.remove(card);
			}
		}

		sortHand = "on".equals(GameView.specialFront);

	}

	/**
	 * True when the reference card starts with the card's suit character.
	 */
	public boolean matchesPrefix(String reference, String card) {
		return reference.startsWith(card.substring(0, 1));
	}

	/**
	 * True when the reference card ends with the card's rank. A rank that is a suffix of another
	 * rank would also match.
	 */
	public boolean matchesSuffix(String reference, String card) {
		return reference.endsWith(card.substring(1));
	}

	public boolean isGameOver() {
		return gameOver;
	}

}
