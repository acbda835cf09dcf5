package com.ralmebex.jupiler.share;

import android.app.Activity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

/**
 * Klasa odpowiedzialna za wysyłanie postów na twittera
 */
public class TwitterShare extends OAuthShare {
	/**
	 * A TwitterException with this status code is reported as a successful post in shareMessage.
	 */
	public final static int UPDATE_LIMIT_STATUS_CODE = 403;

	public TwitterShare(Activity activity, SharePreferences sharePreferences) {
		super(activity, new TwitterShareConfiguration(sharePreferences));
	}

	/**
	 * Makes a network call. Any exception gives false, so having no connection looks the same as a
	 * rejected token.
	 */
	@Override
	protected boolean isAuthenticated() {
		// na bazie zapisanych tokenow sprawdzamy, czy mamy dostep do konta na twitterze.
		// Jesli napotkamy wyjatek, to bedziemy musieli zrobic od nowa proces autoryzacji
		OAuthShareConfiguration configuration = getConfiguration();

		String token = configuration.getToken();
		String secret = configuration.getTokenSecret();

		try {
			// Inside the try: a token not yet saved is empty, which AccessToken refuses.
			AccessToken accessToken = new AccessToken(token, secret);

			// A new client is built on every call from the stored token and secret plus the consumer
			// key and secret.
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(configuration.getConsumerKey(), configuration.getConsumerSecret());
			twitter.setOAuthAccessToken(accessToken);

			twitter.getAccountSettings();
			return true;
		} catch (TwitterException e) {
			// brak dostepu do twittera, trzeba sie ponownie zalogowac
		} catch (Exception e) {
			// nie ma polaczenia z twitterem
		}
		return false;
	}

	@Override
	protected void shareMessage(String message) {
		// logowanie użytkownika
		OAuthShareConfiguration configuration = getConfiguration();

		String token = configuration.getToken();
		String secret = configuration.getTokenSecret();
		AccessToken accessToken = new AccessToken(token, secret);

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(configuration.getConsumerKey(), configuration.getConsumerSecret());
		twitter.setOAuthAccessToken(accessToken);

		// wyslanie posta
		String[] msg = message.split("\\|");
		try {
			twitter.updateStatus(msg[1] + " " + msg[3]);
			postShareSuccess();
		} catch (TwitterException e) {
			e.printStackTrace();
			// Only this status code is counted as success. Every other TwitterException reports
			// failure.
			if (e.getStatusCode() != UPDATE_LIMIT_STATUS_CODE) {
				postShareFailure();
			} else {
				// kod 403 traktujemy jako udane wyslanie
				postShareSuccess();
			}
		}

	}

}
