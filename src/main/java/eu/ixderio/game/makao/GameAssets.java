/*
 * Loads the game's shared images, sprites, paints, colours and sounds into static fields, and
 * draws speech bubbles into a caller's canvas at runtime. Images are cut from two asset files by
 * walking a table of byte lengths with a shared index, so each decode must happen in the same
 * order as the images in the file. loadUiAssets must run before loadCardAssets, because it creates
 * textPaint, and createGreenPanel draws with that paint. The private create helpers paint panels,
 * tabs and tracks onto new ARGB_8888 bitmaps. drawBubble uses textPaint and pfennigFont to draw
 * into any canvas it is given.
 */
package eu.ixderio.game.makao;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout.Alignment;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.SoundManager;

public final class GameAssets {
	/**
	 * Filled by loadUiAssets. The key "advancedmenu_hidesaybutton" maps to the same array as
	 * "advancedmenu_allowreqspecial", so both keys hold the same two sprite objects, and a state
	 * change on one shows on the other.
	 */
	public static Map<String, AnimatedSprite[]> advancedMenuSprites = new LinkedHashMap<String, AnimatedSprite[]>();
	
	/**
	 * greenPanel, chipFrame, labelBadge and hintBadge come from loadUiAssets. rotatedCardLeft and
	 * rotatedCardRight come from loadCardAssets, built from the card bitmaps at positions 3 and
	 * 11.
	 */
	public static Bitmap greenPanel, chipFrame, labelBadge, hintBadge, rotatedCardLeft, rotatedCardRight;
		
	/**
	 * Stays null until loadCardAssets runs, then holds one Card for each of the first 32
	 * Deck.ALL_CARDS entries, in that order. It is rebuilt only when null or empty. Positions 3,
	 * 11 and 24 onward are read below.
	 */
	public static List<Card> allSprites = null;
	
	public static Typeface pfennigFont;
	/**
	 * All four are created in loadUiAssets. createRoundedPanel, createGreenPanel,
	 * createScrollTrack and drawBubble each set textPaint's colour before drawing. drawBubble also
	 * leaves its text size and typeface changed, so any other code drawing text with it must set
	 * these first.
	 */
	public static Paint fillPaint, strokePaint, textPaint, borderPaint;
	/**
	 * Set in loadUiAssets. createTabBitmap reads colorPanel, colorPanelShade and colorGrey, and
	 * createScrollTrack reads colorPanel, so those helpers need the colours set first.
	 */
	public static int colorLight, colorCream, colorDark, colorPanel, colorPanelShade, colorGrey, colorStone, colorOlive;
	
	// Sprites
	public static AnimatedSprite toggleSprite, homeButton, nextButton, backButton, webButton, cardSlot1, cardSlot2, cardSlot3, cardSlot4,
		menuButton1, menuButton2, menuButton3, menuButton4, menuButton5, drawButton, deckDrawButton;
	private static Bitmap toggleOnBitmap, toggleOffBitmap, toggleHoverBitmap;
	/**
	 * colorChoices gets one sprite per Deck.SUITS entry in loadUiAssets; miniCards gets one per
	 * Deck.RANKS entry in loadCardAssets.
	 */
	public static AnimatedSprite[] colorChoices, miniCards;
	public static Bitmap tabBackground, scrollTrack, handBackground, cardBack;
	
	/**
	 * Swaps only the normal bitmap and keeps the hover bitmap. With false the sprite shows
	 * toggleOffBitmap, a blank ALPHA_8 bitmap. Needs toggleSprite from loadUiAssets.
	 */
	public static void updateToggle(boolean state){
		toggleSprite.setNormalBitmap(state ? toggleOnBitmap : toggleOffBitmap);
	}
	
	/**
	 * Filled in the order 0, 2, 1, 3. Index 0 is the first image left unscaled, and 2 is the next
	 * image scaled by density. Index 1 is a recoloured copy of 2, and 3 is 2 turned 180 degrees.
	 * Index 1 and 3 are built after 2 because both are derived from it.
	 */
	public static Bitmap[] sideBitmaps = new Bitmap[4];
	
	/**
	 * LinkedHashMap keeps each key at its first insertion position, so a later loadUiAssets run
	 * replaces the arrays without changing the order of the menu groups.
	 */
	public static Map<String, AnimatedSprite[]> menuSprites = new LinkedHashMap<String, AnimatedSprite[]>();
	
	// Byte lengths of the images packed one after another in the data files
	private static int[] blockLengths = {
		1145,235,9677,128,368,111734,
		9236,726,651,495,449,
		601,2439,348,357,360,566,
		602,301,310,395,373,
		314,320,674,510,9174,
		4435,5438,18385,17487,17536,
		17590,346,12121,14216, 15271,
		15638,13063,13880,12513,12766,
		12736,13999,16072,16659, 12491,
		14341,12522,13192,12730,15212,
		15524,16374,12270,13431,12372,
		12764,13783,13978,15554,17049,
		10895,15022,14046,14506,16200
	};
	/**
	 * Shared cursor into blockLengths for both loaders. loadUiAssets resets it to 5 and leaves it
	 * after the last suit icon. loadCardAssets then increments it once and uses it for the first
	 * card length. So the card lengths it reads depend on loadUiAssets having run first, and on
	 * Deck.SUITS.length.
	 */
	private static int blockIndex=1;
	
	/**
	 * Decodes the 32 card faces and the card back from data1.zip, then builds the hand background,
	 * the rotated and grey thumbnails and the sounds. createGreenPanel needs textPaint from
	 * loadUiAssets, and the code after the decode branch needs cardBack and allSprites to be
	 * filled.
	 */
	public static void loadCardAssets(Context context, AssetManager assets, int screenWidth, int screenHeight, float density){
		// Spacing passed to each card's setPathSpacing, for example 40 px at density 2.
		int extend=(int)(20*density);
		if(allSprites==null || allSprites.size()==0){
			allSprites=new ArrayList<Card>();
			blockIndex++;
			// The first card image starts at the byte offset held in blockLengths[33]. Each later
			// image starts where the one before it ended.
			int blockStart=blockLengths[33];
			try {
				InputStream in = assets.open("data1.zip");
				// Reads the whole asset into one buffer sized by available(). Only open and read
				// throw IOException here, and both run before any card is added, so on failure
				// allSprites stays empty and the next call tries again.
				byte[] block = new byte[in.available()];
				in.read(block);in.close();

				Bitmap preload;
				// Scales faces by 0.6 of density, so at density 2 a 200-px-wide image becomes 240
				// px wide.
				float cardScale=density*0.6f;
				for (int i = 0; i < 32; i++) {
					Bitmap bmp=BitmapFactory.decodeByteArray(block,blockStart,blockLengths[blockIndex]);
					bmp = Bitmap.createScaledBitmap(bmp,(int)(bmp.getWidth()*cardScale),(int)(bmp.getHeight()*cardScale),true);
					Card card=new Card(Deck.ALL_CARDS[i],bmp);
					card.setHoverBitmap(GameUtils.applyTint(card.getCurrentBitmap()));
					card.setPathSpacing(extend);
					allSprites.add(card);
					// Moves the offset past the bytes just decoded, then moves the index on to the
					// next length.
					blockStart+=blockLengths[blockIndex++];
				}
				// The card back is the block right after the 32 faces.
				preload=BitmapFactory.decodeByteArray(block,blockStart,blockLengths[blockIndex]);
				cardBack=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*cardScale),(int)(preload.getHeight()*cardScale),true);
				blockIndex++;
			} catch (IOException e) {}
		}
		// Uses the card back's width with height 0, so createGreenPanel falls back to its default
		// height of 27*density.
		handBackground = createGreenPanel(density,cardBack.getWidth(),0,Color.rgb(72,82,66));
		
		// Rotated thumbnails are 27*density wide and 1.3 times as tall: at density 2 that is 54 by
		// 70, since 54*1.3=70.2 is truncated.
		int scale = (int)(27*density);
		
		Bitmap cardAces=allSprites.get(3).getCurrentBitmap();
		Matrix mat = new Matrix();
		// Rotating through a matrix gives a bitmap the size of the rotated bounds, which the next
		// line squeezes into the fixed thumbnail size.
		mat.setRotate(-15,  cardAces.getWidth()/2, cardAces.getHeight()/2 );
		rotatedCardLeft = Bitmap.createBitmap(cardAces, 0, 0, cardAces.getWidth(), cardAces.getHeight(), mat, false);
		rotatedCardLeft=Bitmap.createScaledBitmap(rotatedCardLeft,scale,(int)(scale*1.3),false);
		cardAces=allSprites.get(11).getCurrentBitmap();
		mat.setRotate(15,  cardAces.getWidth()/2, cardAces.getHeight()/2 );
		rotatedCardRight = Bitmap.createBitmap(cardAces, 0, 0, cardAces.getWidth(), cardAces.getHeight(), mat, false);
		rotatedCardRight=Bitmap.createScaledBitmap(rotatedCardRight,scale,(int)(scale*1.3),false);
		
		// One grey thumbnail per rank, taken from the cards at positions 24 onward. At density 2
		// each is 162 high and 101 wide, since 162*0.625=101.25.
		miniCards=new AnimatedSprite[Deck.RANKS.length];
		int miniHeight=(int)(81*density);
		int miniWidth=(int)(miniHeight*0.625);
		Bitmap miniCard;
		for(int i=0;i<miniCards.length;i++){
			miniCard=GameUtils.grayscale(Bitmap.createScaledBitmap(allSprites.get(i+24).getCurrentBitmap(),miniWidth, miniHeight, true));
			miniCards[i]=new AnimatedSprite(miniCard);
			// The hover image is the grey thumbnail passed through adjustBrightness with factor 1.
			miniCards[i].setHoverBitmap(GameUtils.adjustBrightness(miniCard, 1));
		}
		
		//init sounds
		SoundManager.getInstance();
		SoundManager.init(context);
		SoundManager.loadSound(1, R.raw.sound1);
	    SoundManager.loadSound(2, R.raw.sound2);
	    SoundManager.loadSound(3, R.raw.sound3);
	    SoundManager.loadSound(4, R.raw.sound4);
	}
	
	/**
	 * Builds the font, paints, colours and every UI sprite from data2.zip, then the tab, menu
	 * buttons and scroll track. The guarded block runs only while its condition holds.
	 * tabBackground and scrollTrack are built only when null, but the five menu buttons are
	 * rebuilt on every call.
	 */
	public static void loadUiAssets(AssetManager assets, int screenWidth, int screenHeight, float density){
		// With screenHeight 329, sideBitmaps[0] is never assigned. This whole block then runs
		// again on every call, re-putting the same map keys with new sprites.
		if(sideBitmaps[0]==null||menuSprites==null){
			pfennigFont=Typeface.createFromAsset(assets, "pfennig.ttf");
			fillPaint=new Paint();fillPaint.setColor(Color.rgb(105,120,81));fillPaint.setStyle(Style.FILL);fillPaint.setAntiAlias(true);
			strokePaint=new Paint();strokePaint.setColor(Color.rgb(36,62,44));strokePaint.setStyle(Style.STROKE);strokePaint.setAntiAlias(true);
			borderPaint=new Paint();borderPaint.setColor(Color.rgb(160,144,128));borderPaint.setStyle(Style.FILL);borderPaint.setAntiAlias(true);
			
			textPaint=new Paint();textPaint.setStyle(Style.FILL);textPaint.setAntiAlias(true);
		    textPaint.setTypeface(pfennigFont);
			
			colorLight=Color.rgb(208,208,176);
			colorCream=Color.rgb(240,224,208);
			colorDark=Color.rgb(82,78,64);
			colorPanel=Color.rgb(104,130,112);
			colorPanelShade=Color.rgb(96,122,104);
			colorGrey=Color.rgb(89,83,83);
			colorStone=Color.rgb(86,83,76);
			colorOlive=Color.rgb(64,67,46);
			
			// The first decode offset is the value held in blockLengths[4], and lengths are read
			// from index 5 on.
			int blockStart=blockLengths[4];
			try {
			InputStream in = assets.open("data2.zip");
			byte[] block = new byte[in.available()];
			in.read(block);in.close();

				blockIndex=5;
				// At a height of 329 the first image is not decoded, only stepped over, so the next
				// decode still reads the second block.
				if(screenHeight!=329){
					// Each decode below takes its length from blockLengths[blockIndex++] and then
					// adds blockLengths[blockIndex-1] to blockStart. This keeps blockStart at the
					// first byte of the next image, so moving or removing a decode shifts every
					// image after it.
					sideBitmaps[0]=BitmapFactory.decodeByteArray(block,blockStart,blockLengths[blockIndex++]);
					blockStart+=blockLengths[blockIndex-1];
				} else {
					blockStart+=blockLengths[blockIndex++];
				}
				
				sideBitmaps[2]=BitmapFactory.decodeByteArray(block,blockStart,blockLengths[blockIndex++]);
				sideBitmaps[2]=Bitmap.createScaledBitmap(sideBitmaps[2],(int)(sideBitmaps[2].getWidth()*density),(int)(sideBitmaps[2].getHeight()*density),true);
				blockStart+=blockLengths[blockIndex-1];
				
				// Recoloured after scaling, so sideBitmaps[1] and sideBitmaps[2] have the same
				// size.
				sideBitmaps[1] = GameUtils.recolorPixels(sideBitmaps[2], 0xf0e0d0, 20);
				
				Matrix mat = new Matrix();
				mat.setRotate(180,  sideBitmaps[2].getWidth()/2, sideBitmaps[2].getHeight()/2 );
				sideBitmaps[3] = Bitmap.createBitmap(sideBitmaps[2], 0, 0, sideBitmaps[2].getWidth(), sideBitmaps[2].getHeight(), mat, false);
				
				Bitmap preload=BitmapFactory.decodeByteArray(block,blockStart,blockLengths[blockIndex++]);
				// Scales by 1.25*density, so at density 2 a 30-px image becomes 75 px.
				preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density*1.25f),(int)(preload.getHeight()*density*1.25f),true);
				toggleOnBitmap=preload;
				// The hit margin scales with density (40 px at density 2). The menu sprites below
				// use plain pixel margins.
				toggleSprite = new AnimatedSprite(toggleOnBitmap);toggleSprite.setHitMargin((int)(20*density));
				blockStart+=blockLengths[blockIndex - 1];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				toggleHoverBitmap=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density*1.25f),(int)(preload.getHeight()*density*1.25f),true);
				toggleSprite.setHoverBitmap(toggleHoverBitmap);
				blockStart+=blockLengths[blockIndex - 1];
				
				// empty bitmap sized from the unscaled hover image
				toggleOffBitmap=Bitmap.createBitmap((int)(preload.getWidth()*density*1.25f),(int)(preload.getHeight()*density*1.25f),Config.ALPHA_8);
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density*1.25f),(int)(preload.getHeight()*density*1.25f),true);
				drawButton=new AnimatedSprite(preload);
				drawButton.setHitMargin((int)(20*density));
				blockStart+=blockLengths[blockIndex - 1];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density*1.25f),(int)(preload.getHeight()*density*1.25f),true);
				drawButton.setHoverBitmap(preload);
				blockStart+=blockLengths[blockIndex - 1];
				// deckDrawButton takes drawButton's hover bitmap as its normal image and gets no
				// hover bitmap of its own.
				deckDrawButton=new AnimatedSprite(preload);
				deckDrawButton.setHitMargin((int)(20*density));
				
				// Each menu group decodes one image per option from consecutive blocks and derives
				// the hover and pressed images from the scaled normal image. The groups must stay
				// in this order to match the data file.
				AnimatedSprite[] menuLanguages=new AnimatedSprite[2];
				for (int i = 0; i < 2; i++) {
					preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
					preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
					menuLanguages[i] = new AnimatedSprite(preload);
					menuLanguages[i].setHoverBitmap(GameUtils.recolorPixels(menuLanguages[i].getCurrentBitmap(), 0xa0a0a0, 100));
					menuLanguages[i].setPressedBitmap(GameUtils.recolorPixels(menuLanguages[i].getCurrentBitmap(), 0xf0f0f0, 30));
					menuLanguages[i].setHitMargin(10);
					blockStart+=blockLengths[blockIndex - 1];
				}
				menuSprites.put("menu_languages", menuLanguages);
				
				AnimatedSprite[] menuPlayers=new AnimatedSprite[3];
				for (int i = 0; i < 3; i++) {
					preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
					preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
					menuPlayers[i] = new AnimatedSprite(preload);
					menuPlayers[i].setHoverBitmap(GameUtils.adjustBrightness(menuPlayers[i].getCurrentBitmap(), 0.7f));
					menuPlayers[i].setPressedBitmap(GameUtils.recolorPixels(menuPlayers[i].getCurrentBitmap(), 0xf0f0f0, 30));
					menuPlayers[i].setHitMargin(20);
					blockStart+=blockLengths[blockIndex - 1];
				}
				menuSprites.put("menu_players", menuPlayers);
				
				AnimatedSprite[] menuLevel=new AnimatedSprite[2];
				for (int i = 0; i < 2; i++) {
					preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
					preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
					menuLevel[i] = new AnimatedSprite(preload);
					menuLevel[i].setHoverBitmap(GameUtils.adjustBrightness(menuLevel[i].getCurrentBitmap(), 0.7f));
					menuLevel[i].setPressedBitmap(GameUtils.recolorPixels(menuLevel[i].getCurrentBitmap(), 0xf0f0f0, 30));
					menuLevel[i].setHitMargin(20);
					blockStart+=blockLengths[blockIndex - 1];
				}
				menuSprites.put("menu_level", menuLevel);
				
				AnimatedSprite[] menuSound=new AnimatedSprite[2];
				for (int i = 0; i < 2; i++) {
					preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
					preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
					menuSound[i] = new AnimatedSprite(preload);
					menuSound[i].setHoverBitmap(GameUtils.adjustBrightness(menuSound[i].getCurrentBitmap(), 0.7f));
					menuSound[i].setPressedBitmap(GameUtils.recolorPixels(menuSound[i].getCurrentBitmap(), 0xf0f0f0, 30));
					menuSound[i].setHitMargin(20);
					blockStart+=blockLengths[blockIndex - 1];
				}
				menuSprites.put("menu_sound", menuSound);
				
				AnimatedSprite[] advAllowReq=new AnimatedSprite[2];
				AnimatedSprite[] advReqValue=new AnimatedSprite[2];
				AnimatedSprite[] advSpecialFront=new AnimatedSprite[2];
				AnimatedSprite[] advReqAny=new AnimatedSprite[2];
				AnimatedSprite[] advMulti=new AnimatedSprite[2];
				// One decoded image serves all ten advanced-menu sprites, two per option. Every
				// hover and pressed image is derived from advAllowReq[i]'s bitmap, which is this
				// same image.
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
				for (int i = 0; i < 2; i++) {
					advAllowReq[i] = new AnimatedSprite(preload);
					advAllowReq[i].setHoverBitmap(GameUtils.adjustBrightness(advAllowReq[i].getCurrentBitmap(), 0.7f));
					advAllowReq[i].setPressedBitmap(GameUtils.recolorPixels(advAllowReq[i].getCurrentBitmap(), 0xf0f0f0, 50));
					advAllowReq[i].setHitMargin(20);
					
					advReqValue[i] = new AnimatedSprite(preload);
					advReqValue[i].setHoverBitmap(GameUtils.adjustBrightness(advAllowReq[i].getCurrentBitmap(), 0.7f));
					advReqValue[i].setPressedBitmap(GameUtils.recolorPixels(advAllowReq[i].getCurrentBitmap(), 0xf0f0f0, 50));
					advReqValue[i].setHitMargin(20);
					
					advSpecialFront[i] = new AnimatedSprite(preload);
					advSpecialFront[i].setHoverBitmap(GameUtils.adjustBrightness(advAllowReq[i].getCurrentBitmap(), 0.7f));
					advSpecialFront[i].setPressedBitmap(GameUtils.recolorPixels(advAllowReq[i].getCurrentBitmap(), 0xf0f0f0, 50));
					advSpecialFront[i].setHitMargin(20);
					
					advReqAny[i] = new AnimatedSprite(preload);
					advReqAny[i].setHoverBitmap(GameUtils.adjustBrightness(advAllowReq[i].getCurrentBitmap(), 0.7f));
					advReqAny[i].setPressedBitmap(GameUtils.recolorPixels(advAllowReq[i].getCurrentBitmap(), 0xf0f0f0, 50));
					advReqAny[i].setHitMargin(20);
					
					advMulti[i] = new AnimatedSprite(preload);
					advMulti[i].setHoverBitmap(GameUtils.adjustBrightness(advAllowReq[i].getCurrentBitmap(), 0.7f));
					advMulti[i].setPressedBitmap(GameUtils.recolorPixels(advAllowReq[i].getCurrentBitmap(), 0xf0f0f0, 50));
					advMulti[i].setHitMargin(20);
				}
				advancedMenuSprites.put("advancedmenu_allowreqspecial", advAllowReq);
				advancedMenuSprites.put("advancedmenu_reqvaluecard", advReqValue);
				advancedMenuSprites.put("advancedmenu_specialfront", advSpecialFront);
				advancedMenuSprites.put("advancedmenu_reqanycard", advReqAny);
				advancedMenuSprites.put("advancedmenu_multicard", advMulti);
				advancedMenuSprites.put("advancedmenu_hidesaybutton", advAllowReq);
				// The offset moves on only once here, because only one block was decoded for the
				// whole loop.
				blockStart+=blockLengths[blockIndex - 1];
				// the next block is skipped
				blockStart+=blockLengths[blockIndex++];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				// Icons for the home, next and back buttons are scaled by 0.9*density.
				preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density*0.9f),(int)(preload.getHeight()*density*0.9f),true);
				int scale = (int)(24 * density);
				// Places the icon on a square panel of 24*density, 2*density from the left and
				// centred vertically. At density 2 the panel is 48 px with the icon at x 4.
				preload = createRoundedPanel(screenHeight, scale, scale, 5 * density, density, preload, (int)(2 * density)); 
				
				// The home hover image comes from adjustSaturation, while next and back use
				// adjustBrightness.
				Bitmap preloadHighlighted=GameUtils.adjustSaturation(preload,6);
				homeButton = new AnimatedSprite(preload);
				homeButton.setHoverBitmap(preloadHighlighted);
				homeButton.setHitMargin(10);
				blockStart+=blockLengths[blockIndex - 1];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density*0.9f),(int)(preload.getHeight()*density*0.9f),true);
				// The panel goes into its own variable so preload still holds the bare icon, which
				// the back button rotates below.
				Bitmap panel = createRoundedPanel(screenHeight, scale, scale, 5 * density, density, preload, (int)(8 * density)); 
				preloadHighlighted=GameUtils.adjustBrightness(panel, 0.7f);
				nextButton = new AnimatedSprite(panel);
				nextButton.setHoverBitmap(preloadHighlighted);
				nextButton.setHitMargin(30);
				blockStart+=blockLengths[blockIndex - 1];
				
				// the same icon turned upside down
				mat = new Matrix();
				mat.setRotate(180,  preload.getWidth()/2, preload.getHeight()/2);
				preload = Bitmap.createBitmap(preload, 0, 0, preload.getWidth(), preload.getHeight(), mat, false);
				preload = createRoundedPanel(screenHeight, scale, scale, 5 * density, density, preload, (int)(6 * density)); 
				preloadHighlighted=GameUtils.adjustBrightness(preload, 0.7f);
				backButton = new AnimatedSprite(preload);
				backButton.setHoverBitmap(preloadHighlighted);
				backButton.setHitMargin(30);	
				
				// A plain 30*density panel with no overlay. Both the normal and hover images are
				// recoloured copies of it that differ only in the last argument.
				panel=createRoundedPanel(screenHeight, (int)(30 * density), (int)(30 * density), 5 * density, density, null, 0);
				preload=GameUtils.recolorPixels(panel, 192, 140);preloadHighlighted=GameUtils.recolorPixels(panel, 192, 200);
				webButton = new AnimatedSprite(preload);webButton.setHoverBitmap(preloadHighlighted);webButton.setHitMargin(10);
				
				// Zero width, height and colour select the defaults of 56 by 27 times density and
				// the default inner colour.
				greenPanel = createGreenPanel(density,0,0,0);
				createGreenPanel(density,0,0,Color.rgb(43,59,46));//unused
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				labelBadge = Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
				blockStart+=blockLengths[blockIndex - 1];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				chipFrame = Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
				blockStart+=blockLengths[blockIndex - 1];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				hintBadge = Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
				blockStart+=blockLengths[blockIndex - 1];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
				blockStart+=blockLengths[blockIndex - 1];
				
				preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
				Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*density),(int)(preload.getHeight()*density),true);
				blockStart+=blockLengths[blockIndex - 1];
				
				// Suit icons are scaled by density/5: at density 2 the factor is 0.4, so a 100-px
				// icon becomes 40 px.
				float miniScale=density/5f;
					colorChoices=new AnimatedSprite[Deck.SUITS.length];
					for (int i = 0; i < colorChoices.length; i++) {
						preload=BitmapFactory.decodeByteArray(block, blockStart, blockLengths[blockIndex++]);
						preload=Bitmap.createScaledBitmap(preload,(int)(preload.getWidth()*miniScale),(int)(preload.getHeight()*miniScale),true);
						colorChoices[i] = new AnimatedSprite(preload);
						colorChoices[i].setHoverBitmap(GameUtils.recolorPixels(colorChoices[i].getCurrentBitmap(), 0xa0a0a0, 100));
						colorChoices[i].setPressedBitmap(GameUtils.recolorPixels(colorChoices[i].getCurrentBitmap(), 0xf0f0f0, 30));
						colorChoices[i].setHitMargin(10);
						blockStart+=blockLengths[blockIndex - 1];
					}
				int width=(int)(144*density);
				int height=(int)(33*density);
				float round=5*density;
				// A 144 by 33 times density panel with chipFrame drawn 5*density from the left. At
				// density 2 that is 288 by 66 with the frame at x 10.
				preload=createRoundedPanel(screenHeight, width, height, round, density, chipFrame, (int)round);
				preloadHighlighted = GameUtils.adjustBrightness(preload, 0.7f);
				
				// All four slots share one normal bitmap and one hover bitmap, so drawing into
				// either bitmap changes all four.
				cardSlot1=new AnimatedSprite(preload);
				cardSlot2=new AnimatedSprite(preload);
				cardSlot3=new AnimatedSprite(preload);
				cardSlot4=new AnimatedSprite(preload);
				cardSlot1.setHoverBitmap(preloadHighlighted);
				cardSlot2.setHoverBitmap(preloadHighlighted);
				cardSlot3.setHoverBitmap(preloadHighlighted);
				cardSlot4.setHoverBitmap(preloadHighlighted);
				
				cardSlot1.setHitMargin(5);cardSlot2.setHitMargin(5);cardSlot3.setHitMargin(5);cardSlot4.setHitMargin(5);
				
			} catch (IOException e) {}
		}

		float radius=7*density;
		int extend=(int)(29*density);
		if(tabBackground==null){
			int width=(int)(94*density);
			int height=(int)(160*density);
			// At density 2 the tab is 188 by 320 with radius 14 and extend 58.
			tabBackground=createTabBitmap(width,height,radius,extend);
		}
		
		extend=0;
		radius=5*density;
		int combX=(int)(100*density);
		int combY=(int)(32*density);
		// No overlay is passed, so extend (0) as overlayX has no effect. Only 100 by 32 times
		// density and the radius shape the buttons.
		Bitmap preload=createRoundedPanel(screenHeight,combX,combY,radius,density,null,extend);
		Bitmap preloadHighlighted=GameUtils.adjustBrightness(preload, 0.7f);
		menuButton1=new AnimatedSprite(preload);
		menuButton2=new AnimatedSprite(preload);
		menuButton3=new AnimatedSprite(preload);
		menuButton4=new AnimatedSprite(preload);
		menuButton5=new AnimatedSprite(preload);
		
		menuButton1.setHoverBitmap(preloadHighlighted);
		menuButton2.setHoverBitmap(preloadHighlighted);
		menuButton3.setHoverBitmap(preloadHighlighted);
		menuButton4.setHoverBitmap(preloadHighlighted);
		menuButton5.setHoverBitmap(preloadHighlighted);
		combX=(int)(18*density);
		combY=(int)(28*density);
		extend=(int)(5*density);
		// The track is 18 by 28 times density with corner radius 5*density, and it is built only
		// once.
		if(scrollTrack==null)scrollTrack=createScrollTrack(combX,combY,extend);
	}
	
	/**
	 * Paints a bevelled rounded panel with textPaint and leaves its colour changed. A full-size
	 * dark layer comes first. A lighter layer 1 px smaller on the right and bottom follows,
	 * leaving a 1-px dark edge there. A third layer is inset 1*density top-left and 2*density
	 * bottom-right. Last is a highlight over the upper half with 2*density corners. An overlay, if
	 * given, is drawn at overlayX and centred vertically: height 66 with a 40-px overlay puts it
	 * at y 13.
	 */
	private static Bitmap createRoundedPanel(int screenHeight, int width, int height, float radius, float density, Bitmap overlay, int overlayX){
		Bitmap panel = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas();canvas.setBitmap(panel);
			
			textPaint.setColor(Color.rgb(53, 48, 35));
			RectF outerRect=new RectF(0, 0, width, height);
			canvas.drawRoundRect(outerRect, radius, radius, textPaint);
			textPaint.setColor(Color.rgb(160,144,128));
			outerRect=new RectF(0, 0, width-1, height-1);
			canvas.drawRoundRect(outerRect, radius, radius, textPaint);
			
			textPaint.setColor(Color.rgb(184,172,140));
			outerRect=new RectF(1*density, 1*density, width-2*density, height-2*density);
			canvas.drawRoundRect(outerRect, radius, radius, textPaint);
			
			textPaint.setColor(Color.rgb(200,188,156));
			outerRect=new RectF(2*density, 2*density, width-3*density, height/2);
			canvas.drawRoundRect(outerRect, 2*density, 2*density, textPaint);
			if(overlay!=null)canvas.drawBitmap(overlay,overlayX,(height-overlay.getHeight())/2,textPaint);
			return panel;
	}
	
	/**
	 * Paints a rounded rect in colorPanel. A square-cornered colorPanelShade rect from extend/2
	 * down then covers the lower rounded corners. A colorGrey rect from extend down, inset 2 px
	 * left, right and bottom, goes on top. At 188 by 320 with extend 58, the shade starts at y 29
	 * and the grey spans y 58 to 318 and x 2 to 186. It uses its own paints, so textPaint is
	 * untouched.
	 */
	private static Bitmap createTabBitmap(int width, int height, float radius, int extend){
		
		Bitmap tabBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tbCanvas=new Canvas();
		tbCanvas.setBitmap(tabBackground);
		
		Paint ourPaint=new Paint();
		ourPaint.setColor(colorPanel);ourPaint.setStyle(Style.FILL);ourPaint.setAntiAlias(true);
		RectF outerRect=new RectF(0, 0, width, height);
		tbCanvas.drawRoundRect(outerRect, radius,  radius, ourPaint);
		
		Paint ourPaint2=new Paint();
		ourPaint2.setColor(colorPanelShade);ourPaint2.setStyle(Style.FILL);ourPaint2.setAntiAlias(true);
		Rect innerRect = new Rect(0, extend/2, width, height);
		tbCanvas.drawRect(innerRect, ourPaint2);
		
		Paint ourPaint3=new Paint();
		ourPaint3.setColor(colorGrey);ourPaint3.setStyle(Style.FILL);ourPaint3.setAntiAlias(true);
		innerRect = new Rect(2, extend, width-2, height-2);
		tbCanvas.drawRect(innerRect, ourPaint3);
		return tabBackground;
	}

	/**
	 * Zero width or height picks 56*density or 27*density. A dark green outer rounded rect is
	 * drawn, then an inner one inset by 1*density in overrideColor. When overrideColor is 0 the
	 * default inner colour is used instead, so a fully transparent override is never drawn. Leaves
	 * textPaint's colour changed.
	 */
	private static Bitmap createGreenPanel(float density, int width, int height, int overrideColor){
		if(width==0)width=(int)(56*density);
		if(height==0)height=(int)(27*density);
		float round=5*density;
		
		Bitmap greenPanel = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas();
		canvas.setBitmap(greenPanel);
		float inside=1*density;
		textPaint.setColor(Color.rgb(32,62,16));
		RectF randRect=new RectF(0, 0, width, height);
		canvas.drawRoundRect(randRect, round, round, textPaint);
		
		if(overrideColor!=0)textPaint.setColor(overrideColor);
		else{textPaint.setColor(Color.rgb(23,39,26));}
		randRect=new RectF(inside, inside, width-inside, height-inside);
		canvas.drawRoundRect(randRect, round, round, textPaint);
		return greenPanel;
	}
	
	/**
	 * Draws a rounded rect 2*round high at the top, then a plain rect from y=round to the bottom
	 * that covers its lower half, so only the top corners stay round. At 36 by 56 with round 10,
	 * the rounded part spans y 0 to 20 and the square part y 10 to 56.
	 */
	private static Bitmap createScrollTrack(int width, int height, float round){
			Bitmap scrollTrack=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas();canvas.setBitmap(scrollTrack);
			textPaint.setColor(colorPanel);
			RectF outerRect=new RectF(0, 0, width, round*2);
			canvas.drawRoundRect(outerRect, round, round, textPaint);
			outerRect=new RectF(0, round, width, height);
			canvas.drawRect(outerRect, textPaint);
			return scrollTrack;
	}
	
	// Draws a speech bubble with HTML text, its tail pointing towards the given seat (0-3)
	public static void drawBubble(Canvas canvas, int seat, String text, boolean hasColor){
		// Sizes and positions come from GameView's density and screen size. A seat outside 0 to 3
		// leaves left and top at 0 and the tail path empty, so the bubble sits at the canvas's
		// top-left with no tail.
		float density = GameView.density;
		
		float radius = 14 * density;
		float textRadius = 12 * density;
		
		int panelWidth = (int)(145 * density);
		int panelHeight = (int)(72 * density);
		int left = 0, top = 0, right = 0, bottom = 0; 
		switch (seat) {
		case 0:
			// Example at density 2 on an 800 by 480 screen: the panel is 290 by 144, so seat 0
			// gets left 255 and top 480-144-80=256.
			left = (GameView.screenWidth - panelWidth) / 2;
			top = (int)(GameView.screenHeight - panelHeight - 40 * density);
			break;
		case 1:
			left = (int)(35 * density);
			top = (GameView.screenHeight - panelHeight) / 2;
			break;
		case 2:
			left = (GameView.screenWidth - panelWidth) / 2;
			top = (int)(60 * density);
			break;
		case 3:
			left = (int)(GameView.screenWidth - panelWidth - 35 * density);
			top = (GameView.screenHeight - panelHeight) / 2;
			break;
		}
	
		right = left + panelWidth;
		bottom = top + panelHeight;
		
		textPaint.setColor(Color.rgb(148,130,90));
		RectF randRect = new RectF(left, top, right, bottom);
		canvas.drawRoundRect(randRect, radius, radius, textPaint);
		
		Path arrow = new Path();
		float anchor = 0;
		switch (seat) {
		// Each tail is a triangle starting at the middle of the edge that faces the seat. It
		// reaches 28*density sideways and 16*density beyond the edge (10*density above for the
		// side seats), then closes back onto the edge.
		case 0:
			anchor = left + panelWidth / 2;
			arrow.moveTo(anchor, bottom);
			arrow.lineTo(anchor + 28 * density, bottom + 16 * density);
			arrow.lineTo(anchor + 10 * density, bottom);
			break;
		case 1:
			anchor = top + panelHeight / 2;
			arrow.moveTo(left, anchor);
			arrow.lineTo(left - 28 * density, anchor - 10 * density);
			arrow.lineTo(left , anchor + 6 * density);
			break;
		case 2:
			anchor = left + panelWidth / 2;
			arrow.moveTo(anchor, top);
			arrow.lineTo(anchor + 28 * density, top - 16 * density);
			arrow.lineTo(anchor + 10 * density, top);
			break;
		case 3:
			anchor = top + panelHeight / 2;
			arrow.moveTo(right, anchor);
			arrow.lineTo(right + 28 * density, anchor - 10 * density);
			arrow.lineTo(right , anchor + 6 * density);
			break;
		}
		canvas.drawPath(arrow, textPaint);
		if (hasColor)
			textPaint.setColor(Color.rgb(255,234,150));
		else
			textPaint.setColor(Color.rgb(209,194,160));
		// The tail keeps the border colour; only the body gets the inner fill, inset by 2 px.
		randRect = new RectF(left + 2, top + 2, right - 2, bottom - 2);
		canvas.drawRoundRect(randRect, textRadius, textRadius, textPaint);
		
		textPaint.setColor(Color.rgb(72,68,54));
		// These text settings stay on the shared textPaint after the method returns.
		textPaint.setTypeface(pfennigFont);
		textPaint.setTextSize(16 * density);
		
		TextPaint paint = new TextPaint(textPaint);
		Spanned html = Html.fromHtml(text);
		// The layout is panelWidth-20*density wide with line spacing 0.8. getWidth returns that
		// same width, so the translation below leaves 10*density on each side and starts the text
		// 10*density below the top.
		StaticLayout localLayout = new StaticLayout(html, paint, (int)(panelWidth - 20 * density), Alignment.ALIGN_CENTER, 0.8F, 0.0F, false);
		// save and restore undo the translation, so the caller's canvas transform is unchanged
		// afterwards.
		canvas.save();
		canvas.translate(left + (panelWidth - localLayout.getWidth()) / 2, top + 10 * density);
		localLayout.draw(canvas);
		canvas.restore();
	}
}
