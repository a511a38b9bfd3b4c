package eu.ixderio.game.makao;

import eu.ixderio.game.makao.support.GameUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the entire card deck in the Makao game.
 */
public class Deck
{
    /** All possible suits of the playing cards. */
    public static final String SUITS[] = {"p", "m", "z", "t"};
    /** All possible ranks of the playing cards. */
    public static final String RANKS[] = {"2", "3", "4", "a", "7", "8", "9", "x"};
    /** All the Makao cards. */
    public static final String ALL_CARDS[] = {SUITS[0] + RANKS[0], SUITS[0] + RANKS[1], SUITS[0] + RANKS[2], SUITS[0] + RANKS[3], SUITS[0] + RANKS[4], SUITS[0] + RANKS[5], SUITS[0] + RANKS[6], SUITS[0] + RANKS[7], 
                                       SUITS[1] + RANKS[0], SUITS[1] + RANKS[1], SUITS[1] + RANKS[2], SUITS[1] + RANKS[3], SUITS[1] + RANKS[4], SUITS[1] + RANKS[5], SUITS[1] + RANKS[6], SUITS[1] + RANKS[7], 
                                       SUITS[2] + RANKS[0], SUITS[2] + RANKS[1], SUITS[2] + RANKS[2], SUITS[2] + RANKS[3], SUITS[2] + RANKS[4], SUITS[2] + RANKS[5], SUITS[2] + RANKS[6], SUITS[2] + RANKS[7], 
                                       SUITS[3] + RANKS[0], SUITS[3] + RANKS[1], SUITS[3] + RANKS[2], SUITS[3] + RANKS[3], SUITS[3] + RANKS[4], SUITS[3] + RANKS[5], SUITS[3] + RANKS[6], SUITS[3] + RANKS[7]}; // all 32 possible cards, e.g. 'p2'
    
    // the cards of the deck
    private List<String> cards;
    
    // the card pointer. where to draw next
    private int cursor = 0;
    
    /**
     * Returns the index of a card in the card deck.
     * 
     * @param card card id to find
     * @return the index (0-31), or -1 if card is not found.
     */
    public static int indexOfCard(String card)
    {
        // Linear search over 32 entries. A null card returns -1, since equals(null) is false.
        for (int i = 0; i < ALL_CARDS.length; i++)
        {
            if (ALL_CARDS[i].equals(card))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds all the specified cards to the end of the deck.
     * 
     * @param cards list of cards to add to the end of the deck.
     */
    public void addAll(List<String> cards)
    {
        // Appends after the existing cards and leaves the cursor as it is.
        for (int i = 0, size = cards.size(); i < size; i++)
        {
            this.cards.add(cards.get(i));
        }
    }
    
    /**
     * Returns the number of cards remaining in the deck.
     * 
     * @return the number of remaining cards.
     */
    public int remaining()
    {
        // Only cards at or after the cursor count as remaining.
        return this.cards.size() - cursor;
    }
    
    /**
     * Returns all the cards in the deck.
     * 
     * @return the deck.
     */
    public List<String> getCards()
    {
        // Returns the live list, so changes by the caller change the deck.
        return this.cards;
    }

    /**
     * Returns a number of cards from the top of the deck, without removing them.
     * 
     * @param cardCount number of cards to return.
     * @return cards list of the cards on the top of the deck.
     */
    public List<String> peek(int cardCount)
    {
        List<String> cards = new ArrayList<String>();
        
        // All or nothing: if fewer than cardCount cards remain, the result is empty. Zero or a
        // negative count also gives an empty list.
        if (remaining() >= cardCount)
        {
            for (int i = 0; i < cardCount; i++)
            {
                cards.add(this.cards.get(this.cursor + i));
            }
        }
        return cards;
    }
    
    /**
     * Resets the deck to a newly created set of cards.
     */
    public void reset()
    {
        // Builds a fresh list in ALL_CARDS order and leaves the cursor as it is. shuffle() resets
        // the cursor.
        this.cards = new ArrayList<String>();
        for (int i = 0; i < ALL_CARDS.length; i++)
        {
            this.cards.add(ALL_CARDS[i]);
        }
    }
    
    /**
     * Shuffles the deck.
     */
    public void shuffle()
    {
        // reset the index to the top of the deck
        cursor = 0;
        // swap each card with a random one
        for (int i = 0; i < this.cards.size(); i++)
        {
            // Each position swaps with itself or a later position, so every order is equally
            // likely.
            int rnd = GameUtils.randomInt(i, this.cards.size() - 1);
            String buf = this.cards.get(rnd);
            this.cards.set(rnd, this.cards.get(i));
            this.cards.set(i, buf);
        }
    }
    
    /**
     * Draws a card from the top, and removes it from the set.
     * 
     * @return the value of the drawn card, or null if the deck is empty.
     */
    public String draw()
    {
        if (remaining() > 0)
        {
            // Removes list element 0 without moving the cursor. The list shrinks, so remaining()
            // drops by one.
            return this.cards.remove(0);
        }
        return null;
    }
    
    /**
     * Retrieves and removes the card at a relative index (0 representing the top card of the deck).
     * 
     * @param index the relative index of the card (from the top).
     * @return card at index, or null if the deck is empty.
     */
    public String removeAt(int index)
    {
        if (remaining() > 0)
        {
            // The index counts from the cursor. The guard only checks that the deck isn't empty,
            // so the caller must keep the index below remaining(), or ArrayList throws
            // IndexOutOfBoundsException.
            return this.cards.remove(cursor + index);
        }
        return null;
    }
}
