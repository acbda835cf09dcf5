/*
 * Follows the Twitter share from the menu, the unlock popup and the bottle screen. The first share
 * opens the browser on an authorize page, and the redirect location that page answers is fed back
 * as a callback intent. After that the tweet is posted and the token and secret are saved. Later
 * shares reuse the saved token without opening the browser. A callback that carries denied instead
 * of a verifier closes the dialog. A refused update shows the failure alert and adds no status.
 */
package com.ralmebex.jupiler;

import static com.ralmebex.jupiler.FacebookShareTest.failureAlertShows;
import static com.ralmebex.jupiler.FacebookShareTest.shareDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralmebex.jupiler.share.SharePreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.TwitterServer;

public class TwitterShareTest extends GameTestCase {

	/** Waits for the screen to ask for the browser, and returns what the authorize page answers. */
	private static Uri browse(Activity screen) throws Exception {
		// Polls until the screen has started an activity, then takes it; it must be a view intent
		// whose data is the authorize address.
		waitFor("the browser", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the 302 answer's Location, the callback address, is read
		// instead of fetched.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return Uri.parse(page.getHeaderField("Location"));
	}

	/**
	 * Callers pass the number of toasts seen before the share, and the wait ends only when a newer
	 * one has shown, which must be the success message.
	 */
	private void waitForToast(int toasts) throws InterruptedException {
		waitFor("the toast", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(app.getString(R.string.share_success_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFirstShareSignsInThroughTheCallbackThenTheSavedTokenTweetsAtOnce() throws Exception {
		storeProgress(0, true);
		ActivityController<IndexActivity> menu = Robolectric.buildActivity(IndexActivity.class).setup();
		shareDialog(menu.get(), R.id.twitterBtn).findViewById(R.id.share_button).performClick();
		Intent callback = new Intent(Intent.ACTION_VIEW, browse(menu.get()));
		List<String> screens = new ArrayList<String>();
		// Both the menu and the bottle screen must resolve the callback intent, since either of
		// them can start a sign-in.
		for (ResolveInfo screen : app.getPackageManager().queryIntentActivities(callback, 0))
			screens.add(screen.activityInfo.name);
		assertTrue(screens.contains(IndexActivity.class.getName()) && screens.contains(BottleActivity.class.getName()));
		// newIntent hands the callback to the menu that is already running, as the browser's
		// return would.
		menu.newIntent(callback);

		String tweet = app.getString(R.string.share_msg_eng) + " " + app.getString(R.string.share_app_link);
		waitForToast(0);
		assertEquals(tweet, TwitterServer.statuses.get(TwitterServer.statuses.size() - 1));
		SharePreferences saved = new SharePreferences(app);
		assertTrue(saved.getTwitterToken().startsWith("1001-"));
		assertFalse(saved.getTwitterTokenSecret().isEmpty());

		int tweets = TwitterServer.statuses.size();
		// The second share starts from the popup shown after the first level is unlocked, with the
		// token already saved.
		ActivityController<IndexActivity> popup = backOnTheMenuAfterUnlocking(1);
		shareDialog(popup.get(), R.id.unlockedTwitter).findViewById(R.id.share_button).performClick();
		Thread.sleep(1000);
		// Sleeping without waiting leaves the statuses unchanged; the new status only appears
		// while waitForToast waits.
		assertEquals("the sign-in check leaves the main thread", tweets, TwitterServer.statuses.size());
		waitForToast(1);
		assertEquals(app.getString(R.string.share_unlock_title_2_eng) + " " + app.getString(R.string.share_app_link),
				TwitterServer.statuses.get(TwitterServer.statuses.size() - 1));

		tweets = TwitterServer.statuses.size();
		// The third share repeats the first text from the menu. It must show the success toast and
		// leave the number of statuses as it was, and neither screen may open the browser.
		shareDialog(menu.get(), R.id.twitterBtn).findViewById(R.id.share_button).performClick();
		waitForToast(2);
		assertEquals(tweets, TwitterServer.statuses.size());
		assertNull(shadowOf(menu.get()).getNextStartedActivity());
		assertNull(shadowOf(popup.get()).getNextStartedActivity());
	}

	@Test
	public void aCallbackWithoutVerifierCancelsAndARefusedTweetShowsTheAlert() throws Exception {
		storeProgress(0, true);
		IndexActivity menu = open(IndexActivity.class, null);
		menu.findViewById(R.id.beer1btn).performClick();
		ActivityController<BottleActivity> bottle = Robolectric.buildActivity(BottleActivity.class, started(menu, BottleActivity.class)).setup();
		Dialog dialog = shareDialog(bottle.get(), R.id.twitterBtn);
		dialog.findViewById(R.id.share_button).performClick();
		Uri answer = browse(bottle.get());
		// The denial callback carries the request token from the authorize answer under denied and
		// has no verifier; the share dialog must close.
		bottle.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("x-oauthflow-twitter://callback?denied=" + answer.getQueryParameter("oauth_token"))));
		assertFalse(dialog.isShowing());

		dialog = shareDialog(bottle.get(), R.id.twitterBtn);
		dialog.findViewById(R.id.share_button).performClick();
		// The sign-in runs again because the denied one saved no token, and this time the
		// authorize answer is passed back unchanged.
		bottle.newIntent(new Intent(Intent.ACTION_VIEW, browse(bottle.get())));
		waitForToast(0);

		// With refuseUpdates set on TwitterServer, the next share must end in the failure alert,
		// close its dialog and add no status.
		TwitterServer.refuseUpdates = 500;
		int tweets = TwitterServer.statuses.size();
		Dialog refused = shareDialog(bottle.get(), R.id.twitterBtn);
		refused.findViewById(R.id.share_button).performClick();
		waitFor("the alert", () -> failureAlertShows(app));
		assertFalse(refused.isShowing());
		assertEquals(tweets, TwitterServer.statuses.size());
	}
}
