// Stand-in for the Facebook Android SDK and its sign-in service, which cannot be had here.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK and the sign-in service behind it, which cannot be reached
 * here: only the members the game calls. One stand-in player signs in, and the posts of the feed
 * are kept in memory. What the player does at the next sign-in is set by a test's own call.
 */
public class Facebook {

	public interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public enum SignIn {
		COMPLETE, CANCEL, FAIL
	}

	/**
	 * What the player does at the next sign-in; after it, the player completes again.
	 */
	public static SignIn nextSignIn = SignIn.COMPLETE;

	/**
	 * The posts made to the feed, oldest first.
	 */
	public static final List<Bundle> feed = new ArrayList<Bundle>();

	private static final long SESSION_LENGTH = 60 * 60 * 1000L;

	private String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		SignIn signIn = nextSignIn;
		nextSignIn = SignIn.COMPLETE;
		if (signIn == SignIn.CANCEL) {
			listener.onCancel();
		} else if (signIn == SignIn.FAIL) {
			listener.onError(new DialogError("The sign-in could not be completed"));
		} else {
			accessToken = appId + "-" + UUID.randomUUID();
			accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
			Bundle values = new Bundle();
			values.putString("access_token", accessToken);
			values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
			listener.onComplete(values);
		}
	}

	/**
	 * The stand-in signs in without another activity, so no result comes back to hand on.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/**
	 * An expiry of 0 means the session does not expire.
	 */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		try {
			if (!isSessionValid())
				return error("An active access token must be used");
			if (graphPath.equals("me"))
				return new JSONObject().put("id", "1001").put("first_name", "Sam").put("last_name", "Tapper")
						.put("email", "sam.tapper@example.com").put("gender", "female").toString();
			if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
				synchronized (feed) {
					feed.add(parameters);
					return new JSONObject().put("id", "1001_" + feed.size()).toString();
				}
			}
			return error("Unknown path " + graphPath);
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", "OAuthException").put("message", message)).toString();
	}
}
