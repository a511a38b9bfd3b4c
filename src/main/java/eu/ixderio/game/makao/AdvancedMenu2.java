/*
 * Shows the advanced rule settings as rows of two-option toggles whose values live in static
 * strings on GameView as "on" or "off". enter translates the labels, places the corner buttons and
 * labels by screen density, then syncs toggle selection. tick fades the screen in and makes the
 * listed sprites visible. draw paints everything and re-places each toggle pair beside its
 * measured option text on every frame. handleTouch has two phases: a press records the hit control
 * in state.pressedControl, and a release over that same control stores and persists the new value
 * or sets state.pendingState for the corner buttons.
 */
package eu.ixderio.game.makao;

import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.MenuConstants;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

public class AdvancedMenu2 implements Screen {
	/**
	 * Supplies the shared touch flags and coordinates, pressedControl, pendingState and the
	 * activity that handleTouch reads and writes.
	 */
	private GameView state;
	/**
	 * Fade-in progress: tick raises it by 15 from 0 while it is under 99, so it runs 0, 15, ...,
	 * 90 and stops at 105; draw shows the overlay below 99 and the solid background above it.
	 */
	private int fadeAlpha = 0;
	/**
	 * The translated title and the label beside the back button, with that label's baseline
	 * position; all are set in enter.
	 */
	private String title;
	private String settingsLabel;
	private int settingsX = 0;
	private int settingsY = 0;

	/**
	 * Each row's translated label and its baseline position, set in enter and read by draw to lay
	 * out the row and its toggle pair.
	 */
	private String requestCardText = "";
	private int requestCardX = 0;
	private int requestCardY = 0;

	private String requestModeText = "";
	private int requestModeX = 0;
	private int requestModeY = 0;

	private String specialFrontText = "";
	private int specialFrontX = 0;
	private int specialFrontY = 0;

	private String anyCardText = "";
	private int anyCardX = 0;
	private int anyCardY = 0;
	
	public AdvancedMenu2(GameView gv) {
		this.state = gv;
	}	
	
    /**
     * Each setting has a pair of sprites, and exactly one of them ends up selected: element 1 when
     * the value equals "on", element 0 otherwise. Because the literal is compared, null or any
     * other text also takes the else branch. Called from enter and after every stored change, so
     * the selection follows the static values.
     */
    private void refreshToggles() {
    	if("on".equals(GameView.specialAllowReq)) {
    		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[0].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[1].setSelected(true);    		
    	} else {
    		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[1].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[0].setSelected(true);
    	}
    	
    	if("on".equals(GameView.specialLower)) {
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[0].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[1].setSelected(true);    		
    	} else {
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[1].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[0].setSelected(true);
    	}
    	
    	if("on".equals(GameView.specialFront)) {
    		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[0].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[1].setSelected(true);    		
    	} else {
    		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[1].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[0].setSelected(true);
    	}
    	
    	if("on".equals(GameView.reqAnyCard)) {
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[0].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[1].setSelected(true);    		
    	} else {
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[1].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[0].setSelected(true);
    	}
    	
    	// The multicard pair is synced like the others, even though tick hides it and draw gives
    	// it no row.
    	if("on".equals(GameView.multiCard)) {
    		GameAssets.advancedMenuSprites.get("advancedmenu_multicard")[0].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_multicard")[1].setSelected(true);    		
    	} else {
    		GameAssets.advancedMenuSprites.get("advancedmenu_multicard")[1].setSelected(false);
    		GameAssets.advancedMenuSprites.get("advancedmenu_multicard")[0].setSelected(true);
    	}    	
    }	

	@Override
	public void enter() {
		title = Translations.getTranslation("submenu_advanced", GameView.language);
		// Reset on every entry, so the fade-in replays each time the screen opens.
		fadeAlpha = 0;
		
		// The home button sits 3px in from the top-right corner and the back button 3px in from
		// the bottom-left, both measured from their current bitmap sizes.
		GameAssets.homeButton.x = (GameView.screenWidth - GameAssets.homeButton.getCurrentBitmap().getWidth()) - 3;
		GameAssets.homeButton.y = 3;
		GameAssets.homeButton.setVisible(true);

		GameAssets.backButton.x = 3;
		GameAssets.backButton.y = (GameView.screenHeight - GameAssets.backButton.getCurrentBitmap().getHeight()) - 3;   		
		GameAssets.backButton.setVisible(true);
		
		settingsLabel = Translations.getTranslation("menu_settings", GameView.language);
		// The settings label sits 10dp right of the back button, with its baseline 10dp above
		// the bottom edge.
		settingsX = GameAssets.backButton.x + GameAssets.backButton.getCurrentBitmap().getWidth() + (int)(10*GameView.density);
		settingsY = GameView.screenHeight - (int)(10*GameView.density);
				
		GameAssets.textPaint.setColor(GameAssets.colorCream);		
		
		// Rows start 10dp from the left with baselines 50dp apart, from 65dp down to 215dp; with
		// density 2 the first baseline falls at y 130.
		requestCardText = Translations.getTranslation("advanced_requestvalue_card", GameView.language);
		requestCardX = (int)(10*GameView.density);
		requestCardY = (int)(65*GameView.density);	
		
		requestModeText = Translations.getTranslation("advanced_requestvalue_mode", GameView.language);
		requestModeX = (int)(10*GameView.density);
		requestModeY = (int)(115*GameView.density);
		
		anyCardText = Translations.getTranslation("advanced_request_anycard", GameView.language);
		anyCardX = (int)(10*GameView.density);
		anyCardY = (int)(165*GameView.density);
		
		specialFrontText = Translations.getTranslation("advanced_specialcard_front", GameView.language);
		specialFrontX = (int)(10*GameView.density);
		specialFrontY = (int)(215*GameView.density);
  		
		// Run after the labels are set, so each pair shows the current GameView value when the
		// screen opens.
		refreshToggles();
	}

	@Override
	public void exit() {
		// Puts the shared toggle sprite and draw button back on automatic frame updates as the
		// screen is left.
		GameAssets.toggleSprite.autoUpdateFrame();
		GameAssets.drawButton.autoUpdateFrame();
	}

	@Override
	public void tick() {
		if(fadeAlpha < 99) {
			fadeAlpha += 15;
		}
		
		// Only sprites whose map key appears in MenuConstants.advancedMenuKeys are made visible,
		// and this runs on every tick, so their visibility is set again each frame.
		for(String tpl : MenuConstants.advancedMenuKeys) {
			for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.advancedMenuSprites.entrySet()) {
				if(tpl.equals(entry.getKey())) {
					for(int i=0; i<entry.getValue().length; i++) {
						entry.getValue()[i].setVisible(true);
					}					
				}
			}		
		}	
		
		// Hidden after the loop, so the multicard pair stays invisible on every tick even if its
		// key is in the list.
		GameAssets.advancedMenuSprites.get("advancedmenu_multicard")[0].setVisible(false);
		GameAssets.advancedMenuSprites.get("advancedmenu_multicard")[1].setVisible(false);
	}

	@Override
	public void draw(Canvas canvas) {
		// The solid background is drawn only once the fade is done; during the fade, the overlay
		// drawn at the end covers the frame instead.
		if(fadeAlpha > 99) {
			canvas.drawColor(Color.rgb(109, 112, 89));
		}
		
		//BG
		canvas.drawBitmap(GameAssets.sideBitmaps[1], 30f*GameView.density, -80f*GameView.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], -140f*GameView.density, GameView.screenHeight-106*GameView.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1],GameView.screenWidth-104*GameView.density, -88f*GameView.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], GameView.screenWidth-138*GameView.density, GameView.screenHeight-71*GameView.density, null);		
		
		//Title
		GameAssets.textPaint.setColor(Color.rgb(99, 109, 82));
		// The shared textPaint fills the title bar as well as drawing text, so its colour and size
		// are set again before each use rather than relying on values left by earlier drawing.
		canvas.drawRect(0f, 0, GameView.screenWidth, 39*GameView.density, GameAssets.textPaint);
		GameAssets.textPaint.setColor(Color.rgb(86, 83, 76));
		canvas.drawLine(0f, 39*GameView.density, GameView.screenWidth, 39*GameView.density, GameAssets.textPaint);
		GameAssets.textPaint.setColor(GameAssets.colorLight);
		GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
		GameAssets.textPaint.setTextSize(22*GameView.density);
		canvas.drawText(title, 10f*GameView.density, 30f*GameView.density, GameAssets.textPaint);

		//Corner buttons
		GameAssets.homeButton.draw(canvas);
		GameAssets.backButton.draw(canvas);
		GameAssets.textPaint.setColor(GameAssets.colorLight);
		GameAssets.textPaint.setTextSize(16*GameView.density);
		canvas.drawText(settingsLabel, settingsX, settingsY, GameAssets.textPaint);
		
		// Row layout offsets: option text sits 24dp below the row label and 85dp right of it, the
		// second option a further 120dp right, and each toggle 5dp after its option text.
		int langDiffY = (int)(24*GameView.density);
		int langDiffX = (int)(5*GameView.density);
		int langYesX = (int)(85*GameView.density);

		//*************************
		//Special lower value
		//*************************
		GameAssets.textPaint.setColor(GameAssets.colorCream);
		GameAssets.textPaint.setTextSize(17*GameView.density);
		canvas.drawText(requestCardText, requestCardX, requestCardY, GameAssets.textPaint);		
		
		GameAssets.textPaint.setColor(Color.rgb(224, 224, 176));
		GameAssets.textPaint.setTextSize(14*GameView.density);
		// This row's two options use the card2 and card9 translations instead of yes and no.
		String cardYes = Translations.getTranslation("card2", GameView.language).toLowerCase();
		String cardNo = Translations.getTranslation("card9", GameView.language).toLowerCase();
		canvas.drawText(cardYes, requestCardX+langYesX, requestCardY+langDiffY, GameAssets.textPaint);
		// Toggles are placed here and not in enter because their x depends on the option width
		// measured at the 14dp size just set. With density 1, a row at x 10 and a 20px option
		// gives x = 10+85+20+5 = 120, and y is the option baseline minus 18dp, e.g. 65+24-18 = 71.
		// handleTouch hit-tests against these positions from the last drawn frame.
		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[0].x = requestCardX+langYesX+(int)(GameAssets.textPaint.measureText(cardYes))+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[0].y = requestCardY+langDiffY-(int)(18*GameView.density);
		canvas.drawText(cardNo, requestCardX+langYesX+(120*GameView.density), requestCardY+langDiffY, GameAssets.textPaint);
		// The second toggle follows the same rule, with its option text 120dp further right; with
		// density 1 and a 15px option, x = 10+85+15+120+5 = 235.
		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[1].x = requestCardX+langYesX+(int)(GameAssets.textPaint.measureText(cardNo))+(int)(120*GameView.density)+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_reqvaluecard")[1].y = requestCardY+langDiffY-(int)(18*GameView.density);
		
		//*************************
		//Special mode
		//*************************
		GameAssets.textPaint.setColor(GameAssets.colorCream);
		GameAssets.textPaint.setTextSize(17*GameView.density);
		canvas.drawText(requestModeText, requestModeX, requestModeY, GameAssets.textPaint);		
		
		GameAssets.textPaint.setColor(Color.rgb(224, 224, 176));
		GameAssets.textPaint.setTextSize(14*GameView.density);
		// yes and no are fetched once here and reused for the remaining rows.
		String yes = Translations.getTranslation("yes", GameView.language).toLowerCase();
		String no = Translations.getTranslation("no", GameView.language).toLowerCase();
		canvas.drawText(yes, requestModeX+langYesX, requestModeY+langDiffY, GameAssets.textPaint);
		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[0].x = requestModeX+langYesX+(int)(GameAssets.textPaint.measureText(yes))+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[0].y = requestModeY+langDiffY-(int)(18*GameView.density);
		canvas.drawText(no, requestModeX+langYesX+(120*GameView.density), requestModeY+langDiffY, GameAssets.textPaint);
		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[1].x = requestModeX+langYesX+(int)(GameAssets.textPaint.measureText(no))+(int)(120*GameView.density)+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_allowreqspecial")[1].y = requestModeY+langDiffY-(int)(18*GameView.density);
		
		//*************************
		//Any card
		//*************************
		GameAssets.textPaint.setColor(GameAssets.colorCream);
		GameAssets.textPaint.setTextSize(17*GameView.density);
		canvas.drawText(anyCardText, anyCardX, anyCardY, GameAssets.textPaint);		
		
		GameAssets.textPaint.setColor(Color.rgb(224, 224, 176));
		GameAssets.textPaint.setTextSize(14*GameView.density);
		canvas.drawText(yes, anyCardX+langYesX, anyCardY+langDiffY, GameAssets.textPaint);
		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[0].x = anyCardX+langYesX+(int)(GameAssets.textPaint.measureText(yes))+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[0].y = anyCardY+langDiffY-(int)(18*GameView.density);
		canvas.drawText(no, anyCardX+langYesX+(120*GameView.density), anyCardY+langDiffY, GameAssets.textPaint);
		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[1].x = anyCardX+langYesX+(int)(GameAssets.textPaint.measureText(no))+(int)(120*GameView.density)+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_reqanycard")[1].y = anyCardY+langDiffY-(int)(18*GameView.density);		
		
		//*************************
		//Special card in front
		//*************************
		GameAssets.textPaint.setColor(GameAssets.colorCream);
		GameAssets.textPaint.setTextSize(17*GameView.density);
		canvas.drawText(specialFrontText, specialFrontX, specialFrontY, GameAssets.textPaint);		
		
		GameAssets.textPaint.setColor(Color.rgb(224, 224, 176));
		GameAssets.textPaint.setTextSize(14*GameView.density);
		canvas.drawText(yes, specialFrontX+langYesX, specialFrontY+langDiffY, GameAssets.textPaint);
		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[0].x = specialFrontX+langYesX+(int)(GameAssets.textPaint.measureText(yes))+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[0].y = specialFrontY+langDiffY-(int)(18*GameView.density);
		canvas.drawText(no, specialFrontX+langYesX+(120*GameView.density), specialFrontY+langDiffY, GameAssets.textPaint);
		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[1].x = specialFrontX+langYesX+(int)(GameAssets.textPaint.measureText(no))+(int)(120*GameView.density)+langDiffX;
		GameAssets.advancedMenuSprites.get("advancedmenu_specialfront")[1].y = specialFrontY+langDiffY-(int)(18*GameView.density);
		
		//Draw items
		for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.advancedMenuSprites.entrySet()) {
			for(int i=0; i<entry.getValue().length; i++) {
				entry.getValue()[i].draw(canvas);
			}	
		}		
	
		
		// Overlay alpha falls 255, 216, ..., 23 across the fade frames. It is drawn last so it
		// covers everything.
		if(fadeAlpha < 99) {
			canvas.drawARGB((99 - fadeAlpha) * 255 / 99, 109, 112, 89);
		}
	}

	@Override
	public void handleTouch() {
		// Press phase: the first menu sprite that reports a hit with the press flag true becomes
		// pressedControl, and the selectionFound check then leaves the outer loop as well.
		if(state.touchDown) {
			boolean selectionFound = false;
			
			for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.advancedMenuSprites.entrySet()) {
				for(int i=0; i<entry.getValue().length; i++) {
					if(entry.getValue()[i].handleTouch(state.touchX, state.touchY, true)) {
						state.pressedControl = entry.getValue()[i];									
						selectionFound = true;
						break;
					}
				}			

				if(selectionFound) {
					break;
				}
			}
			
			// The corner buttons are checked after the menu sprites, so if both are hit the button
			// overwrites pressedControl.
			if(GameAssets.homeButton.handleTouch(state.touchX, state.touchY, true)) {
				state.pressedControl = GameAssets.homeButton;				
			}
			if(GameAssets.backButton.handleTouch(state.touchX, state.touchY, true)) {
				state.pressedControl = GameAssets.backButton;				
			}
			
			// Cleared so a press is handled once, even when nothing was hit.
			state.touchDown = false;
		}
		// Release phase: a release does nothing but clear the flag unless the press recorded a
		// control.
		if(state.touchUp) {
			if(state.pressedControl == null) {
				state.touchUp = false;
			} else {
				boolean selectionFound = false;
				
				for (Map.Entry<String, AnimatedSprite[]> entry : GameAssets.advancedMenuSprites.entrySet()) {
					for(int i=0; i<entry.getValue().length; i++) {
						// Only the sprite recorded at press is checked, and only if the release
						// point still hits it; a release elsewhere changes no setting.
						if(entry.getValue()[i].equals(state.pressedControl)) {
							if(entry.getValue()[i].handleTouch(state.touchUpX, state.touchUpY, false)) {
								if("advancedmenu_allowreqspecial".equals(entry.getKey())) {
									// Element 0 stores "on" and element 1 stores "off", and each
									// setting is written through GameUtils.putString under its own
									// key.
									if(i == 0) {
										GameView.specialAllowReq = "on";
									} else {
										GameView.specialAllowReq = "off";
									}
									GameUtils.putString("specialallowreq", GameView.specialAllowReq);
								}
								
								if("advancedmenu_reqvaluecard".equals(entry.getKey())) {
									if(i == 0) {
										GameView.specialLower = "on";
									} else {
										GameView.specialLower = "off";
									}
									GameUtils.putString("speciallower", GameView.specialLower);
								}
								
								if("advancedmenu_specialfront".equals(entry.getKey())) {
									if(i == 0) {
										GameView.specialFront = "on";
									} else {
										GameView.specialFront = "off";
									}
									GameUtils.putString("specialfront", GameView.specialFront);
								}
								
								if("advancedmenu_reqanycard".equals(entry.getKey())) {
									if(i == 0) {
										GameView.reqAnyCard = "on";
									} else {
										GameView.reqAnyCard = "off";
									}
									GameUtils.putString("reqanycard", GameView.reqAnyCard);
								}
								
								if("advancedmenu_multicard".equals(entry.getKey())) {
									if(i == 0) {
										GameView.multiCard = "on";	
										
										// Posted through runOnUiThread, because Android requires a
										// toast to be created on a thread with a Looper.
										state.activity.runOnUiThread(new Runnable()
								        {
								        	@Override
								        	public void run()
								        	{
								        		String msg = Translations.getTranslation("description_multicard", GameView.language);
												Toast toast = Toast.makeText(state.activity, msg, Toast.LENGTH_LONG);
												
												LinearLayout toastLayout = (LinearLayout) toast.getView(); 
												toastLayout.setBackgroundColor(GameAssets.colorOlive); 
												TextView toastTV = (TextView)toastLayout.getChildAt(0);
												toastTV.setLineSpacing(6*GameView.density, 1);
												toastTV.setTextSize(10*GameView.density);
												toast.show();
								        	}
								        });										
									} else {
										GameView.multiCard = "off";
									}
									GameUtils.putString("multicard", GameView.multiCard);
								}
								
								// Resyncs selection so the pair shows the stored value; this runs
								// for any matched sprite, even one whose key maps to no setting.
								refreshToggles();
								selectionFound = true;
								break;
							}
						}
					}			

					if(selectionFound) {
						break;
					}
				}				
				
				if(GameAssets.homeButton.equals(state.pressedControl)) {
					if(GameAssets.homeButton.handleTouch(state.touchUpX, state.touchUpY, false)) {
						// Hands the next screen value to GameView; the home button is hidden as it is
						// left.
						state.pendingState = 3;
						SoundManager.play(4, 1);
						GameAssets.homeButton.setVisible(false);
					} 
				}
				// Back sets pendingState 5 and plays the same sound, but unlike home it leaves its
				// button visible.
				if(GameAssets.backButton.equals(state.pressedControl)) {
					if(GameAssets.backButton.handleTouch(state.touchUpX, state.touchUpY, false)) {
						state.pendingState = 5;
						SoundManager.play(4, 1);
					} 
				}				
				
				
				// The pressed control gets one frame update and is then cleared, whether or not
				// the release landed on it, so the next press starts fresh.
				if(state.pressedControl != null) {
					((AnimatedSprite) state.pressedControl).updateFrame();
					state.pressedControl = null;
				}				
				
				state.touchUp = false;				
			}
		}

	}

}
