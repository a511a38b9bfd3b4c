/*
 * Plays sound effects through one shared SoundPool with up to four streams. All state is static
 * and set only by init, so init must run before loadSound, which maps a caller-chosen index to the
 * pool's id, or play, which looks that index up.
 */
package eu.ixderio.game.makao.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import eu.ixderio.game.makao.GameView;

import java.util.HashMap;

public class SoundManager {
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundIds;
	private static AudioManager audioManager;
	private static Context context;
	private static SoundManager instance;

	private SoundManager() {}

	public static void loadSound(int index, int soundId) {
		int id = soundPool.load(context, soundId, 1);
		soundIds.put(index, id);
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public static void init(Context c) {
		context = c;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void play(int index, float rate) {
		if ("on".equals(GameView.sound)) {
			float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = currentVolume / maxVolume;
			// Nonzero volumes under 0.8 gain 0.2, e.g. 6 of 15 plays at 0.6; a muted stream stays
			// silent.
			if (volume != 0 && volume < 0.8) {
				volume += 0.2;
			}
			soundPool.play(soundIds.get(index), volume, volume, 1, 0, rate);
		}
	}
}
