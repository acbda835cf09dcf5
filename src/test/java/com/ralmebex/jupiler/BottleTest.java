/*
 * Follows a tapped bottle from the menu into its gallery. A fling moves the selection one bottle
 * back, and the battle then starts at that bottle's level. The fling's scroll is driven frame by
 * frame on the main looper with a fake clock.
 */
package com.ralmebex.jupiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

public class BottleTest extends GameTestCase {

	@Test
	public void aTappedBottleOpensItsGalleryAndStartsTheBattleWithTheSwipedBottle() throws Exception {
		// 20 wins, a played game, and levels 2 to 4 unlocked.
		storeProgress(20, true, true, true);
		IndexActivity menu = open(IndexActivity.class, null);
		menu.findViewById(R.id.beer3btn).performClick();
		Intent bottles = started(menu, BottleActivity.class);
		// The third bottle button sends the zero-based index 2.
		assertEquals(2, bottles.getIntExtra("bottle", -1));

		BottleActivity bottle = open(BottleActivity.class, bottles);
		Gallery gallery = (Gallery) bottle.findViewById(R.id.gallery);
		assertEquals(3, gallery.getCount());
		assertEquals(2, gallery.getSelectedItemPosition());

		long now = SystemClock.uptimeMillis();
		// A 200-pixel rightward fling at 1500 px/s moves the selection from 2 back to 1.
		gallery.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0),
				MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 250, 300, 0), 1500, 0);
		// The gallery scrolls a frame at a time, as the display's frames come.
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		// Each frame moves the clock 16 ms and runs one task, up to 2000 frames or until the
		// looper is idle.
		for (int frame = 0; frame < 2000 && !mainLooper.isIdle(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			mainLooper.runOneTask();
		}
		assertEquals(1, gallery.getSelectedItemPosition());
		waitForSound(R.raw.mainmenu_bottle_swipping);
		View screen = bottle.getWindow().getDecorView();
		// A tap in the top-right quarter opens how-to-play.
		MenuTest.touch(bottle, screen.getWidth() * 3 / 4f, screen.getHeight() / 10f);
		started(bottle, HowToPlayActivity.class);

		tapAnswersAtOnce(bottle.findViewById(R.id.nextBattle));
		Intent battle = started(bottle, JupilerActivity.class);
		// The battle starts at level 1, the swiped bottle, and the bottle screen finishes.
		assertEquals(1, battle.getIntExtra("level", -1));
		assertTrue(bottle.isFinishing());
	}
}
