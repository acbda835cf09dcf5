/*
 * Drives the battle screen through Robolectric. Taps move a line, and the video's top margin is
 * read as that line. A win shows the winner's image, stores the result in the game's preferences
 * and then opens the victories screen. The tests check that taps count only after both drink
 * buttons are pressed, that a player two win is stored as a loss, and that the player images stand
 * in when the video fails.
 */
package com.ralmebex.jupiler;

import static com.ralmebex.jupiler.MenuTest.shown;
import static com.ralmebex.jupiler.MenuTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralmebex.jupiler.views.FixedVideoView;

import org.junit.Test;

public class BattleTest extends GameTestCase {

	static JupilerActivity battle(GameTestCase test, int level) {
		// Language 1 and the chosen level travel as extras, as the bottle screen sends them.
		return open(JupilerActivity.class, new Intent(test.app, JupilerActivity.class).putExtra("language", 1).putExtra("level", level));
	}

	/** Both players press their drink button, then one of them taps as fast as a finger can until someone wins. */
	static void play(JupilerActivity battle, boolean playerOneTaps) {
		battle.findViewById(R.id.imageDrink1).performClick();
		battle.findViewById(R.id.imageDrink2).performClick();
		int height = battle.getWindowManager().getDefaultDisplay().getHeight();
		// Stops at 300 taps or at the first win image. Player one taps 5 pixels above the bottom
		// edge and player two 5 pixels below the top.
		for (int tap = 0; tap < 300 && !shown(battle, R.id.imageWin1) && !shown(battle, R.id.imageWin2); tap++)
			touch(battle, 100, playerOneTaps ? height - 5 : 5);
	}

	private static int linePosition(JupilerActivity battle) {
		int height = battle.getWindowManager().getDefaultDisplay().getHeight();
		// The video is twice the display's height, so its top margin is negative. Adding the
		// display height gives 1 or less once player one's win has pushed the line to the edge, as
		// checked after the win.
		return ((RelativeLayout.LayoutParams) battle.findViewById(R.id.videoPlayer).getLayoutParams()).topMargin + height;
	}

	@Test
	public void afterBothDrinkButtonsPlayerOneTapsTheLineToTheEdgeAndTheWinIsSaved() throws Exception {
		storeProgress(4, true);
		gamePreferences().edit().putInt("winsTime", 50).commit();
		JupilerActivity battle = battle(this, 0);
		int middle = linePosition(battle);
		// Before any drink button is pressed, these taps leave the line where it started.
		for (int tap = 0; tap < 10; tap++)
			touch(battle, 100, 10000);
		assertEquals(middle, linePosition(battle));

		// One pressed drink button swaps to its disabled image, but on its own it still does not
		// let taps move the line.
		battle.findViewById(R.id.imageDrink1).performClick();
		assertTrue(shown(battle, R.id.imageDrinkDisabled1) && !shown(battle, R.id.imageDrink1));
		for (int tap = 0; tap < 10; tap++)
			touch(battle, 100, 10000);
		assertEquals(middle, linePosition(battle));

		play(battle, true);
		assertTrue(shown(battle, R.id.imageWin1) && !shown(battle, R.id.imageWin2));
		waitForSound(R.raw.ingame1, R.raw.ingame2, R.raw.ingame3, R.raw.ingame4, R.raw.ingame5, R.raw.ingame6, R.raw.ingame7,
				R.raw.ingame8, R.raw.ingame9, R.raw.ingame10, R.raw.ingame11);
		waitForSound(R.raw.ingame_music_end);
		assertTrue(linePosition(battle) <= 1);
		SharedPreferences saved = gamePreferences();
		// Wins go from 4 to 5 and winsTime from the stored 50 to 40. The win also unlocks level 2
		// and stores unlockLevel 1 for the menu's popup.
		assertEquals(5, saved.getInt("wins", 0));
		assertEquals(40, saved.getInt("winsTime", 0));
		assertEquals(0, saved.getInt("loses", 0));
		assertFalse(saved.getBoolean("firstGame", true));
		assertTrue(saved.getBoolean("level2", false));
		assertEquals(1, saved.getInt("unlockLevel", 0));

		long won = System.currentTimeMillis();
		// This sleep does not run the main looper, so the switch, which is posted there, cannot
		// have happened yet. waitFor then idles the looper, and at least 1900 ms separate the win
		// from the switch.
		Thread.sleep(2500);
		assertFalse("the screens are switched on the main thread", battle.isFinishing());
		waitFor("the victories screen", battle::isFinishing);
		assertTrue(System.currentTimeMillis() - won >= 1900);
		// The victories screen is told which screen sent it, as the class's toString.
		assertEquals(JupilerActivity.class.toString(), started(battle, VictoriesActivity.class).getStringExtra("source"));
	}

	@Test
	public void aPlayerTwoWinIsSavedAsALoss() throws Exception {
		// The mirror of the win test: loses go from 4 to 5 and losesTime from 50 to 40, while wins
		// stays 0.
		gamePreferences().edit().putInt("loses", 4).putInt("losesTime", 50).commit();
		JupilerActivity battle = battle(this, 3);
		play(battle, false);
		assertTrue(shown(battle, R.id.imageWin2) && !shown(battle, R.id.imageWin1));
		SharedPreferences saved = gamePreferences();
		assertEquals(5, saved.getInt("loses", 0));
		assertEquals(40, saved.getInt("losesTime", 0));
		assertEquals(0, saved.getInt("wins", 0));
		assertFalse(saved.getBoolean("firstGame", true));
		waitFor("the victories screen", battle::isFinishing);
	}

	@Test
	public void theVideoFillsTwiceTheDisplayAndWhenItFailsTheImagesTakeItsPlace() throws Exception {
		JupilerActivity battle = battle(this, 1);
		FixedVideoView video = (FixedVideoView) battle.findViewById(R.id.videoPlayer);
		int width = battle.getWindowManager().getDefaultDisplay().getWidth();
		int height = battle.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(width, video.getMeasuredWidth());
		assertEquals(2 * height, video.getMeasuredHeight());
		assertFalse(shown(battle, R.id.imagePlayer1) || shown(battle, R.id.imagePlayer2));

		// Error what=1, extra=0 stands for a failed playback. The video is hidden and both player
		// images appear, and the game stays playable with them.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.GONE, video.getVisibility());
		assertTrue(shown(battle, R.id.imagePlayer1) && shown(battle, R.id.imagePlayer2));
		play(battle, true);
		assertTrue(shown(battle, R.id.imageWin1));
		assertEquals(0, ((RelativeLayout.LayoutParams) battle.findViewById(R.id.imagePlayer1).getLayoutParams()).topMargin);
		waitFor("the victories screen", battle::isFinishing);
	}
}
