package com.ralmebex.jupiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.facebook.android.Facebook;
import com.ralmebex.jupiler.sounds.MusicPlayer;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.GameServer;
import server.TwitterServer;

/**
 * Robolectric stands in for the device: each test starts the game's screens as Android would, with
 * the stand-in servers of stubs/ listening on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

	protected Application app;

	/** What the game asked the device to play, sounds and music, oldest first. */
	protected final List<DataSource> played = new CopyOnWriteArrayList<DataSource>();

	@Before
	public void setUpGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			played.add(dataSource);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		Locale.setDefault(Locale.ENGLISH);
		// The screens share these across instances, as they do in one run of the game.
		IndexActivity.activitiesCount = 0;
		IndexActivity.activitiesTransit = false;
		IndexActivity.rollover = false;
		IndexActivity.unlockLevel = 0;
		MusicPlayer.release();
		GameServer.start(URI.create(app.getString(R.string.server_url)).getPort());
		TwitterServer.start();
		GameServer.refuseRegistrations = false;
		TwitterServer.refuseUpdates = 0;
		Facebook.nextSignIn = Facebook.SignIn.COMPLETE;
	}

	/** Runs the main thread, and lets the game's own threads run, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	protected DataSource raw(int sound) {
		return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + sound));
	}

	/** Waits until the game has played one of these sounds. */
	protected void waitForSound(int... anyOf) throws InterruptedException {
		waitFor("a sound", () -> {
			for (int sound : anyOf)
				if (played.contains(raw(sound)))
					return true;
			return false;
		});
	}

	protected SharedPreferences gamePreferences() {
		return app.getSharedPreferences(IndexActivity.PREFERENCES_NAME, 0);
	}

	/** Stores what earlier games left: wins, the unlocked levels 2 to 4, and whether one was played. */
	protected void storeProgress(int wins, boolean played, boolean... unlocked) {
		SharedPreferences.Editor editor = gamePreferences().edit().putInt("wins", wins).putBoolean("firstGame", !played);
		for (int level = 0; level < unlocked.length; level++)
			editor.putBoolean("level" + (level + 2), unlocked[level]);
		editor.commit();
	}

	/** The next screen the activity started, checked to be of the given class. */
	protected static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The menu as a player finds it again after the battle that stored this unlock level. */
	protected ActivityController<IndexActivity> backOnTheMenuAfterUnlocking(int unlockLevel) {
		storeProgress(0, true);
		ActivityController<IndexActivity> menu = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity.activitiesTransit = true;
		menu.pause().stop();
		gamePreferences().edit().putInt("unlockLevel", unlockLevel).commit();
		return menu.restart().resume();
	}

	/** Taps the view twice and checks the second tap answers at once, leaving the main thread free to draw its fade. */
	protected static void tapAnswersAtOnce(View view) {
		view.performClick();
		long start = System.nanoTime();
		view.performClick();
		assertTrue("the tap held the main thread", System.nanoTime() - start < 150000000L);
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
