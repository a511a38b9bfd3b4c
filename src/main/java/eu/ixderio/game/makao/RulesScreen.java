/*
 * Shows the translated rules as a scrollable HTML text layout under a header, with a home button
 * that leads to state 3 and a next button that leads to state 7. enter builds the layout and the
 * scroll limits, and tick raises a fade counter. draw paints the background, header, buttons,
 * scroll bar and clipped text. handleTouch turns the touch flags stored on GameView into scroll
 * steps or a pendingState change. Every draw step resets color, typeface and size on the shared
 * GameAssets.textPaint before using it.
 */
package eu.ixderio.game.makao;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import eu.ixderio.game.makao.support.AnimatedSprite;
import eu.ixderio.game.makao.support.SoundManager;
import eu.ixderio.game.makao.support.Translations;

public class RulesScreen implements Screen {

	private GameView game;

	private StaticLayout textLayout;
	private String controlsLabel = "";
	private String title;
	
	private int textWidth, listTop, viewHeight;
	/**
	 * scrollOffset is 0 at the top and goes negative as the text moves up; enter does not reset
	 * it, so the position is kept between visits.
	 */
	private int labelX = 0, labelY = 0, scrollOffset = 0, scrollMax, scrollStep = 20;
	
	private int fadeAlpha = 0;

	// constructor
	public RulesScreen(GameView game) {
		this.game = game;
	}

	// screen enter actions (init)
	@Override
	public void enter() {
		
		// init text data
		textWidth = (int) (game.screenWidth - 20 *game.density);
		title = Translations.getTranslation("menu_rules", game.language);
		
		listTop = (int) (40 * game.density);
		// The text window lies between a 40dp header and a 40dp footer band: an 800px screen at
		// density 1.5 gives listTop 60 and viewHeight 680.
		viewHeight = game.screenHeight - listTop - (int)(40*game.density);
		
		// set up text display parameters
		scrollStep = (int) (20 * game.density);
		GameAssets.textPaint.setColor(Color.rgb(200, 200, 200));
		GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
		GameAssets.textPaint.setTextSize(20 * game.density);
		String description = Translations.getTranslation("rules", game.language);
		// The copy fixes the 20dp text settings in the layout, so later changes to the shared
		// paint do not affect it.
		TextPaint textPaint = new TextPaint(GameAssets.textPaint);
		Spanned text = Html.fromHtml(description);
		textLayout = new StaticLayout(text, textPaint, textWidth,
				Layout.Alignment.ALIGN_NORMAL, 0.8f, 0f, false);
		// Example: text height 2000 and scrollStep 30 give 680-2000-30 = -1350. The test scrollMax
		// < -(scrollStep+1) holds only when the text is more than 1px taller than the window, and
		// it gates both the scroll bar and dragging.
		scrollMax = viewHeight - textLayout.getHeight() - scrollStep;
		
		// add the corner buttons
		GameAssets.homeButton.x = game.screenWidth
				- GameAssets.homeButton.getCurrentBitmap().getWidth() - 3;
		GameAssets.homeButton.y = 3;
		GameAssets.homeButton.setVisible(true);
		GameAssets.nextButton.x = game.screenWidth
				- GameAssets.nextButton.getCurrentBitmap().getWidth() - 3;
		GameAssets.nextButton.y = game.screenHeight
				- GameAssets.nextButton.getCurrentBitmap().getHeight() - 3;
		GameAssets.nextButton.setVisible(true);
		
		// add label
		controlsLabel = Translations.getTranslation("submenu_controls",
				game.language);
		GameAssets.textPaint.setTextSize(16 * game.density);
		int width = (int) GameAssets.textPaint.measureText(controlsLabel);
		// Right-aligns the label 10dp to the left of the next button.
		labelX = GameAssets.nextButton.x - width
				- (int) (10 * game.density);
		labelY = game.screenHeight - (int) (10 * game.density);

		fadeAlpha = 0;
	}

	// screen exit actions
	@Override
	public void exit() {
		GameAssets.homeButton.setVisible(false);
	}

	// screen timed actions
	@Override
	public void tick() {
		// Starting at 0 the counter goes 0, 15, …, 90, 105, so the fade ends after 7 ticks.
		if(fadeAlpha < 99){ fadeAlpha += 15; }
	}

	// screen draw
	@Override
	public void draw(Canvas canvas) {
		// background
		if(fadeAlpha > 99){ canvas.drawColor(Color.rgb(109, 112, 89)); }
		canvas.drawBitmap(GameAssets.sideBitmaps[1], 30 * game.density, -80 * game.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], -140 * game.density, game.screenHeight - 106* game.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], game.screenWidth - 104 * game.density, -88* game.density, null);
		canvas.drawBitmap(GameAssets.sideBitmaps[1], game.screenWidth - 138 * game.density, game.screenHeight - 71* game.density, null);

		// header
		GameAssets.textPaint.setColor(Color.rgb(99, 109, 82));
		canvas.drawRect(0, 0, game.screenWidth, 39 * game.density,
				GameAssets.textPaint);
		GameAssets.textPaint.setColor(Color.rgb(86, 83, 76));
		canvas.drawLine(0, 39 * game.density, game.screenWidth,
				39 * game.density, GameAssets.textPaint);

		// title
		GameAssets.textPaint.setColor(GameAssets.colorLight);
		GameAssets.textPaint.setTypeface(GameAssets.pfennigFont);
		GameAssets.textPaint.setTextSize(22 * game.density);
		canvas.drawText(title, 10 * game.density, 30 * game.density,
				GameAssets.textPaint);
		
		// corner buttons
		GameAssets.homeButton.draw(canvas);
		GameAssets.nextButton.draw(canvas);
		
		// next button label
		GameAssets.textPaint.setColor(GameAssets.colorLight);
		GameAssets.textPaint.setTextSize(16 *game.density);
		canvas.drawText(controlsLabel, labelX,
				labelY, GameAssets.textPaint);

		// draw scroll bar
		// compute bar length
		int divisor = 1;
		if(scrollMax < -1 * (scrollStep+1)){
			// divisor is the number of scroll steps: -1350/30 gives 45, and barHeight is 680/45 =
			// 15. The track spans from listTop to listTop+45*15.
			divisor = Math.abs(scrollMax) / scrollStep;
			if(divisor == 0){ divisor = 1; } 			
			int barHeight = viewHeight / divisor;
			
			Paint paint = new Paint();
			paint.setColor(Color.rgb(129, 116, 109));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(2);
			canvas.drawLine(game.screenWidth - 5, listTop  + 2* game.density,
					game.screenWidth - 5, listTop + divisor*barHeight, paint);
			
			// scroll through bar
			int mul = (Math.abs(scrollOffset / scrollStep));
			int barTop = listTop + mul * barHeight;
			int barBottom = barTop + barHeight;
			
			// restrict bar position
			if(barBottom > game.screenHeight - 35* game.density){
				barTop = game.screenHeight - (int)(35 * game.density) - barHeight;
				barBottom = barTop + barHeight;
			}
			paint.setColor(Color.rgb(160, 144, 128));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(4);
			if(barTop <= listTop  + 2 * game.density){barTop = listTop  + (int)(2 * game.density);}
			canvas.drawLine(game.screenWidth - 5, barTop,
					game.screenWidth - 5, barBottom, paint);
		}
		
		// draw text
		canvas.save();
		// Clipping to the window, then shifting by scrollOffset, makes the layout scroll inside
		// the fixed text area.
		canvas.clipRect(10 * game.density, listTop, 10 * game.density + textWidth,
				listTop + viewHeight);
		canvas.translate(10 * game.density, listTop + scrollOffset);
		textLayout.draw(canvas);
		canvas.restore();
		
		// The overlay alpha falls from 255 at fadeAlpha 0 to (99-90)*255/99 = 23 at 90. From 105
		// on, no overlay is drawn and the solid background at the top of draw is used.
		if(fadeAlpha < 99){ canvas.drawARGB((99 - fadeAlpha) * 255 / 99, 109, 112, 89); }
	}

	// screen control handling
	@Override
	public void handleTouch() {
		
		// handle scroll
		if(game.touchMove && scrollMax < -1 * (scrollStep+1)){
			// Once the finger moves more than half a step from touchY, the text scrolls one step
			// and touchY moves to moveY, so a long drag gives one step per frame. The upward limit
			// works out to scrollMax, -1350 in the example.
			int step = game.moveY - game.touchY;
			int stepM = Math.abs(step);
			if(stepM > scrollStep / 2){
				if(step > 0){
					game.touchY = game.moveY;
					scrollOffset += scrollStep;
					if(scrollOffset > 0){ scrollOffset = 0; }
				} else {
					game.touchY = game.moveY;
					scrollOffset -= scrollStep;
					if(scrollOffset < -1 * textLayout.getHeight() + (viewHeight - scrollStep)){ 
						scrollOffset = -1 * textLayout.getHeight() + (viewHeight - scrollStep); 
					}
				}
			}
			// Clearing the flag means only a new move event scrolls again.
			game.touchMove = false;
		}
		
		// handle down
		if (game.touchDown) {
			// Both checks are separate ifs, so if both buttons were hit, the next button becomes
			// the pressed control.
			if (GameAssets.homeButton.handleTouch(game.touchX, game.touchY, true)) {
				game.pressedControl = GameAssets.homeButton;
			} if (GameAssets.nextButton.handleTouch(game.touchX, game.touchY, true)) {
				game.pressedControl = GameAssets.nextButton;
			}
			game.touchDown = false;
		}
		if (game.touchUp) {
			if (game.pressedControl == null) {
				game.touchUp = false;
				return;
			} 
			// A button acts only if the release lands on the same button that took the press. The
			// new state is stored in pendingState for GameView.applyPendingState.
			if (GameAssets.homeButton.equals(game.pressedControl)) {
				if (GameAssets.homeButton.handleTouch(game.touchUpX, game.touchUpY, false)) {
					game.pendingState = 3;
					SoundManager.play(4, 1f);
					GameAssets.homeButton.setVisible(false);
				}
			} if (GameAssets.nextButton.equals(game.pressedControl)) {
				if (GameAssets.nextButton.handleTouch(game.touchUpX, game.touchUpY, false)) {
					game.pendingState = 7;
					SoundManager.play(4, 1f);
				}
			} 
			// The pressed sprite's frame is updated whether or not the release hit it, and then
			// the press is forgotten.
			if(game.pressedControl != null){
				((AnimatedSprite)game.pressedControl).updateFrame();
				game.pressedControl = null;
			}
			game.touchUp = false;
		}
	}

}
