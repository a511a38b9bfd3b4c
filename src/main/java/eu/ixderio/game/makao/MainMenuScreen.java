/*
 * Runs the game's main menu as a Screen, driven through enter, tick, draw, handleTouch and exit.
 * enter lays out the background, the four card-slot buttons, the web button and two language
 * flags, all of them shared sprites held in GameAssets. tick advances a short fade-in that draw
 * paints as a coloured overlay. handleTouch works in two phases on GameView's touch flags:
 * touch-down records which control was hit, and touch-up acts only if that same control is still
 * hit. An action can set view.pendingState, switch and save the language, or open a web page.
 * enter must run before draw, because exit drops the background bitmap.
 */
package eu.ixderio.game.makao;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.GameUtils;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

public class MainMenuScreen implements Screen
	{
		public MainMenuScreen(GameView view)
			{
				this.view = view;
			}
		
		/**
		 * Source of the touch flags and coordinates, the shared pressedControl, the Android
		 * context and activity, and the pendingState field that menu choices write to.
		 */
		private GameView view;
		/**
		 * Built in enter and set back to null in exit, so it exists only while the screen is
		 * active.
		 */
		private Bitmap background = null;
		private int backgroundX = 0;
		private int backgroundY = 0;
		/**
		 * Reset to 0 in enter and subtracted from each slot's x, so the slots end up 10dp from the
		 * right screen edge.
		 */
		private int rightMargin = 0;
		private String copyrightText = "";
		private String subtitleText = "Cardhouse";
		private int creditX = 0;
		private int creditY = 0;
		private String versionText = "";
		private int versionX = 0;
		private int versionY = 0;
		/**
		 * Fade progress rather than an alpha value: it starts at 0, goes up by 15 per tick and
		 * stops at 105, and draw turns it into the overlay alpha.
		 */
		private int fadeAlpha = 0;
		
		/**
		 * Both language sprites sit at the same spot, so only one is shown: index 1 when the
		 * language is exactly "hu", and index 0 for any other value, including null, since the
		 * constant-first equals is null-safe.
		 */
		private void updateLanguageButtons()
			{
				if("hu".equals(GameView.language))
					{
						GameAssets.menuSprites.get("menu_languages")[1].setVisible(true);
						GameAssets.menuSprites.get("menu_languages")[0].setVisible(false);
					}
				else
					{
						GameAssets.menuSprites.get("menu_languages")[0].setVisible(true);
						GameAssets.menuSprites.get("menu_languages")[1].setVisible(false);
					}
			}
		
		@Override
		public void enter()
			{
				// Háttér készítése
				int w = GameAssets.sideBitmaps[0].getWidth();
				int h = GameAssets.sideBitmaps[0].getHeight();
				// Keeps the source aspect ratio and fills the screen height. For example, a
				// 400x800 bitmap on a 1080px-high screen becomes 540x1080.
				background = Bitmap.createScaledBitmap(GameAssets.sideBitmaps[0], (int) (GameView.screenHeight * ((float) w/ (float) h)), GameView.screenHeight, false);
				backgroundX = 0;
				rightMargin = 0;
				
				// Kártya helyek beállítása
				GameAssets.cardSlot1.reset();
				// Right-aligns the slot 10dp in from the edge. With a 1920px-wide screen, density
				// 2 and a 300px-wide slot, x = 1920 - 0 - 20 - 300 = 1600.
				GameAssets.cardSlot1.x = GameView.screenWidth - rightMargin - (int) (10 * GameView.density) - GameAssets.cardSlot1.getCurrentBitmap().getWidth();
				// Slot n from the bottom (here 4) sits n times (slot height + 12dp) above the
				// screen bottom. With a 1080px screen, 100px slots and density 2, y = 1080 - 400 -
				// 96 = 584; slot 4 gets 956 and ends 24px above the bottom.
				GameAssets.cardSlot1.y = GameView.screenHeight - (GameAssets.cardSlot1.getCurrentBitmap().getHeight() * 4) - (int) (12 * GameView.density) * 4;
				GameAssets.cardSlot1.setVisible(true);

				GameAssets.cardSlot2.reset();
				GameAssets.cardSlot2.x = GameView.screenWidth - rightMargin - (int) (10 * GameView.density) - GameAssets.cardSlot2.getCurrentBitmap().getWidth();
				GameAssets.cardSlot2.y = GameView.screenHeight - (GameAssets.cardSlot2.getCurrentBitmap().getHeight() * 3) - (int) (12 * GameView.density) * 3;
				GameAssets.cardSlot2.setVisible(true);

				GameAssets.cardSlot3.x = GameView.screenWidth - rightMargin - (int) (10 * GameView.density) - GameAssets.cardSlot3.getCurrentBitmap().getWidth();
				GameAssets.cardSlot3.y = GameView.screenHeight - (GameAssets.cardSlot3.getCurrentBitmap().getHeight() * 2) - (int) (12 * GameView.density) * 2;
				GameAssets.cardSlot3.setVisible(true);

				GameAssets.cardSlot4.x = GameView.screenWidth - rightMargin - (int) (10 * GameView.density) - GameAssets.cardSlot4.getCurrentBitmap().getWidth();
				GameAssets.cardSlot4.y = GameView.screenHeight - (GameAssets.cardSlot4.getCurrentBitmap().getHeight() * 1) - (int) (12 * GameView.density) * 1;
				GameAssets.cardSlot4.setVisible(true);
				
				GameAssets.homeButton.setVisible(false);
				
				// Copyright feliratok
				int rx = GameView.screenWidth;
				// When the background is narrower than the screen, the version text lines up with
				// the background's right edge instead of the screen's.
				if(background.getWidth() < GameView.screenWidth)
					rx = backgroundX + background.getWidth();
				copyrightText = "© 2012";
				creditX = (int) (30 * GameView.density);
				creditY = GameView.screenHeight - (int) (20 * GameView.density);
				// Used as the version when the package lookup throws NameNotFoundException, which
				// is caught and ignored.
				String versionName = "2.0";
				try 
					{
						versionName = view.getContext().getPackageManager().getPackageInfo(view.getContext().getPackageName(), 0 ).versionName;
					} 
				catch (PackageManager.NameNotFoundException e) 
					{
					}
				versionText = "v" + versionName;
				GameAssets.textPaint.setTextSize(16 * GameView.density);
				// Measured at 16dp, the size draw() uses, and 13dp in from the right edge.
				versionX = rx - (int) GameAssets.textPaint.measureText(versionText) - (int) (13 * GameView.density);
				// The text is drawn from a baseline, so 15dp from the top keeps the 16dp version
				// text near the upper edge.
				versionY = (int) (15 * GameView.density);
				
				GameAssets.webButton.x = (int) (3 * GameView.density);
				GameAssets.webButton.y = (int) (38 * GameView.density);
				GameAssets.webButton.setVisible(true);
				
				// The normal and hover bitmaps of both flags are rescaled to 30x20 dp, which is
				// 60x40 px at density 2. Later enters rescale to the same size.
				Bitmap bmp = GameAssets.menuSprites.get("menu_languages")[0].getCurrentBitmap();
				bmp = Bitmap.createScaledBitmap(bmp, (int) (30 * GameView.density), (int) (20 * GameView.density), false);
				GameAssets.menuSprites.get("menu_languages")[0].setNormalBitmap(bmp);
				
				bmp = GameAssets.menuSprites.get("menu_languages")[0].getHoverBitmap();
				bmp = Bitmap.createScaledBitmap(bmp, (int) (30 * GameView.density), (int) (20 * GameView.density), false);
				GameAssets.menuSprites.get("menu_languages")[0].setHoverBitmap(bmp);

				bmp = GameAssets.menuSprites.get("menu_languages")[1].getCurrentBitmap();
				bmp = Bitmap.createScaledBitmap(bmp, (int) (30 * GameView.density), (int) (20 * GameView.density), false);
				GameAssets.menuSprites.get("menu_languages")[1].setNormalBitmap(bmp);
				
				bmp = GameAssets.menuSprites.get("menu_languages")[1].getHoverBitmap();
				bmp = Bitmap.createScaledBitmap(bmp, (int) (30 * GameView.density), (int) (20 * GameView.density), false);
				GameAssets.menuSprites.get("menu_languages")[1].setHoverBitmap(bmp);
				
				GameAssets.menuSprites.get("menu_languages")[0].setSelected(false);
				GameAssets.menuSprites.get("menu_languages")[0].setHitMargin((int) (30 * GameView.density));
				GameAssets.menuSprites.get("menu_languages")[0].x = (int) (3 * GameView.density);
				GameAssets.menuSprites.get("menu_languages")[0].y = 0;

				GameAssets.menuSprites.get("menu_languages")[1].setSelected(false);
				GameAssets.menuSprites.get("menu_languages")[1].setHitMargin((int) (30 * GameView.density));
				// Both flags are made visible here; updateLanguageButtons below then hides the one
				// that doesn't match the current language.
				GameAssets.menuSprites.get("menu_languages")[1].setVisible(true);
				GameAssets.menuSprites.get("menu_languages")[1].x = (int) (3 * GameView.density);
				GameAssets.menuSprites.get("menu_languages")[1].y = 0;
				
				updateLanguageButtons();
				
				// Each entry to the menu restarts the fade-in from full overlay.
				fadeAlpha = 0;
			}

		@Override
		public void exit()
			{
				background = null;
			}

		@Override
		public void tick()
			{
				// From 0 it takes seven ticks (15, 30, ..., 105) before the check fails and the
				// count stops.
				if(fadeAlpha<99)
					fadeAlpha += 15;
			}

		@Override
		public void draw(Canvas canvas)
			{
				canvas.drawColor(Color.BLACK);
				// background is null after exit, so draw depends on enter having run since then.
				canvas.drawBitmap(background, backgroundX, backgroundY, null);
				
				GameAssets.cardSlot1.draw(canvas);
				GameAssets.cardSlot2.draw(canvas);
				GameAssets.cardSlot3.draw(canvas);
				GameAssets.cardSlot4.draw(canvas);
				
				GameAssets.textPaint.setTextSize(20 * GameView.density);
				GameAssets.textPaint.setColor(Color.rgb(82, 78, 64));
				// texty is the label baseline offset within a slot: 6dp plus half the slot height.
				// The extra 1 below nudges each label down one pixel.
				int texty = (int) (6 * GameView.density + (GameAssets.cardSlot1.getCurrentBitmap().getHeight()/2));
				String txt = Translations.getTranslation("menu_newgame", GameView.language);
				// All four labels take their x from cardSlot1 and only their y from their own
				// slot.
				canvas.drawText(txt, GameAssets.cardSlot1.x + 24 * GameView.density, 1 + GameAssets.cardSlot1.y + texty, GameAssets.textPaint);

				txt = Translations.getTranslation("menu_settings", GameView.language);
				canvas.drawText(txt, GameAssets.cardSlot1.x + 24 * GameView.density, 1 + GameAssets.cardSlot2.y + texty, GameAssets.textPaint);

				txt = Translations.getTranslation("menu_rules", GameView.language);
				canvas.drawText(txt, GameAssets.cardSlot1.x + 24 * GameView.density, 1 + GameAssets.cardSlot3.y + texty, GameAssets.textPaint);

				txt = Translations.getTranslation("menu_statistics", GameView.language);
				canvas.drawText(txt, GameAssets.cardSlot1.x + 24 * GameView.density, 1 + GameAssets.cardSlot4.y + texty, GameAssets.textPaint);

				// The shared textPaint is resized before every use, because each text element
				// needs a different size and colour.
				GameAssets.textPaint.setTextSize(16 * GameView.density);
				GameAssets.textPaint.setColor(Color.rgb(128, 112, 96));
				canvas.drawText(versionText, versionX, versionY, GameAssets.textPaint);
				
				GameAssets.textPaint.setColor(Color.WHITE);
				GameAssets.textPaint.setTextSize(24 * GameView.density);
				GameAssets.webButton.draw(canvas);
				// The same glyph is drawn a second time, shifted 1px right and down, over the web
				// button.
				canvas.drawText("f", GameAssets.webButton.x + 12 * GameView.density, GameAssets.webButton.y + 24 * GameView.density, GameAssets.textPaint);
				canvas.drawText("f", 1 + GameAssets.webButton.x + 12 * GameView.density, 1 + GameAssets.webButton.y + 24 * GameView.density, GameAssets.textPaint);
				
				GameAssets.textPaint.setTextSize(18 * GameView.density);
				GameAssets.textPaint.setColor(Color.rgb(32, 46, 24));
				canvas.drawText(copyrightText, creditX, creditY, GameAssets.textPaint);
				GameAssets.textPaint.setTextSize(15 * GameView.density);
				canvas.drawText(subtitleText, creditX + (51 * GameView.density), creditY, GameAssets.textPaint);
				
				// Both flags are drawn every frame; the visibility set by updateLanguageButtons
				// decides which one actually appears.
				GameAssets.menuSprites.get("menu_languages")[0].draw(canvas);
				GameAssets.menuSprites.get("menu_languages")[1].draw(canvas);
				
				// Overlay alpha falls from 255 to 23 over the fade, then the overlay disappears
				// once fadeAlpha reaches 105.
				if(fadeAlpha<99)
					canvas.drawARGB((99 - fadeAlpha) * 255 / 99, 109, 96, 89);
			}

		@Override
		public void handleTouch()
			{
				// Touch-down phase: records at most one pressed control, which the touch-up phase
				// then checks.
				if(view.touchDown)
					{
						// Clears any press left over from an earlier gesture before hit-testing
						// again.
						view.pressedControl = null;
						
						// Card slots are tested in order 1 to 4, and each later test runs only if
						// no earlier slot was hit.
						if(GameAssets.cardSlot1.handleTouch(view.touchX, view.touchY, true))
							view.pressedControl = GameAssets.cardSlot1;
						if(view.pressedControl==null)
							if(GameAssets.cardSlot2.handleTouch(view.touchX, view.touchY, true))
								view.pressedControl = GameAssets.cardSlot2;
						if(view.pressedControl==null)
							if(GameAssets.cardSlot3.handleTouch(view.touchX, view.touchY, true))
								view.pressedControl = GameAssets.cardSlot3;
						if(view.pressedControl==null)
							if(GameAssets.cardSlot4.handleTouch(view.touchX, view.touchY, true))
								view.pressedControl = GameAssets.cardSlot4;
						
						// The web button is tested without checking for an earlier hit, so if it
						// reports a hit it replaces any card slot pressed above.
						if(GameAssets.webButton.handleTouch(view.touchX, view.touchY, true))
							view.pressedControl = GameAssets.webButton;
						
						// The language flags are tested only when no slot or web button was hit,
						// and index 0 goes before index 1.
						if(view.pressedControl==null)
							if(GameAssets.menuSprites.get("menu_languages")[0].handleTouch(view.touchX, view.touchY, true))
								view.pressedControl = GameAssets.menuSprites.get("menu_languages")[0];
						
						if(view.pressedControl==null)
							if(GameAssets.menuSprites.get("menu_languages")[1].handleTouch(view.touchX, view.touchY, true))
								view.pressedControl = GameAssets.menuSprites.get("menu_languages")[1];
									
						// Consumes the event so the same press is not processed again on the next
						// call.
						view.touchDown = false;
					}
				
				if(view.touchUp)
					{
						// A release with nothing pressed is simply consumed.
						if(view.pressedControl==null)
							{
								view.touchUp = false;
								return;
							}
						
						// An action fires only when the release is on the same control that was
						// pressed, re-tested at the release coordinates with false.
						if(GameAssets.cardSlot1.equals(view.pressedControl))
							if(GameAssets.cardSlot1.handleTouch(view.touchUpX, view.touchUpY, false))
								{								
									// Slots 1 to 4, labelled with the menu_newgame, menu_settings,
									// menu_rules and menu_statistics texts, set pendingState to 4,
									// 5, 6 and 8.
									view.pendingState = 4;
									SoundManager.play(4, 1.0F);
								}
						
						if(GameAssets.cardSlot2.equals(view.pressedControl))
							if(GameAssets.cardSlot2.handleTouch(view.touchUpX, view.touchUpY, false))
								{								
									view.pendingState = 5;
									SoundManager.play(4, 1.0F);
								}

						if(GameAssets.cardSlot3.equals(view.pressedControl))
							if(GameAssets.cardSlot3.handleTouch(view.touchUpX, view.touchUpY, false))
								{								
									view.pendingState = 6;
									SoundManager.play(4, 1.0F);
								}

						if(GameAssets.cardSlot4.equals(view.pressedControl))
							if(GameAssets.cardSlot4.handleTouch(view.touchUpX, view.touchUpY, false))
								{								
									view.pendingState = 8;
									SoundManager.play(4, 1.0F);
								}

						if(GameAssets.menuSprites.get("menu_languages")[0].equals(view.pressedControl))
							if(GameAssets.menuSprites.get("menu_languages")[0].handleTouch(view.touchUpX, view.touchUpY, false))
								{								
									SoundManager.play(4, 1.0F);
									// The flag shown for a non-"hu" language switches to "hu", and
									// updateLanguageButtons then swaps in the other flag, so the
									// single visible spot toggles between the two languages.
									GameView.language = "hu";
									// Saved under the key "lang" so the choice is stored outside
									// this screen.
									GameUtils.putString("lang", GameView.language);
									updateLanguageButtons();
								}

						if(GameAssets.menuSprites.get("menu_languages")[1].equals(view.pressedControl))
							if(GameAssets.menuSprites.get("menu_languages")[1].handleTouch(view.touchUpX, view.touchUpY, false))
								{								
									SoundManager.play(4, 1.0F);
									GameView.language = "en";
									GameUtils.putString("lang", GameView.language);
									updateLanguageButtons();
								}

						if(GameAssets.webButton.equals(view.pressedControl))
							if(GameAssets.webButton.handleTouch(view.touchUpX, view.touchUpY, false))
								{								
									SoundManager.play(4, 1.0F);
		                    		// ACTION_VIEW with a web URI hands the page to whatever app on
		                    		// the device handles such links.
		                    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.page.example/cardgame"));
		                    		view.activity.startActivity(i);
								}
						
						if(view.pressedControl != null)
							{
								((AnimatedSprite) view.pressedControl).updateFrame();
								view.pressedControl = null;
							}
						
						// Cleared on every path, whether or not an action fired.
						view.touchUp = false;
					}
			}
	}
