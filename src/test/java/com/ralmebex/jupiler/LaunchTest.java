/*
 * Starts the game the way the launcher does: the welcome splash first, then the menu it opens.
 * Each test also watches device registration on the local game server. A device registers only
 * while no access token is saved, and a refused registration leaves no token, so the next launch
 * sends again.
 */
package com.ralmebex.jupiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;

import server.GameServer;

public class LaunchTest extends GameTestCase {

	/** Starts the game as the launcher does and returns the menu it opens. */
	private IndexActivity launch() throws Exception {
		// The launcher's intent names the welcome screen, which is opened by that class name.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		long started = System.currentTimeMillis();
		@SuppressWarnings("unchecked")
		Activity welcome = open((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
		assertTrue(welcome instanceof WelcomeActivity);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.defaultBackground).getVisibility());
		waitFor("the splash to finish", welcome::isFinishing);
		// The splash stays up for at least 700 ms before it finishes and starts the menu.
		assertTrue(System.currentTimeMillis() - started >= 700);
		return open(IndexActivity.class, started(welcome, IndexActivity.class));
	}

	private String savedToken() {
		return gamePreferences().getString("accessToken", null);
	}

	@Test
	public void theLauncherOpensTheMenuAndRegistersTheDeviceOnce() throws Exception {
		// A fixed ANDROID_ID, so the registration can be matched by its deviceId.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e0c2a9b3d7e41");
		int before = GameServer.registrations.size();
		IndexActivity menu = launch();
		assertTrue(menu.findViewById(R.id.beer1btn).isShown());
		waitFor("the token", () -> savedToken() != null);
		assertEquals(before + 1, GameServer.registrations.size());
		assertEquals("5f1e0c2a9b3d7e41", GameServer.registrations.get(before).get("deviceId"));

		String token = savedToken();
		launch();
		// Gives a second registration time to reach the server if one were sent. The count stays
		// the same and the token is kept.
		Thread.sleep(300);
		assertEquals(before + 1, GameServer.registrations.size());
		assertEquals(token, savedToken());
	}

	@Test
	public void aRefusedRegistrationSavesNothingAndTheNextLaunchSendsAgain() throws Exception {
		GameServer.refuseRegistrations = true;
		int before = GameServer.registrations.size();
		launch();
		// The refused registration still reaches the server, but 300 ms later no token has been
		// saved.
		waitFor("the registration", () -> GameServer.registrations.size() == before + 1);
		Thread.sleep(300);
		assertNull(savedToken());

		GameServer.refuseRegistrations = false;
		launch();
		waitFor("the token", () -> savedToken() != null);
		// Two registrations in all: the refused one and the one that succeeded.
		assertEquals(before + 2, GameServer.registrations.size());
		assertFalse(GameServer.refuseRegistrations);
	}
}
