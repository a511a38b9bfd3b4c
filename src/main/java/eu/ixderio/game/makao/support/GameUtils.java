package eu.ixderio.game.makao.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;

import eu.ixderio.game.makao.GameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameUtils {
	private static SharedPreferences prefs;
	private static float degreesToRadians = 0.017453294F;
	public static Random random = new Random();

	public static Bitmap applyTint(Bitmap in) {
		final int h = in.getHeight();
		Bitmap target = Bitmap.createBitmap(in.getWidth(), h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();

		ColorMatrix matrix = new ColorMatrix();
		// Alpha is doubled and clamped, so half-transparent pixels become almost opaque.
		matrix.setScale(1.15f, 1.1f, 0.9f, 2.0f);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));

		canvas.drawBitmap(in, 0, 0, paint);

		return target;
	}

	/**
	 * A megadott kép pixeleit bitenként ÉS kapcsolatba hozza a maszkkal (a
	 * 0xFFFFFF fehér pixelek kivételével), majd az eredmény alapján állítja be
	 * a pixel láthatóságát. Ha az eredmény 0, a pixel átlátszó lesz.
	 * 
	 * @param in
	 *        a beolvasandó kép
	 * @param mask
	 *        a maszk a bitenkénti AND-hez (pl. 0xFF0000 a pirosra, 0x00FF00 a
	 *        zöldre, 0x0000FF a kékre)
	 * @param opacity
	 *        a nem átlátszó, nem fehér pixelek láthatósága
	 * @return a módosított kép
	 */
	public static Bitmap recolorPixels(Bitmap in, int mask, int opacity) {
		int[] pixels = new int[in.getWidth() * in.getHeight()];
		in.getPixels(pixels, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			int original = pixels[i];
			// A fehéret nem szinezzük át, mindig fehér marad
			int masked = (original != 0xFFFFFFFF) ? (original & mask) : original;
			// The alpha byte is 0 when nothing survives the mask, 255 when the masked value is -1,
			// and otherwise opacity. Pixels whose original value is 0xFFFFFF keep alpha 0.
			int color = (masked != 0) ? ((-1 == masked) ? 255 : (opacity > 0 && original != 16777215) ? opacity : 0) : 0;
			// Example: 0xFF804020 with mask 0xFF0000 and opacity 200 gives 0xC8800000. The mask
			// should keep only the low 24 bits, or this addition carries into the alpha byte.
			pixels[i] = masked + (color << 24);
		}
		return Bitmap.createBitmap(pixels, in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
	}

	public static String rotateLetters13(String string) {
		String a = "";
		if (string != null) {
			for (int i = 0; i < string.length(); i++) {
				char c = string.charAt(i);
				if (c >= 'a' && c <= 'z') {
					// Shifts back 13 and wraps, so 'c' becomes 'p'. Applying it twice returns the
					// input. Null gives an empty string, and characters outside A to Z are copied
					// unchanged.
					c -= 13;
					if (c < 'a') {
						c = (char) ('a' + (26 - ('a' - c)));
					}
					a += Character.toString(c);
				} else if (c >= 'A' && c <= 'Z') {
					c -= 13;
					if (c < 'A') {
						c = (char) ('A' + (26 - ('A' - c)));
					}
					a += Character.toString(c);
				} else {
					a += string.substring(i, i + 1);
				}
			}
		}
		return a;
	}

	public static String getPlayerName() {
		String name = getString("playername");
		if (name.equals("")) {
			name = Translations.getTranslation("player_name", GameView.language);
		}
		return name;
	}

	public static String getString(String c) {
		return prefs.getString(c, "");
	}

	/**
	 * Any read error, such as a value stored under another type, gives 0.
	 */
	public static int getInt(String c) {
		int r = 0;
		try {
			r = prefs.getInt(c, 0);
		}
		catch (Exception ex) {}
		return r;
	}

	/**
	 * One point for each whole degree from angle to 179, so angle 0 gives 180 points. At 90
	 * degrees x is x1/2 and y is y2 - y1, the top of the arc.
	 */
	public static List<Point> arcPoints(int x1, int y1, int y2, int angle) {
		List<Point> result = new ArrayList<Point>();
		for (int i = angle; i < 180; i++) {
			int y = y2 - (int) (Math.sin(degreesToRadians * i) * y1);
			int x = (int) (i * (x1 / 180f));
			result.add(new Point(x, y));
		}

		return result;
	}

	/**
	 * Must run before any get or put method, which use prefs.
	 */
	public static void init(GameView view) {
		prefs = view.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Scales the colour channels of the supplied bitmap around mid-grey.
	 * 
	 * @param src
	 *        The source bitmap.
	 * @param value
	 *        0 leaves the bitmap unchanged, the channels are scaled by
	 *        (value + 1).
	 * @return The adjusted bitmap.
	 */
	public static Bitmap adjustBrightness(Bitmap src, float value) {
		final int h = src.getHeight();
		Bitmap target = Bitmap.createBitmap(src.getWidth(), h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();

		ColorMatrix matrix = new ColorMatrix();
		float scale = value + 1.0f;
		// Keeps 127.5 fixed while stretching other values around it. With value 1, 200 becomes
		// 272.5, which is clamped to 255, and 100 becomes 72.5. With value -1 every pixel becomes
		// mid-grey. Alpha is unchanged.
		float offset = (-0.5f * scale + 0.5f) * 255.0f;
		matrix.set(new float[] {
			scale, 0, 0, 0, offset,
			0, scale, 0, 0, offset,
			0, 0, scale, 0, offset,
			0, 0, 0, 1, 0 });
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));

		canvas.drawBitmap(src, 0, 0, paint);

		return target;
	}

	/**
	 * Generate a random integer between two numbers
	 * 
	 * @param min
	 *        the minimum number
	 * @param max
	 *        the maximum number
	 * @return the generated random number
	 */
	public static int randomInt(int min, int max) {
		if (min == max) {
			return min;
		}
		// Both bounds are inclusive. A reversed range returns 0 rather than throwing.
		if (min > max) {
			return 0;
		}
		int next = random.nextInt((max - min) + 1) + min;
		return next;
	}

	/**
	 * Adjusts saturation of the supplied bitmap.
	 * 
	 * @param src
	 *        The source bitmap.
	 * @param value
	 *        The saturation value, 0 <= x <= 1.
	 * @return The saturation-adjusted bitmap.
	 */
	public static Bitmap adjustSaturation(Bitmap src, int value) {
		final int h = src.getHeight();
		Bitmap target = Bitmap.createBitmap(src.getWidth(), h, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();

		ColorMatrix matrix = new ColorMatrix();
		// With an int argument, only 0 (grey) and 1 (unchanged) fall in the documented range.
		// Larger values oversaturate.
		matrix.setSaturation(value);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));

		canvas.drawBitmap(src, 0, 0, paint);

		return target;
	}

	public static void putString(String name, String a) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, a);
		// commit writes synchronously, so the value is on disk when the method returns.
		editor.commit();
	}

	public static void putInt(String name, int a) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name, a);
		editor.commit();
	}

	public static Bitmap grayscale(Bitmap src) {
		final int h = src.getHeight();
		// RGB_565 has no alpha channel, so transparency in src is lost.
		Bitmap target = Bitmap.createBitmap(src.getWidth(), h, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();

		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);

		paint.setColorFilter(new ColorMatrixColorFilter(matrix));

		canvas.drawBitmap(src, 0, 0, paint);

		return target;
	}
}
