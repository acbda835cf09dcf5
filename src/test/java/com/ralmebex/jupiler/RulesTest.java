/*
 * Checks the game's rules on its classes directly and through played battles. TapHandler moves its
 * line only once presses come fast enough for the level, and keeps the line between 0 and 800. A
 * Tap stops counting after its measuring period. TapRecognizer picks the player from where the
 * pressing pointer lies against the line, and ignores moves, lifts and cancels. GalleryAdapter
 * counts bottles up to the first locked one. Winning battles set level flags at exact win counts.
 */
package com.ralmebex.jupiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralmebex.jupiler.gallery.GalleryAdapter;
import com.ralmebex.jupiler.sounds.SoundPlayer;
import com.ralmebex.jupiler.taps.Tap;
import com.ralmebex.jupiler.taps.TapHandler;
import com.ralmebex.jupiler.taps.TapRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules the battle and the bottle screen rest on. */
public class RulesTest extends GameTestCase {

	/**
	 * Builds a touch event with one pointer per given y, each at x 100, with ids 0, 1 and so on,
	 * stamped with the current uptime so time-based code sees a fresh press.
	 */
	private static MotionEvent press(int action, float... ys) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
		for (int pointer = 0; pointer < ys.length; pointer++) {
			properties[pointer] = new MotionEvent.PointerProperties();
			properties[pointer].id = pointer;
			coords[pointer] = new MotionEvent.PointerCoords();
			coords[pointer].x = 100;
			coords[pointer].y = ys[pointer];
		}
		long now = SystemClock.uptimeMillis();
		// The trailing arguments give no meta or button state, a precision of 1 in x and y, and
		// zero device id, edge flags, source and flags.
		return MotionEvent.obtain(now, now, action, ys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Sends the given number of presses at one y back to back and returns the line position after
	 * the last one.
	 */
	private static int tap(TapHandler handler, float y, int times) {
		for (int time = 0; time < times; time++)
			handler.handleTap(press(MotionEvent.ACTION_DOWN, y));
		return handler.getLinePosition();
	}

	@Test
	public void theLineMovesOnlyAboveTheLevelsMinimumSpeedAndStopsAtBothEdges() {
		SoundPlayer sounds = new SoundPlayer(app);
		TapHandler easy = new TapHandler(800, 480, 0, sounds);
		// On level 0 the line starts at 400; two presses at 700 are not yet fast enough to move
		// it, and the third lowers its position.
		assertEquals(400, tap(easy, 700, 2));
		assertTrue(tap(easy, 700, 1) < 400);

		TapHandler hard = new TapHandler(800, 480, 2, sounds);
		// Level 2 needs more speed: four presses still leave the line at 400, and only the fifth
		// moves it.
		assertEquals(400, tap(hard, 700, 4));
		assertTrue(tap(hard, 700, 1) < 400);

		TapHandler toTheTop = new TapHandler(800, 480, 0, sounds);
		// Two hundred presses near the bottom drive the line to 0, and further presses keep it
		// there; presses near the top likewise stop it at 800.
		assertEquals(0, tap(toTheTop, 790, 200));
		assertEquals(0, tap(toTheTop, 790, 5));
		TapHandler toTheBottom = new TapHandler(800, 480, 3, sounds);
		assertEquals(800, tap(toTheBottom, 10, 200));
	}

	@Test
	public void tapsOlderThanTheMeasuringPeriodNoLongerCount() throws Exception {
		// Tap is built now so that, after sleeping past MEASURE_PERIOD with a 100 ms margin, it
		// reports it no longer counts.
		Tap tap = new Tap(1);
		TapHandler handler = new TapHandler(800, 480, 0, new SoundPlayer(app));
		assertEquals(400, tap(handler, 700, 2));
		assertTrue(tap.isActual());
		Thread.sleep(Tap.MEASURE_PERIOD + 100);
		assertFalse(tap.isActual());
		// Had the first two presses still counted after the wait, these two would make four and
		// move the line, as three did on level 0 above; it stays at 400.
		assertEquals(400, tap(handler, 700, 2));
	}

	@Test
	public void theRecognizerTellsThePlayerByTheLineAndIgnoresAllButPresses() {
		// With the line at 400, a press at 399.9 goes to player 2, while a press exactly on 400
		// goes to player 1, so the line itself is player 1's side.
		TapRecognizer above = new TapRecognizer(press(MotionEvent.ACTION_DOWN, 399.9f), 800, 480);
		above.recognize(400);
		assertTrue(above.isValid());
		assertEquals(2, above.getPlayer());
		TapRecognizer onTheLine = new TapRecognizer(press(MotionEvent.ACTION_DOWN, 400), 800, 480);
		onTheLine.recognize(400);
		assertEquals(1, onTheLine.getPlayer());

		// This is a second finger going down, with pointer index 1 shifted into the action; the
		// recognizer must read that pointer at y 100, above the line, giving player 2 rather than
		// the first pointer at 700.
		int secondFingerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		TapRecognizer secondFinger = new TapRecognizer(press(secondFingerDown, 700, 100), 800, 480);
		secondFinger.recognize(400);
		assertTrue(secondFinger.isValid());
		assertEquals(2, secondFinger.getPlayer());

		// Each of move, lift and cancel leaves the recognizer invalid with player 0.
		for (int ignored : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			TapRecognizer recognizer = new TapRecognizer(press(ignored, 700), 800, 480);
			recognizer.recognize(400);
			assertFalse(recognizer.isValid());
			assertEquals(0, recognizer.getPlayer());
		}
	}

	@Test
	public void theGalleryHoldsTheBottlesUpToTheFirstLockedOne() {
		assertEquals(1, new GalleryAdapter(app, 1, 1, 800, 480, new boolean[] { true, false, false, false }).getCount());
		// The fourth bottle is unlocked but follows a locked third, so the count stops at 2.
		assertEquals(2, new GalleryAdapter(app, 1, 1, 800, 480, new boolean[] { true, true, false, true }).getCount());
		assertEquals(3, new GalleryAdapter(app, 1, 1, 800, 480, new boolean[] { true, true, true, false }).getCount());
		assertEquals(4, new GalleryAdapter(app, 1, 1, 800, 480, new boolean[] { true, true, true, true }).getCount());
	}

	@Test
	public void levelsUnlockAtExactlyTheirWinsAndOnlyOnce() throws Exception {
		// Trace: 4 wins with level 2 already set adds nothing and leaves unlockLevel 0; win 20
		// sets level 3 with unlockLevel 2; win 21 sets nothing; win 50 sets level 4 with
		// unlockLevel 3.
		int[][] cases = { // wins before, level already unlocked (2 to 4, 0 for none), level unlocked now, unlockLevel
				{ 4, 2, 0, 0 }, { 19, 0, 3, 2 }, { 20, 0, 0, 0 }, { 49, 0, 4, 3 } };
		List<JupilerActivity> battles = new ArrayList<JupilerActivity>();
		for (int[] game : cases) {
			// Clearing the preferences for each case keeps one case's flags from leaking into the
			// next.
			gamePreferences().edit().clear().commit();
			storeProgress(game[0], true);
			if (game[1] > 0)
				gamePreferences().edit().putBoolean("level" + game[1], true).commit();
			JupilerActivity battle = BattleTest.battle(this, 0);
			BattleTest.play(battle, true);
			battles.add(battle);
			// One won battle must add exactly one win to the stored count.
			assertEquals(game[0] + 1, gamePreferences().getInt("wins", 0));
			for (int level = 2; level <= 4; level++)
				assertEquals("level" + level + " after win " + (game[0] + 1), level == game[1] || level == game[2],
						gamePreferences().getBoolean("level" + level, false));
			assertEquals(game[3], gamePreferences().getInt("unlockLevel", 0));
		}
		// The battles are left to finish only after every case has been checked.
		for (JupilerActivity battle : battles)
			waitFor("the battle to end", battle::isFinishing);
	}
}
