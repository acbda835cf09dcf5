/*
 * Each push-service callback becomes a line of text, taken from string resources with the deleted
 * count or error id filled in, and displayMessage broadcasts it. A received message goes out
 * twice: once as that broadcast, and once in a status-bar notification from generateNotification
 * that carries the text to IndexActivity. Both helpers are static and keep no state between
 * callbacks.
 */
package com.ralmebex.jupiler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push service's callbacks. Each one is shown on the menu through the
 * DISPLAY_MESSAGE broadcast; a pushed message also posts a notification that opens the menu.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Receivers must listen for this action, and the text travels in the "message" extra.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		displayMessage(context, getString(R.string.gcm_registered));
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		displayMessage(context, getString(R.string.gcm_unregistered));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// With no "message" extra this is null, and null is then both broadcast and put in the
		// notification's intent.
		String message = intent.getStringExtra("message");
		displayMessage(context, message);
		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		displayMessage(context, getString(R.string.gcm_deleted, total));
	}

	@Override
	protected void onError(Context context, String errorId) {
		displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// Showing the error leaves the library's own answer on whether to retry unchanged.
		return super.onRecoverableError(context, errorId);
	}

	private static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	private static void generateNotification(Context context, String message) {
		Intent notificationIntent = new Intent(context, IndexActivity.class);
		notificationIntent.putExtra("pushMessage", message);
		// Opening from the notification starts the menu in a new task and clears whatever screens
		// that task held.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap opens the menu with the newest message.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_gcm)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.gcm_message))
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification uses id 0, so each new message replaces the one before instead of
		// stacking.
		notificationManager.notify(0, notification);
	}
}
