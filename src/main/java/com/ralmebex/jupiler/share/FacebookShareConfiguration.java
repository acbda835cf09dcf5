/*
 * Keeps the Facebook session in the given SharePreferences: the token and expiry getters and
 * setters pass straight through to it, while the app id and secret are constant strings.
 */
package com.ralmebex.jupiler.share;

public class FacebookShareConfiguration {

	private SharePreferences preferences;
	
	public FacebookShareConfiguration(SharePreferences preferences) {

		this.preferences = preferences;
	}


	public String getAppId() {

		return "YOUR_FACEBOOK_APP_ID";
	}

	public String getAppSecret() {

		return "YOUR_FACEBOOK_APP_SECRET";
	}


	public long getAccessExpires() {

		return preferences.getFacebookAccessExpires();
	}

	public String getAccessToken() {

		return preferences.getFacebookAccessToken();
	}

	public void setAccessExpires(long accessExpires) {

		preferences.setFacebookAccessExpires(accessExpires);
	}

	public void setAccessToken(String accessToken) {

		preferences.setFacebookAccessToken(accessToken);
	}
}
