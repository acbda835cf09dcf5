/*
 * Checks VictoriesActivity, the statistics screen. Opened from the menu, it shows the stored wins,
 * losses and their times as mm:ss, with images in the player's language, and a touch closes it.
 * Opened after a battle, a touch rolls it back to the menu, which rotates in and shows the popup
 * for a level just unlocked; left alone, it returns to the menu by itself after three seconds.
 * IndexActivity's static fields activitiesTransit, rollover and unlockLevel carry the hand-over
 * between the screens.
 */
package com.ralmebex.jupiler;

import static com.ralmebex.jupiler.MenuTest.imageOf;
import static com.ralmebex.jupiler.MenuTest.shown;
import static com.ralmebex.jupiler.MenuTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VictoriesTest extends GameTestCase {

	private static String text(VictoriesActivity victories, int view) {
		return ((TextView) victories.findViewById(view)).getText().toString();
	}

	@Test
	public void theMenuOpensTheStatisticsInItsLanguageAndATouchClosesThem() throws Exception {
		storeProgress(7, true);
		// Times are stored in seconds: 125 shows as 02:05, and 61 as 01:01.
		gamePreferences().edit().putInt("winsTime", 125).putInt("loses", 3).putInt("losesTime", 61).commit();
		// A Dutch default locale selects the images ending in _nl.
		Locale.setDefault(new Locale("nl"));
		IndexActivity menu = open(IndexActivity.class, null);
		menu.findViewById(R.id.victories).performClick();

		VictoriesActivity victories = open(VictoriesActivity.class, started(menu, VictoriesActivity.class));
		assertEquals("7", text(victories, R.id.wins));
		assertEquals("02:05", text(victories, R.id.winsTime));
		assertEquals("3", text(victories, R.id.loses));
		assertEquals("01:01", text(victories, R.id.losesTime));
		assertEquals(R.drawable.bkg_wins_nl, imageOf(victories, R.id.winsBackground));
		assertEquals(R.drawable.txt_victories_nl, imageOf(victories, R.id.victories));

		touch(victories, 100, 100);
		waitFor("the screen to close", victories::isFinishing);
		// Closing the screen starts no other screen.
		assertNull(shadowOf(victories).getNextStartedActivity());
	}

	@Test
	public void afterTheUnlockingBattleATouchRollsBackToTheMenuWhichShowsTheBeerTwoPopup() throws Exception {
		// Four stored wins make the coming win the fifth, which must unlock level 2.
		storeProgress(4, true);
		ActivityController<IndexActivity> menu = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity.activitiesTransit = true;
		// The menu is paused and stopped while the battle covers it, with activitiesTransit set
		// before that.
		menu.pause().stop();

		JupilerActivity battle = BattleTest.battle(this, 0);
		BattleTest.play(battle, true);
		waitFor("the victories screen", battle::isFinishing);
		Intent fromBattle = started(battle, VictoriesActivity.class);
		ActivityController<VictoriesActivity> victories = Robolectric.buildActivity(VictoriesActivity.class, fromBattle).setup();
		assertEquals("5", text(victories.get(), R.id.wins));

		Thread.sleep(600);
		touch(victories.get(), 100, 100);
		waitFor("the rollover", victories.get()::isFinishing);
		// The touch sets rollover, and restarting and resuming the menu clears it; the menu's
		// container starts turned 90 degrees about y and rotates back to 0.
		assertTrue(IndexActivity.rollover);
		victories.pause();
		menu.restart().resume();
		assertFalse(IndexActivity.rollover);
		View container = menu.get().findViewById(R.id.container);
		assertEquals(90f, container.getRotationY(), 0.1f);
		waitFor("the menu to roll in", () -> container.getRotationY() == 0);
		// After win 5 only beer 2 is unlocked: its enabled button, popup text and image show, and
		// nothing of level 3 or the trophy does.
		assertTrue(shown(menu.get(), R.id.beer2btn) && !shown(menu.get(), R.id.beer2btnDisabled));
		assertTrue(shown(menu.get(), R.id.unlockedText2) && shown(menu.get(), R.id.unlockedBeer2));
		assertFalse(shown(menu.get(), R.id.unlockedText3) || shown(menu.get(), R.id.unlockedTrophy));

		// A touch right after the menu rolls in leaves the popup up; one made after a further 1.1
		// s closes it and resets unlockLevel to 0.
		touch(menu.get(), 20, 20);
		assertTrue(shown(menu.get(), R.id.unlockedText2));
		Thread.sleep(1100);
		touch(menu.get(), 20, 20);
		assertFalse(shown(menu.get(), R.id.unlockedText2) || shown(menu.get(), R.id.unlockedBackground));
		assertEquals(0, IndexActivity.unlockLevel);
	}

	@Test
	public void afterABattleTheScreenGoesBackToTheMenuByItselfAfterThreeSeconds() throws Exception {
		// These extras mark the screen as opened from the battle, in language 1.
		Intent fromBattle = new Intent(app, VictoriesActivity.class).putExtra("language", 1).putExtra("source", JupilerActivity.class.toString());
		long opened = System.currentTimeMillis();
		ActivityController<VictoriesActivity> victories = Robolectric.buildActivity(VictoriesActivity.class, fromBattle).setup();
		waitForSound(R.raw.menu_music_loop);
		waitFor("the menu", victories.get()::isFinishing);
		// The screen may go to the menu no sooner than three seconds after opening, with menu
		// music playing and activitiesTransit set.
		assertTrue(System.currentTimeMillis() - opened >= 3000);
		assertTrue(IndexActivity.activitiesTransit);
		victories.pause();
	}
}
