package com.ralmebex.jupiler.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Klasa przechowuje dane dotyczące twittera i facebooka, które są nam potrzebne do komunikacji.
 * Ponieważ dane te muszą być przechowywane między sesjami aplikacji, to zapisujemy je w shared
 * preferences i będziemy je pobierali z klasy SharePreferences.
 */
public class SharePreferences {

	private static final String PREFERENCES_NAME = "JupilerPreferencesShareFile";

	private static final String TWITTER_TOKEN = "twitter_token";
	private static final String TWITTER_TOKEN_SECRET = "twitter_token_secret";

	private static final String FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	private static final String FACEBOOK_ACCESS_EXPIRES = "facebook_access_expires";

	private SharedPreferences content;

	/**
	 * Konstruktor klasy. Pobiera content do shared preferences
	 * 
	 * @param context
	 *            context klasy
	 */
	public SharePreferences(Context context) {
		// MODE_PRIVATE keeps the file to this app. Every instance opened with this name reads and
		// writes the same stored values, so the data lasts between sessions.
		content = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public long getFacebookAccessExpires() {
		// Returns 0 until a value has been saved.
		return content.getLong(FACEBOOK_ACCESS_EXPIRES, 0);
	}

	public String getFacebookAccessToken() {
		// Returns null until a token has been saved.
		return content.getString(FACEBOOK_ACCESS_TOKEN, null);
	}

	public String getTwitterToken() {
		// Unlike the Facebook token, a missing Twitter token or secret comes back as an empty
		// string, not null.
		return content.getString(TWITTER_TOKEN, "");
	}

	public String getTwitterTokenSecret() {
		return content.getString(TWITTER_TOKEN_SECRET, "");
	}

	public void setFacebookAccessExpires(long accessExpires) {
		SharedPreferences.Editor editor = content.edit();
		editor.putLong(FACEBOOK_ACCESS_EXPIRES, accessExpires);
		// commit() writes synchronously. Each setter saves one key on its own, so token and secret
		// are two separate writes.
		editor.commit();
	}

	public void setFacebookAccessToken(String accessToken) {
		SharedPreferences.Editor editor = content.edit();
		editor.putString(FACEBOOK_ACCESS_TOKEN, accessToken);
		editor.commit();
	}

	public void setTwitterToken(String token) {
		SharedPreferences.Editor editor = content.edit();
		editor.putString(TWITTER_TOKEN, token);
		editor.commit();
	}

	public void setTwitterTokenSecret(String secret) {
		SharedPreferences.Editor editor = content.edit();
		editor.putString(TWITTER_TOKEN_SECRET, secret);
		editor.commit();
	}

}
