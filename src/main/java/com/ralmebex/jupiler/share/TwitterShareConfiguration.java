package com.ralmebex.jupiler.share;

/**
 * Klasa zawiera metody, które zostają wykorzystane przy autoryzacji użytkownika
 * i wysyłaniu postów na twittera.
 */
public class TwitterShareConfiguration implements OAuthShareConfiguration{
		
	/**
	 * The token and secret live in SharePreferences so they survive restarts. The URLs and
	 * consumer values are constants.
	 */
	private SharePreferences preferences;
	/**
	 * Konstruktor klasy. Do parametrów dodano share preferences do
	 * przechowywania danych co do obsługi twittera
	 * 
	 * @param preferences
	 *            obiekt, w którym zapamiętujemy tokeny twittera
	 */
	public TwitterShareConfiguration(SharePreferences preferences) {
		this.preferences = preferences;
	}
	
	/**
	 * metoda zwraca adres autoryzacji 
	 * 
	 *@return url do autoryzacji aplikacji
	 */
	public String getAuthorizeUrl() {
		return System.getProperty("twitter4j.oauth.authorizationURL", "https://api.twitter.com/oauth/authorize");
	}

	/**
	 * metoda zwraca schemat adresu powrotnego
	 * 
	 *@return schemat adresu powrotnego
	 */
	public String getCallbackScheme() {
		return "x-oauthflow-twitter";	
	}
	
	/** 
	 * metoda zwraca adres powrotny (callback) z twittera
	 * 
	 *@return adres powrotny
	 */
	public String getCallbackUrl() {
		return getCallbackScheme() + "://callback";
	}

	/** 
	 * metoda zwraca klucz aplikacji do twittera
	 * 
	 *@return klucz aplikacji
	 */
	public String getConsumerKey() {
		// The consumer key and secret are sent with the access token on every request made in
		// TwitterShare.
		return "YOUR_TWITTER_CONSUMER_KEY";
	}

	/**
	 * metoda zwraca tajny klucz aplikacji do twittera 
	 * 
	 *@return tajny klucz aplikacji
	 */
	public String getConsumerSecret() {
		return "YOUR_TWITTER_CONSUMER_SECRET";
	}

	/**
	 * metoda zwraca adres pobrania request tokena
	 * 
	 *@return url request tokena
	 */
	public String getRequestUrl() {
		return System.getProperty("twitter4j.oauth.requestTokenURL", "https://api.twitter.com/oauth/request_token");
	}

	/**
	 * metoda zwraca zapisany token
	 * 
	 *@return access token potrzebny do oauth
	 */
	public String getToken() {
		// Empty string when nothing has been saved yet.
		return preferences.getTwitterToken();
	}

	/**
	 * metoda zwraca adres pobrania access tokena
	 * 
	 *@return url access tokena
	 */
	public String getTokenAccessUrl() {
		return System.getProperty("twitter4j.oauth.accessTokenURL", "https://api.twitter.com/oauth/access_token");
	}

	/**
	 * metoda zwraca zapisany sekret tokena
	 * 
	 *@return sekret tokena
	 */
	public String getTokenSecret() {
		// Empty string when nothing has been saved yet.
		return preferences.getTwitterTokenSecret();
	}

	/**
	 * metoda zapisuje token
	 * 
	 * @param token
	 *            token z twittera.
	 */
	public void setToken(String token) {
		// Saved immediately and separately from the secret. Both must be set before
		// isAuthenticated() can succeed.
		preferences.setTwitterToken(token);
	}

	/** 
	 * metoda zapisuje sekret tokena
	 * 
	 * @param secret sekret tokena z twittera
	 */
	public void setTokenSecret(String secret) {
		preferences.setTwitterTokenSecret(secret);
	}

}
