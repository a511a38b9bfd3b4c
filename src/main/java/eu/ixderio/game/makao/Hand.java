/*
 * Holds one player's cards as shared sprites, found in GameAssets at the index Deck gives for a
 * card name, plus a pile, selected card names and counters. Adding shows the sprite before storing
 * it; removing only drops it from the hand list.
 */
package eu.ixderio.game.makao;

import java.util.ArrayList;
import java.util.List;

public class Hand {

	public String name;
	public List<Card> hand;
	public List<Card> pile;
	public List<String> selectedNames;
	public List<String> choices;
	public int cardCount, score;
	public boolean selected;
	
	// constructor
	public Hand(String handName){
		cardCount = 0;
		score = 0;
		name = handName;
		hand = new ArrayList<Card>();
		pile = new ArrayList<Card>();
		selectedNames = new ArrayList<String>();
		choices = new ArrayList<String>();
	}
	
	// add card to hand
	public boolean addCard(String card){
		boolean added = false;
		// An unknown name returns false and leaves the hand unchanged.
		if(Deck.indexOfCard(card) != -1){
			// add card sprite
			Card sprite = GameAssets.allSprites.get(Deck.indexOfCard(card));
			sprite.setVisible(true);	// display card
			added = this.hand.add(sprite);
		}
		return added;
	}
	
	// remove card from hand
	public boolean removeCard(String card) {
		
		int index = Deck.indexOfCard(card);
		Card cardSprite = GameAssets.allSprites.get(index);
		
		return this.hand.remove(cardSprite);
	}
	
	// toggle card selection state
	public void toggleSelection(String card){
		// Each call flips membership, so two calls with the same name restore the selection.
		if(!selectedNames.contains(card)){
			selectedNames.add(card);
		} else {
			selectedNames.remove(card);
		}
	}

}
