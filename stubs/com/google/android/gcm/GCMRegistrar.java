// Stand-in for the client library of Google's push service, which no registry serves.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

/**
 * Stand-in for the client library of Google's push service, which no registry serves and which is
 * not rebuilt here: only the members the game calls. The push service itself answers register()
 * with a REGISTRATION intent to the game's receiver.
 */
public final class GCMRegistrar {

	static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * @throws UnsupportedOperationException on a device without Google's services package
	 */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * @throws IllegalStateException when the manifest lacks the C2D_MESSAGE permission or the push
	 *             receiver
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not read the manifest of " + context.getPackageName());
		}
		boolean declared = false;
		if (info.permissions != null)
			for (PermissionInfo declaredPermission : info.permissions)
				declared |= declaredPermission.name.equals(permission);
		if (!declared)
			throw new IllegalStateException("Application does not define permission " + permission);
		if (info.receivers != null)
			for (ActivityInfo receiver : info.receivers)
				if (receiver.name.equals(GCMBroadcastReceiver.class.getName()))
					return;
		throw new IllegalStateException("No receiver for " + GCMBroadcastReceiver.class.getName());
	}

	/**
	 * @return the registration id, or "" until the push service has answered a register()
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", context.getPackageName());
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	/**
	 * The library keeps nothing running for a screen, so there is nothing to let go of.
	 */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
