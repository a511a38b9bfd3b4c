package eu.ixderio.game.makao;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import eu.ixderio.game.makao.support.GameUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Surface-backed view that owns the screen map and routes input, drawing and state changes to
 * whichever screen gameState selects.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	// game loop thread
	private GameLoopThread renderThread;

	// game screens
	private Map<Integer, Screen> screens = new HashMap<Integer, Screen>();

	// engine state
	public Activity activity;
	/**
	 * Screen id to switch to on the next applyPendingState call; 0 means no switch is requested,
	 * so 0 can never serve as a screen id.
	 */
	public int pendingState = 0;

	// game status
	public static int screenWidth, screenHeight;	
	public static float density;
	public static int densityDpi;
	public static int gameState;
	
	// player preferences
	public static String language;
	public static String sound;
	public static String level;
	public static int playerCount; 
	public static String whatsNew;
	public static String specialLower, specialFront, specialAllowReq, reqAnyCard, multiCard, sayButton;
	
	// input variables
	public int touchX=-1, touchY=-1;
	public int touchUpX=-1, touchUpY=-1;
	public int moveX=-1, moveY=-1;
	public int lastTouchX=-1;
	public boolean touchDown=false;
	public boolean touchUp=false;
	public boolean touchMove=false;
	public Object pressedControl=null;
	public int gestureState;


	
	/**
	 * Loads stored preferences, using a default whenever the stored value is empty, then builds
	 * every screen and enters the first one.
	 */
	public GameView(Activity context, int width, int height, float density, int densityDpi) {
		super(context.getApplicationContext());
		activity = context;
		
		// give focus to view
		requestFocus();
		setFocusableInTouchMode(true);
		
		// set up environment and data
		screenWidth = width;
		screenHeight = height;
		GameView.density = density;
		GameView.densityDpi = densityDpi;
		gestureState = 0;
		
		// load settings
		GameUtils.init(this);
		whatsNew = GameUtils.getString("whatsnew2.0");
		whatsNew = "off";
		sound = GameUtils.getString("sound");
		if(sound.equals("")) { sound = "on"; }
		level = GameUtils.getString("level2");
		if(level.equals("")) { level = "easy"; }
		String players = GameUtils.getString("player");
		// A missing or non-numeric stored player count falls back to 3.
		if(players.equals("")) { playerCount = 3;}
		else { try{playerCount = Integer.valueOf(players); }catch(NumberFormatException e){playerCount = 3;} }
		specialAllowReq = GameUtils.getString("specialallowreq");
		if(specialAllowReq.equals("")) { specialAllowReq = "on"; }
		specialLower = GameUtils.getString("speciallower");
		if(specialLower.equals("")) { specialLower = "on"; }
		specialFront = GameUtils.getString("specialfront");
		if(specialFront.equals("")) { specialFront = "off"; }
		reqAnyCard = GameUtils.getString("reqanycard");
		if(reqAnyCard.equals("")) { reqAnyCard = "off"; }
		multiCard = GameUtils.getString("multicard");
		if(multiCard.equals("")) { multiCard = "off"; }
		sayButton = GameUtils.getString("saybutton");
		if(sayButton.equals("")) { sayButton = "on"; }
		
		// init stored counters
		if(GameUtils.getInt("AS308") == 0) { GameUtils.putInt("AS308", 0); }
		if(GameUtils.getInt("AT722") == 0) { GameUtils.putInt("AT722", 0); }
				
		// init screens
		initScreens();

		// register callback and create thread
		getHolder().addCallback(this);
		// The thread is only created here; surfaceCreated is what starts it.
		renderThread = new GameLoopThread(this);
	}

	// turn on all game screens
	private void initScreens() {
		// Keys are the state ids used by pendingState and onKeyDown. Any id assigned to gameState
		// needs an entry here, or screens.get returns null.
		screens.put(1, new LanguageMenu(this));
		screens.put(3, new MainMenuScreen(this));
		screens.put(2, new MenuScreen(this));
		screens.put(4, new GameScreen(this));
		screens.put(5, new MenuScreen(this));
		screens.put(6, new RulesScreen(this));
		screens.put(7, new AdvancedMenu(this));
		screens.put(8, new LevelMenuScreen(this));
		screens.put(10, new MenuScreen(this));
		screens.put(11, new AwardsMenu(this));
		screens.put(12, new AdvancedMenu2(this));
		
		// set initial screen
		language = GameUtils.getString("lang");
		// With no stored language the language menu (1) opens; otherwise screen 10 opens when
		// whatsNew is "on", and the main menu (3) otherwise.
		if("".equals(language)) { gameState = 1; } else if("on".equals(whatsNew)) { gameState = 10; } else { gameState = 3; }
		screens.get(gameState).enter();
	}

	// pass control of the game to another screen
	public void applyPendingState() {
		// The old screen exits before gameState changes and the new one enters after. pendingState
		// is cleared last, so each request switches only once.
		if (this.pendingState != 0) {
			screens.get(gameState).exit();
			
			// new screen state
			setGameState(this.pendingState);
			screens.get(gameState).enter();
			
			this.pendingState = 0;
		}
	}

	// draw screen members
	public void drawScreen(Canvas canvas) {
		screens.get(gameState).draw(canvas);
	}

	// notify activity and tick current screen
	public void tickScreen() {
		// notify activity on the UI thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((MakaoActivity)activity).showAd();
				
			}
		});
		
		// The ad call is posted to the UI thread, so it may run after this tick rather than before
		// it.
		screens.get(gameState).tick();
	}

	// update touchable screen objects
	public void updateScreen() {
		screens.get(gameState).handleTouch();
	}

	// returns current screen state
	public int getGameState() {
		return gameState;
	}

	// external handling of back press
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sub-menus go back one level. On the game screen, back returns to the main menu only
		// while the start panel shows. The end panel and an open request or exit dialog swallow
		// it. Otherwise it opens the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// check current state
			if(getGameState() == 5 || getGameState() == 6 || getGameState() == 8) {
				// return to main menu
				this.pendingState = 3;
				return true;
			} else if(getGameState() == 7) {
				// return to first menu
				this.pendingState = 6;
				return true;
			} else if(getGameState() == 12){
				// return to second menu
				this.pendingState = 5;
				return true;
			} else if(getGameState() == 11){
				// return to second menu
				this.pendingState = 8;
				return true;
			} else if(getGameState() == 4){
				// exit game
				if(((GameScreen)screens.get(gameState)).startVisible || ((GameScreen)screens.get(gameState)).endVisible){
					if(((GameScreen)screens.get(gameState)).endVisible){ 
					} else if (((GameScreen)screens.get(gameState)).startVisible) {
						// return to main menu
						this.pendingState = 3;
					}
				} else if(((GameScreen)screens.get(gameState)).requestOpen || ((GameScreen)screens.get(gameState)).exitOpen) {
					
				} else {
					((GameScreen)screens.get(gameState)).exitOpen = true;
				}
				// Back is always consumed on the game screen, so the activity never receives it
				// there.
				return true;
			}
		}
		// back was not handeled, so handle it with super
		return super.onKeyDown(keyCode, event);
	}

	// external handling of touch event
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// getAction is compared whole, so secondary-pointer down and up events match none of these
		// checks.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDown=true;
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			lastTouchX = (int) event.getX();
		}
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
			touchMove = true;
			moveX = (int) event.getX();
			moveY = (int) event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUp=true;
			touchUpX = (int) event.getX();
			touchUpY = (int) event.getY();
		}
		// Returning true keeps the following MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}

	// set state of the game
	public void setGameState(int state) {
		gameState = state;
	}

	// surface created callback - fired by Android system
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A finished Thread cannot be started again, so each new surface gets a fresh loop thread.
		if(!renderThread.isAlive()){	// start thread
			renderThread = new GameLoopThread(this);
			renderThread.setRunning(true);
			renderThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	// surface destroyed callback - fired by Android system
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the running flag is cleared. The thread is not joined, so it may still be inside a
		// frame when this returns.
		if(renderThread.isAlive()){ 	// interrupt thread
			renderThread.setRunning(false);
		} 
	}
}
