/*
 * Checks the menu: which bottles and which start button show for the stored progress, the images
 * for the device's language, and the how-to-play tap area. It also covers the unlock popups after
 * a battle and one music player that keeps playing from the menu into the bottle screen. The
 * static helpers here are also used by BattleTest and BottleTest.
 */
package com.ralmebex.jupiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Locale;

import com.ralmebex.jupiler.sounds.MusicPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MenuTest extends GameTestCase {

	/**
	 * The drawable resource id the image view was given.
	 */
	static int imageOf(Activity screen, int view) {
		return shadowOf(((ImageView) screen.findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Checks only the view's own visibility, not its parents'.
	 */
	static boolean shown(Activity screen, int view) {
		return screen.findViewById(view).getVisibility() == View.VISIBLE;
	}

	/**
	 * A down and an up at the same point and time make one tap.
	 */
	static void touch(Activity screen, float x, float y) {
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theBottlesAndTheStartButtonFollowTheStoredProgress() throws Exception {
		// 5 wins, a played game, and level 2 unlocked. The first two bottles are active and the
		// last two disabled, the menu shows next battle instead of start battle, and no screen
		// opens.
		storeProgress(5, true, true);
		IndexActivity menu = open(IndexActivity.class, null);
		assertTrue(shown(menu, R.id.beer1btn) && shown(menu, R.id.beer2btn) && !shown(menu, R.id.beer2btnDisabled));
		assertTrue(!shown(menu, R.id.beer3btn) && shown(menu, R.id.beer3btnDisabled));
		assertTrue(!shown(menu, R.id.beer4btn) && shown(menu, R.id.beer4btnDisabled));
		assertTrue(shown(menu, R.id.nextBattleInactive) && !shown(menu, R.id.startBattleInactive));
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		assertFalse(shown(menu, R.id.chooseBear));
		// Tapping the inactive next battle shows the choose-a-beer prompt and plays the click
		// sound.
		menu.findViewById(R.id.nextBattleInactive).performClick();
		assertTrue(shown(menu, R.id.chooseBear));
		waitForSound(R.raw.mainmenu_screen_click);
	}

	@Test
	public void aFirstStartShowsStartBattleAndOpensHowToPlay() {
		// Empty preferences count as a first game. How-to-play opens at once with language 1, as
		// the English locale from setUp gives.
		IndexActivity menu = open(IndexActivity.class, null);
		assertEquals(1, started(menu, HowToPlayActivity.class).getIntExtra("language", 0));
		assertTrue(shown(menu, R.id.startBattleInactive) && !shown(menu, R.id.nextBattleInactive));
		assertTrue(shown(menu, R.id.beer2btnDisabled) && !shown(menu, R.id.beer2btn));
		menu.findViewById(R.id.startBattleInactive).performClick();
		assertTrue(shown(menu, R.id.chooseBear));
	}

	@Test
	public void theMenuIsInTheDeviceLanguage() {
		storeProgress(0, true);
		// Dutch and French pick their own drawables, and German falls back to the unsuffixed ones.
		Locale.setDefault(new Locale("nl"));
		IndexActivity menu = open(IndexActivity.class, null);
		assertEquals(R.drawable.btn_beer02_disabled_nl, imageOf(menu, R.id.beer2btnDisabled));
		assertEquals(R.drawable.btn_next_battle_inactive_nl, imageOf(menu, R.id.nextBattleInactive));
		assertEquals(R.drawable.txt_choose_beer_nl, imageOf(menu, R.id.chooseBear));

		Locale.setDefault(Locale.FRENCH);
		menu = open(IndexActivity.class, null);
		assertEquals(R.drawable.btn_beer02_disabled_fr, imageOf(menu, R.id.beer2btnDisabled));
		assertEquals(R.drawable.btn_victories_fr, imageOf(menu, R.id.victories));

		Locale.setDefault(Locale.GERMAN);
		menu = open(IndexActivity.class, null);
		assertEquals(R.drawable.btn_beer02_disabled, imageOf(menu, R.id.beer2btnDisabled));
	}

	@Test
	public void aTapInTheTopRightQuarterOpensHowToPlayWhichATouchCloses() {
		storeProgress(0, true);
		Locale.setDefault(Locale.FRENCH);
		IndexActivity menu = open(IndexActivity.class, null);
		View screen = menu.getWindow().getDecorView();
		// The top-left point (w/4, h/8) and the bottom-right point (3w/4, 3h/4) open nothing. Only
		// (3w/4, h/8), in the top-right quarter, does.
		touch(menu, screen.getWidth() / 4f, screen.getHeight() / 8f);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		touch(menu, screen.getWidth() * 3 / 4f, screen.getHeight() * 3 / 4f);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		touch(menu, screen.getWidth() * 3 / 4f, screen.getHeight() / 8f);
		Intent howToPlay = started(menu, HowToPlayActivity.class);

		ActivityController<HowToPlayActivity> instructions = Robolectric.buildActivity(HowToPlayActivity.class, howToPlay).setup();
		assertEquals(R.drawable.bkg_instructions_fr, imageOf(instructions.get(), R.id.instructions));
		// Any touch on the instructions finishes them. Pausing afterwards takes the screen through
		// its pause step as it leaves.
		touch(instructions.get(), 10, 10);
		assertTrue(instructions.get().isFinishing());
		instructions.pause();
	}

	@Test
	public void theCloseButtonClosesAtOnceAndClosingBeerFourShowsTheTrophy() throws Exception {
		// Unlock level 3 shows the beer 4 popup with its clear-level sound.
		IndexActivity menu = backOnTheMenuAfterUnlocking(3).get();
		waitForSound(R.raw.clear_level_v1, R.raw.clear_level_v2, R.raw.clear_level_v3, R.raw.clear_level_v4);
		assertTrue(shown(menu, R.id.unlockedText4) && shown(menu, R.id.unlockedBeer4) && shown(menu, R.id.unlockedBackground));
		// Closing the beer 4 popup shows the trophy popup and sets the shared unlockLevel to 4.
		// Closing that hides the popup and its background and resets the level to 0.
		menu.findViewById(R.id.unlockedClose).performClick();
		assertFalse(shown(menu, R.id.unlockedText4) || shown(menu, R.id.unlockedBeer4));
		assertTrue(shown(menu, R.id.unlockedTextTrophy) && shown(menu, R.id.unlockedTrophy));
		assertEquals(4, IndexActivity.unlockLevel);
		waitForSound(R.raw.clear_stage_v1, R.raw.clear_stage_v2);
		menu.findViewById(R.id.unlockedClose).performClick();
		assertFalse(shown(menu, R.id.unlockedTrophy) || shown(menu, R.id.unlockedBackground));
		assertEquals(0, IndexActivity.unlockLevel);

		// This time the menu is opened afresh rather than restarted.
		gamePreferences().edit().putInt("unlockLevel", 3).commit();
		menu = open(IndexActivity.class, null);
		menu.findViewById(R.id.unlockedClose).performClick();
		assertTrue("a menu started afresh keeps its popup's level", shown(menu, R.id.unlockedTrophy));
	}

	/**
	 * Reads MusicPlayer's private static "player" by reflection, so the same instance can be
	 * compared across screens.
	 */
	private static MediaPlayer music() throws Exception {
		Field player = MusicPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		return (MediaPlayer) player.get(null);
	}

	@Test
	public void theMenuMusicPlaysIntoTheBottleScreenAndPausesWhenNoScreenIsInFront() throws Exception {
		storeProgress(0, true);
		ActivityController<IndexActivity> menu = Robolectric.buildActivity(IndexActivity.class).setup();
		MediaPlayer music = music();
		assertTrue(music.isPlaying() && music.isLooping());
		assertEquals(raw(R.raw.menu_music_loop), shadowOf(music).getDataSource());

		// The menu pauses and stops only after the bottle screen is set up. The music keeps the
		// same looping player through that change.
		menu.get().findViewById(R.id.beer1btn).performClick();
		menu.pause();
		ActivityController<BottleActivity> bottle = Robolectric.buildActivity(BottleActivity.class, started(menu.get(), BottleActivity.class)).setup();
		menu.stop();
		assertSame(music, music());
		assertTrue(music.isPlaying());

		// With the bottle screen in the background the music pauses, and resuming the screen plays
		// it again.
		bottle.pause();
		assertFalse(music.isPlaying());
		bottle.resume();
		assertTrue(music.isPlaying());

		bottle.get().findViewById(R.id.nextBattle).performClick();
		bottle.pause();
		// The battle screen swaps the player's source to the in-game loop and keeps it playing.
		open(JupilerActivity.class, started(bottle.get(), JupilerActivity.class));
		assertTrue(music().isPlaying());
		assertEquals(raw(R.raw.ingame_music_loop), shadowOf(music()).getDataSource());
	}
}
