package com.ralmebex.jupiler.sounds;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralmebex.jupiler.R;

import java.util.Random;
 
/**
 * Klasa odpowiedzialna za odtwarzanie dźwięków w grze.
 * 
 */
public class SoundPlayer {

	
	private static final int buttonClick = R.raw.mainmenu_screen_click;
	private static final int changeScreen = R.raw.mainmenu_screen_turn_arround;
	private static final int bottleSwip = R.raw.mainmenu_bottle_swipping;
	private static final int startGame = R.raw.mainmenu_start_battle;
	private static final int endGame = R.raw.ingame_music_end;
	private static final int notification = R.raw.jupiler_sax;
	/**
	 * One entry from each array is picked at random per call. The tap array has 11 entries.
	 */
	private static final int []unlockLevel ={R.raw.clear_level_v1, R.raw.clear_level_v2, R.raw.clear_level_v3, R.raw.clear_level_v4};
	private static final int []unlockTrophy ={R.raw.clear_stage_v1, R.raw.clear_stage_v2};
	private static final int []tap ={R.raw.ingame1, R.raw.ingame2, R.raw.ingame3, R.raw.ingame4, R.raw.ingame5, R.raw.ingame6, R.raw.ingame7, R.raw.ingame8, R.raw.ingame9,R.raw.ingame10,R.raw.ingame11};
	
	private Context context = null;
	/**
	 * A delay in milliseconds, applied on the worker thread just before start.
	 */
	private int sleep = 0;
	/**
	 * Indexes into tap. Both stay 0 until findRandomTapSounds() runs, so both players share the
	 * first sound.
	 */
	private int tapPlayer1 = 0;
	private int tapPlayer2 = 0;
	/**
	 * One timestamp for every sound of this instance, so the throttle spans all sound types.
	 */
	private long lastSound = 0;
	
	/**
	 * Konstruktor klasy.
	 * 
	 * @param context
	 *            context
	 */
	public SoundPlayer(Context context) {
		this.context = context;
		this.sleep = 0;
	}
	
	/**
	 * Konstruktor klasy z uśpieniem.
	 * 
	 * @param context
	 *            context
	 * @param sleep
	 *            opóźnienie odtworzenia w milisekundach
	 */
	public SoundPlayer(Context context, int sleep) {
		this.context = context;
		this.sleep = sleep;

	}

	/**
	 * Metoda odtwarza dźwięk przeciągania butelki.
	 */
	public void playBottleSwip() {
		playSound(bottleSwip);
	}

	/**
	 * Metoda odtwarza dźwięk kliknięcia przycisku.
	 */
	public void playButtonClick() {
		playSound(buttonClick);
	}

	/**
	 * Metoda odtwarza dźwięk zmiany ekranu.
	 */
	public void playChangeScreen() {
		playSound(changeScreen);
	}

	/**
	 * Metoda odtwarza dźwięk rozpoczęcia gry.
	 */
	public void playStartGame() {
		playSound(startGame);
	}
	
	/**
	 * Metoda odtwarza dźwięk końca gry.
	 */
	public void playEndGame() {
		playSound(endGame);
	}
	
	/**
	 * Metoda odtwarza dźwięk powiadomienia.
	 */
	public void playNotification() {
		playSound(notification);
	}

	/**
	 * Metoda losuje dźwięki dotyku dla obu graczy.
	 */
	public void findRandomTapSounds(){
		
		// The two picks are independent, so both players may get the same sound.
		Random randomGenerator = new Random();
		tapPlayer1 = randomGenerator.nextInt(tap.length);		
		tapPlayer2 = randomGenerator.nextInt(tap.length);
	}
	
	/**
	 * Metoda odtwarza dźwięk osiągnięcia nowego poziomu
	 */
	public void playUnlockLevel(){

		Random randomGenerator = new Random();
		int randomInt = randomGenerator.nextInt(unlockLevel.length);
		int resource = unlockLevel[randomInt];
		playSound(resource);
		
	}
	
	/**
	 * Metoda odtwarza dźwięk odblokowania trofeum
	 */
	public void playUnlockTrophy(){
		Random randomGenerator = new Random();
		int randomInt = randomGenerator.nextInt(unlockTrophy.length);
		int resource = unlockTrophy[randomInt];
		playSound(resource);
		}
	
	/**
	 * Metoda odtwarza dźwięki dotyków.
	 * Dla 1 gracza gra dźwięk wylosowany dla 1 gracza.
	 * Dla 2 gracza gra dźwięk wylosowany dla 2 gracza.
	 * 
	 * @param player
	 * id gracza
	 */
	public void playTap(int player){
		// Any player id other than 1 or 2 plays nothing.
		if (player == 1)
			playSound(tap[tapPlayer1]);
		else if (player == 2)
			playSound(tap[tapPlayer2]);

	}
	
	/**
	 * Metoda odtwarza podany dźwięk, w osobnym wątku.
	 * Dźwięki odtwarzane częściej niż co 300 ms są pomijane.
	 * 
	 * @param resourceId
	 *            id pliku audio do odtworzenia
	 */
	private void playSound(final int resourceId) {

		long tmpTime = System.currentTimeMillis();
	
		// A sound within 300 ms of the last accepted one is dropped, whatever sound it is.
		// Example: accepted at 1000, then 1200 and 1300 are dropped and 1301 plays. Dropped calls
		// do not move lastSound.
		if (tmpTime - lastSound > 300){
			lastSound = tmpTime;
		
			// Each sound gets its own thread and its own MediaPlayer, so the delay and player
			// setup never block the caller.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					MediaPlayer player = MediaPlayer.create(context,
							resourceId);
					// Each player releases itself when playback ends. Nothing else holds a
					// reference to it.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
	
							player.release();
						}
	
					});
	
					// An interrupted sleep still falls through to start().
					if (sleep > 0)
						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	
					player.start();
	
				}
	
			});
			thread.start();
		}
	}
}
