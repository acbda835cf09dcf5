package com.ralmebex.jupiler.tesseract;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;

/**
 * Registers this device with the game's server, which answers an access token.
 */
public class RegisterDevice extends TesseractRequest {

	public RegisterDevice(Context context) {
		super(context);
	}

	public boolean isRegistered() {
		return getAccessToken() != null;
	}

	/**
	 * @param params
	 *            more fields to send with the device's own, or null
	 */
	public String makeRequest(HashMap<String, String> params) {
		HashMap<String, String> registration = new HashMap<String, String>();
		registration.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		registration.put("model", Build.MODEL);
		if (params != null)
			registration.putAll(params);
		return post("register", registration);
	}
}
