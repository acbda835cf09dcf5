/*
 * Drives the push flow through Robolectric. A broadcast to the game's package reaches its
 * receiver, which must start GCMIntentService, and the test then builds and runs that service
 * itself so its registration or message callbacks take effect. The tests check that the menu
 * registers when the services package is installed, and not once an id is stored or without that
 * package. The answered id must be kept and announced in an alert. A pushed message must show as
 * an alert, play a sound and post a notification whose tap reopens the menu with it.
 */
package com.ralmebex.jupiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends GameTestCase {

	/** The push service sends this to the game's receiver, which hands it to the game's service. */
	private void push(Intent intent) {
		// The package name is added as the broadcast's category, and the main looper is idled so
		// the receiver runs and records its service start before that start is read.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent toService = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), toService.getComponent().getClassName());
		// Robolectric only records started services, so the recorded intent is checked to target
		// GCMIntentService and is then handled by a service built here; the second idle runs what
		// the service posted to the main thread, such as the alert.
		Robolectric.buildIntentService(GCMIntentService.class, toService).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The latest dialog's message counts only while that dialog is showing, so a dismissed alert
	 * reads as null.
	 */
	private static String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
	}

	/**
	 * Adds an empty package under the services' name to the shadow package manager;
	 * GCMRegistrar.checkDevice only looks that package up, so this lets the device check pass.
	 */
	private void installGoogleServices() {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(services);
	}

	@Test
	public void withGoogleServicesTheMenuRegistersOnceAndStoresTheAnsweredId() {
		installGoogleServices();
		storeProgress(0, true);
		open(IndexActivity.class, null);
		// The menu's registration request is the first service it starts; it must be addressed to
		// the services package and carry the sender id.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA-device-1"));
		assertEquals("APA-device-1", GCMRegistrar.getRegistrationId(app));
		assertEquals(app.getString(R.string.gcm_registered), alertText());

		// Opening the menu again finds the stored id and starts no service.
		open(IndexActivity.class, null);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aPushedMessageShowsOnTheMenuAndItsNotificationOpensTheMenuWithIt() throws Exception {
		storeProgress(0, true);
		open(IndexActivity.class, null);
		// Without the services package installed, the menu starts no registration at all.
		assertNull(shadowOf(app).getNextStartedService());

		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Double wins tonight!"));
		assertEquals("Double wins tonight!", alertText());
		waitForSound(R.raw.jupiler_sax);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_stat_gcm, notification.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.gcm_message), shadowOf(notification).getContentText());

		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		// Dialogs are reset after the notification's saved intent is taken, so the alert read next
		// can only come from the reopened menu.
		ShadowAlertDialog.reset();
		IndexActivity menu = open(IndexActivity.class, tapped);
		assertEquals("Double wins tonight!", alertText());
		assertTrue(menu.findViewById(R.id.beer1btn).isShown());
	}
}
