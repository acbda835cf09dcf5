/*
 * Shares a message through an OAuth 1 service using the signpost library; subclasses decide
 * whether a saved token is valid and do the actual post. share saves the message and runs
 * isAuthenticated on a new thread. Then, on the handler's thread, it starts ShareTask, or, if not
 * authenticated, builds a new consumer and provider and starts RequestTokenTask. The browser
 * returns to the callback URL through onNewIntent, where RetrieveAccessTokenTask trades the
 * verifier for an access token, saves it in the configuration and calls shareMessage. An OAuth
 * exception in either token step is posted as a failure.
 */
package com.ralmebex.jupiler.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public abstract class OAuthShare extends Share {

	/**
	 * Gets a request token with the consumer and provider built in share and opens the returned
	 * authorization URL in a browser; the later redirect to the callback URL arrives in
	 * onNewIntent.
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
								
				String url = provider.retrieveRequestToken(consumer, configuration.getCallbackUrl());

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
						.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);

				context.startActivity(intent);
				return null;
				
			} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
					e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
			} catch (OAuthCommunicationException e) {
					e.printStackTrace();
			}
			
			// Reached only after one of the four caught OAuth exceptions.
			postShareFailure();

			return null;
		}

	}

	private class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

		@Override
		protected Void doInBackground(Uri... params) {

			Uri callback = params[0];

			String oauthVerifier = callback.getQueryParameter("oauth_verifier");

			try {

				// Needs the same consumer and provider that fetched the request token, so this
				// object must be the one that ran RequestTokenTask.
				provider.retrieveAccessToken(consumer, oauthVerifier);

				configuration.setToken(consumer.getToken());
				configuration.setTokenSecret(consumer.getTokenSecret());

				consumer.setTokenWithSecret(configuration.getToken(), configuration.getTokenSecret());

				shareMessage(message);

				return null;
			}
			catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			}
			catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
			}
			catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			}
			catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}

			postShareFailure();

			return null;
		}
	}

	private class ShareTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			shareMessage(message);

			return null;
		}
	}

	private Context context;
	private OAuthConsumer consumer;
	private OAuthShareConfiguration configuration;
	/**
	 * Set by share and read later on background threads by ShareTask and RetrieveAccessTokenTask.
	 */
	private String message;
	private OAuthProvider provider;

	public OAuthShare(Context context, OAuthShareConfiguration configuration) {

		this.context = context;
		this.configuration = configuration;
	}

	protected OAuthShareConfiguration getConfiguration() {

		return configuration;
	}

	@Override
	public void onNewIntent(Intent intent) {

		Uri uri = intent.getData();
		// Intents without data or with another scheme are ignored; a callback without a verifier
		// counts as a cancellation and is reported on the calling thread.
		if (uri != null && uri.getScheme().equals(configuration.getCallbackScheme())) {

			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			if (oauthVerifier == null) {

				notifyShareCancelation();
			}
			else {

				RetrieveAccessTokenTask retrieveAccessTokenTask = new RetrieveAccessTokenTask();
				retrieveAccessTokenTask.execute(uri);
			}
		}
	}

	/**
	 * Called on a background thread started by share.
	 */
	protected abstract boolean isAuthenticated();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	@Override
	public void share(String message) {

		this.message = message;

		// isAuthenticated makes a network call, so it runs off the main thread, and the task it
		// picks is started back on it.
		new Thread() {

			@Override
			public void run() {

				final boolean authenticated = isAuthenticated();

				handler.post(new Runnable() {

					@Override
					public void run() {

						if (!authenticated) {

							consumer = new CommonsHttpOAuthConsumer(configuration.getConsumerKey(), configuration.getConsumerSecret());

							provider = new CommonsHttpOAuthProvider(configuration.getRequestUrl(), configuration.getTokenAccessUrl(),
									configuration.getAuthorizeUrl());

							RequestTokenTask requestTokenTask = new RequestTokenTask();
							requestTokenTask.execute();
						}
						else {

							ShareTask shareTask = new ShareTask();
							shareTask.execute();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Runs on an AsyncTask's background thread; this class reports nothing after it returns, so
	 * the outcome is up to the subclass.
	 */
	protected abstract void shareMessage(String message);
	
}
