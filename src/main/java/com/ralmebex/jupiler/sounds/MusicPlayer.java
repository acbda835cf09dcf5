package com.ralmebex.jupiler.sounds;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralmebex.jupiler.R;

/**
 * Klasa odpowiedzialna za odtwarzanie muzyki w grze.
 * 
 */
public class MusicPlayer {

	/**
	 * One static player shared by all callers, so at most one track plays at a time.
	 */
	private static MediaPlayer player = null;
	private static final int MUSIC_MENU_RESOURCE = R.raw.menu_music_loop;
	private static final int MUSIC_GAME_RESOURCE = R.raw.ingame_music_loop;
	
	/**
	 * Id muzyki dla menu.
	 */
	public static final int MUSIC_MENU = 1;
	
	/**
	 * Id muzyki dla gry.
	 */
	public static final int MUSIC_GAME = 2;
	
	/**
	 * Metoda rozpoczyna granie muzyki.
	 * 
	 * @param context
	 *            context
	 * @param music
	 *            id muzyki do grania
	 */
	public static void start(Context context, int music) {
		// Stops and drops any previous track. This still works when player is null, because
		// release() catches the exception.
		release();

		// Any id other than MUSIC_MENU or MUSIC_GAME leaves this at 0.
		int currentMusicResource = 0;

		if (music == MUSIC_MENU) {
			currentMusicResource = MUSIC_MENU_RESOURCE;
		} else if (music == MUSIC_GAME) {
			currentMusicResource = MUSIC_GAME_RESOURCE;
		}

		player = MediaPlayer.create(context, currentMusicResource);
		player.setLooping(true);
		player.start();
	}

	/**
	 * Zatrzymywanie pliku audio.
	 */
	public static void pause() {
		// If pause fails, the player is dropped. Later resume() calls then do nothing and
		// isPlayer() returns false.
		try {
			if (player != null)
				player.pause();
		} catch (Exception e) {
			release();
		}
	}

	/**
	 * Wznawianie grania muzyki.
	 */
	public static void resume() {
		try {
			if (player != null)
				player.start();
		} catch (Exception e) {
			release();
		}
	}

	/**
	 * Zatrzymywanie i zwalnianie odtwarzacza.
	 */
	public static void release() {
		// A null player throws here and is caught. Either way, player is null afterwards.
		try {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		} catch (Exception e) {
			player = null;
		}
	}
	
	/**
	 * Metoda zwraca czy odtwarzacz istnieje.
	 * 
	 * @return <code>true</code> jeśli odtwarzacz istnieje, <code>false</code> jeśli nie.
	 */
	public static boolean isPlayer() {
		return player != null;
	}

}
