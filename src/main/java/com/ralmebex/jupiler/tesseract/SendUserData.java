package com.ralmebex.jupiler.tesseract;

import android.app.Activity;

import java.util.HashMap;

/**
 * Sends the signed-in player's profile to the game's server with this device's access token.
 */
public class SendUserData extends TesseractRequest {

	public SendUserData(Activity activity) {
		super(activity);
	}

	public String makeRequest(HashMap<String, String> userData) {
		HashMap<String, String> params = new HashMap<String, String>(userData);
		params.put("accessToken", getAccessToken());
		return post("user", params);
	}
}
