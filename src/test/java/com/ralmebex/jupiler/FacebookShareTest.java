/*
 * Checks the share dialogs opened from the menu and the bottle screen. A Facebook post runs off
 * the main thread and ends in a toast, and the signed-in player's profile is then sent to the
 * local game server under the device's access token. A saved, unexpired session posts without
 * signing in. Separate tests cover failed and cancelled sign-ins, and the dialog's text size on a
 * dense screen. Facebook.feed and the servers' maps outlive single tests, so counts are taken
 * before each post.
 */
package com.ralmebex.jupiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.ralmebex.jupiler.share.SharePreferences;
import com.ralmebex.jupiler.tesseract.RegisterDevice;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

public class FacebookShareTest extends GameTestCase {

	/**
	 * Reads a text view's text, found by id inside the dialog.
	 */
	static String text(Dialog dialog, int view) {
		return ((TextView) dialog.findViewById(view)).getText().toString();
	}

	/** Taps the screen's share button and returns the share dialog it opens. */
	static Dialog shareDialog(Activity screen, int button) {
		screen.findViewById(button).performClick();
		// The newest dialog is taken to be the one that tap opened.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * True only for a showing alert whose message is the share failure text. It is false when no
	 * alert was ever opened.
	 */
	static boolean failureAlertShows(Context app) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing()
				&& app.getString(R.string.share_failure_message).equals(String.valueOf(shadowOf(alert).getMessage()));
	}

	@Test
	public void theMenuSignsInPostsTheEnglishShareAndSendsTheProfile() throws Exception {
		// Registers with the local game server first, so the profile sent after signing in has a
		// device token to be filed under.
		RegisterDevice device = new RegisterDevice(app);
		device.saveAccessToken(device.makeRequest(null));
		String deviceToken = gamePreferences().getString("accessToken", null);
		storeProgress(0, true);
		IndexActivity menu = open(IndexActivity.class, null);
		// The feed is shared across tests, so the new post is found by its index after this count.
		int posts = Facebook.feed.size();

		Dialog dialog = shareDialog(menu, R.id.facebookBtn);
		assertEquals(app.getString(R.string.share_on_facebook_title), text(dialog, R.id.header));
		assertEquals(app.getString(R.string.share_title_eng), text(dialog, R.id.title));
		assertEquals(app.getString(R.string.share_msg_eng), text(dialog, R.id.message));
		ImageView icon = (ImageView) dialog.findViewById(R.id.shareIcon);
		// Right after opening, the icon is still empty because it loads off the main thread. It
		// arrives only once waitFor idles the looper.
		assertNull("the icon loads off the main thread", icon.getDrawable());
		waitFor("the icon", () -> icon.getDrawable() != null);

		dialog.findViewById(R.id.share_button).performClick();
		assertEquals("the post runs off the main thread", posts, Facebook.feed.size());
		waitFor("the post", () -> ShadowToast.getLatestToast() != null);
		// The success toast comes only after the post, and the dialog has closed by then.
		assertEquals(app.getString(R.string.share_success_message), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals(posts + 1, Facebook.feed.size());
		// The post carries the English title, message, icon and app link from string resources.
		Bundle post = Facebook.feed.get(posts);
		assertEquals(app.getString(R.string.share_title_eng), post.getString("name"));
		assertEquals(app.getString(R.string.share_msg_eng), post.getString("description"));
		assertEquals(app.getString(R.string.share_icon_eng), post.getString("picture"));
		assertEquals(app.getString(R.string.share_app_link), post.getString("link"));
		SharePreferences session = new SharePreferences(app);
		// Signing in saves the session token with an expiry later than now.
		assertNotNull(session.getFacebookAccessToken());
		assertTrue(session.getFacebookAccessExpires() > System.currentTimeMillis());

		// The profile arrives later than the toast, keyed by the device token, with the first name
		// and email that sign-in gives.
		waitFor("the profile", () -> GameServer.users.containsKey(deviceToken));
		assertEquals("Sam", GameServer.users.get(deviceToken).get("firstName"));
		assertEquals("sam.tapper@example.com", GameServer.users.get(deviceToken).get("email"));
	}

	@Test
	public void theBottleScreenPostsWithASavedSessionWithoutSigningIn() throws Exception {
		SharePreferences session = new SharePreferences(app);
		// A session that expires in 60 seconds counts as valid. Setting sign-in to FAIL makes any
		// sign-in attempt end in failure.
		session.setFacebookAccessToken("saved-token");
		session.setFacebookAccessExpires(System.currentTimeMillis() + 60000);
		Facebook.nextSignIn = Facebook.SignIn.FAIL;
		storeProgress(0, true);
		IndexActivity menu = open(IndexActivity.class, null);
		menu.findViewById(R.id.beer1btn).performClick();
		BottleActivity bottle = open(BottleActivity.class, started(menu, BottleActivity.class));
		int posts = Facebook.feed.size();

		shareDialog(bottle, R.id.facebookBtn).findViewById(R.id.share_button).performClick();
		assertEquals("the post runs off the main thread", posts, Facebook.feed.size());
		waitFor("the post", () -> ShadowToast.getLatestToast() != null);
		assertEquals(posts + 1, Facebook.feed.size());
		// nextSignIn still reads FAIL after the post went through with the saved session.
		assertEquals(Facebook.SignIn.FAIL, Facebook.nextSignIn);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void onADenseFullHdScreenTheDialogKeepsItsTextSizes() {
		storeProgress(0, true);
		Dialog dialog = shareDialog(open(IndexActivity.class, null), R.id.twitterBtn);
		assertEquals(1920, dialog.getContext().getResources().getDisplayMetrics().heightPixels);
		assertEquals(10 * 3, ((TextView) dialog.findViewById(R.id.message)).getTextSize(), 0.5);
	}

	@Test
	public void aFailedSignInShowsTheAlertAndACancelledOneClosesTheDialogs() throws Exception {
		storeProgress(0, true);
		IndexActivity menu = open(IndexActivity.class, null);
		// A failed sign-in closes the share dialog and shows the failure alert.
		Facebook.nextSignIn = Facebook.SignIn.FAIL;
		Dialog dialog = shareDialog(menu, R.id.facebookBtn);
		dialog.findViewById(R.id.share_button).performClick();
		waitFor("the alert", () -> failureAlertShows(app));
		assertFalse(dialog.isShowing());

		Facebook.nextSignIn = Facebook.SignIn.CANCEL;
		Dialog signIn = shareDialog(menu, R.id.facebookBtn);
		signIn.findViewById(R.id.share_button).performClick();
		// Right after the tap the newest dialog is the progress dialog. A cancelled sign-in closes
		// both it and the share dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the dialogs to close", () -> !signIn.isShowing());
		assertFalse(progress.isShowing());

		Dialog cancelled = shareDialog(menu, R.id.facebookBtn);
		// The cancel button closes the dialog at once, without waiting on the looper.
		cancelled.findViewById(R.id.cancel_button).performClick();
		assertFalse(cancelled.isShowing());
	}
}
