/*
 * Builds the activity through Robolectric, finds its GameView and steps it by hand instead of with
 * a loop thread. frame runs one pass; tap and back send input followed by the frames that let the
 * screens react; open switches screens through pendingState. The static helpers rearrange cards
 * inside a MakaoGame and read private fields by reflection. Screens act on input only inside
 * frame, so each input call runs its frames before it returns.
 */
package eu.ixderio.game.makao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import eu.ixderio.game.makao.support.AnimatedSprite;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Starts MakaoActivity as the tests' user would, and drives the GameView it built: touches and
 * keys as events, frames in the loop's own order on the shared surface.
 */
@SuppressWarnings("unchecked")
public class GameHost {
    public final MakaoActivity activity;
    public final GameView view;
    private final SurfaceHolder holder;

    public GameHost() {
        activity = Robolectric.buildActivity(MakaoActivity.class).setup().get();
        // Assumes that the content view's first child is the layout and that the layout's first
        // child is the GameView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view = (GameView) layout.getChildAt(0);
        holder = view.getHolder();
    }

    /** One frame as GameLoopThread runs it. */
    public void frame() {
        Canvas canvas = holder.lockCanvas();
        view.updateScreen();
        view.tickScreen();
        view.drawScreen(canvas);
        holder.unlockCanvasAndPost(canvas);
        // Applied last, as the loop does, so a screen change asked for during this frame shows
        // from the next one; once a tap returns, GameView.gameState already holds the new screen.
        view.applyPendingState();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** The screen registered under an id, as GameView holds it. */
    public Screen screenOf(int id) {
        return ((Map<Integer, Screen>) field(view, "screens")).get(id);
    }

    public Bitmap screen() {
        // The cast holds only while BitmapSurfaceShadow is the shadow in use.
        return ((BitmapSurfaceShadow.BitmapHolder) holder).getFrame();
    }

    public void touch(int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The frame after the press lets handleTouch record the pressed control, and the frame
        // after the release lets it act on that control.
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Taps a sprite a quarter of its width in, where even an overlapped hand card is hit. */
    public void tap(AnimatedSprite sprite) {
        tap(sprite.x + sprite.getCurrentBitmap().getWidth() / 4, sprite.y + sprite.getCurrentBitmap().getHeight() / 2);
    }

    public void back() {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** Asks for a screen the way the screens do, and lets it fade in. */
    public void open(int screen) {
        view.pendingState = screen;
        // Ten frames: the first applies the switch and the rest tick the fade, which in
        // LevelMenuScreen ends after seven.
        frames(10);
    }

    /** Moves a card from wherever it is into a seat's hand, or onto the pile for seat -1. */
    public static void give(MakaoGame game, int seat, String card) {
        // Removing the card from every place first keeps it from being held twice.
        game.deck.getCards().remove(card);
        game.discardPile.remove(card);
        for (int i = 0; i < game.playerCount; i++) {
            game.getPlayer(i).removeCard(card);
        }
        if (seat < 0) {
            game.discardPile.add(card);
        } else {
            game.getPlayer(seat).addCard(card);
        }
    }

    /** Gives a seat exactly these cards, the others going back to the deck, and puts top on the pile. */
    public static void hand(MakaoGame game, int seat, String top, String... cards) {
        Hand hand = game.getPlayer(seat);
        // Each card goes back to the deck by name, so the deck stays complete.
        while (hand.hand.size() > 0) {
            String name = hand.hand.get(0).getName();
            hand.removeCard(name);
            game.deck.getCards().add(name);
        }
        give(game, -1, top);
        for (String card : cards) {
            give(game, seat, card);
        }
    }

    public static <T> T field(Object owner, String name) {
        try {
            // A Class owner means a static field, so get receives null. getDeclaredField looks
            // only at that exact class, not at its superclasses.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // A reflection failure ends the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
