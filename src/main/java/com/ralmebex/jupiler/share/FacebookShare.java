/*
 * Posts a link to the user's Facebook feed through the Facebook Android SDK and sends the user's
 * profile to SendUserData. share restores the saved token and expiry; with a valid session it
 * posts at once, and if that post fails it authorizes and posts once more; without a valid session
 * it authorizes first. Each post runs on its own thread and reports success through
 * postShareSuccess, while a failure after authorization reaches the listener as a failure. A
 * completed authorization saves the new token and expiry on the handler's thread.
 */
package com.ralmebex.jupiler.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ralmebex.jupiler.tesseract.SendUserData;

import java.util.HashMap;

import org.json.JSONObject;

public class FacebookShare extends Share {

	static private final String[] PERMISSIONS = new String[] { "publish_stream", "email" };

	/**
	 * Profile of the last user read by postOnWall, under the keys firstName, lastName, email and
	 * gender; null until a profile has been read.
	 */
	public static HashMap<String, String> userData = null;

	/**
	 * Runs the Facebook login dialog and then posts; a cancelled or failed login is posted to the
	 * listener, and a failed post after login is not retried.
	 */
	private class AuthorizeTask implements Facebook.DialogListener {

		private String message;

		@Override
		public void onCancel() {

			postShareCancelation();
		}

		@Override
		public void onComplete(Bundle values) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					// Stores the new session so a later share can skip the dialog while the token
					// is valid.
					configuration.setAccessToken(facebook.getAccessToken());
					configuration.setAccessExpires(facebook.getAccessExpires());
				}
			});

			startPostOnWallThread(message, new Runnable() {

				@Override
				public void run() {

					// This runnable is itself posted to the handler by startPostOnWallThread, so
					// the listener is called directly.
					notifyShareFailure();
				}
			});

		}

		@Override
		public void onError(DialogError e) {

			postShareFailure();
		}

		@Override
		public void onFacebookError(FacebookError e) {

			postShareFailure();
		}

		protected void execute(String... params) {

			this.message = params[0];

			facebook.authorize(activity, PERMISSIONS, -1, this);
		}
	}

	/**
	 * Posts with the restored session; if that post fails, the login dialog runs before one more
	 * try.
	 */
	private class PostOnWallTask {

		protected void execute(String... params) {

			final String message = params[0];

			startPostOnWallThread(message, new Runnable() {

				@Override
				public void run() {

					AuthorizeTask authorizeTask = new AuthorizeTask();
					authorizeTask.execute(message);
				}
			});

		}

	}

	private Activity activity;

	private FacebookShareConfiguration configuration;

	private Facebook facebook;

	public FacebookShare(Activity activity, SharePreferences preferences) {

		this.activity = activity;
		this.configuration = new FacebookShareConfiguration(preferences);
		facebook = new Facebook(configuration.getAppId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	
	@Override
	public void share(String message) {

		if (configuration.getAccessToken() != null) {
			facebook.setAccessToken(configuration.getAccessToken());
		}

		// A zero expiry is not copied, leaving the SDK's own value in place.
		if (configuration.getAccessExpires() != 0) {

			facebook.setAccessExpires(configuration.getAccessExpires());
		}
		
		if (!facebook.isSessionValid()) {

			AuthorizeTask authorizeTask = new AuthorizeTask();
			authorizeTask.execute(message);
		}
		else {

			PostOnWallTask postOnWallTask = new PostOnWallTask();
			postOnWallTask.execute(message);
		}
	}

	/**
	 * Fetches the profile, then posts a link built from message split on '|': parts 0 to 3 become
	 * name, description, picture and link, so "a|b|c|d" gives name a and link d. Returns true only
	 * for a non-empty response that is not "false" and has no "error" key; any exception,
	 * including a missing profile field or fewer than four parts, gives false.
	 */
	private boolean postOnWall(String message) {

		try {
						
			String json1 = facebook.request("me");       
		    JSONObject phPerson = new JSONObject(json1);   
		    String fname = phPerson.getString("first_name"); 
		    String lname = phPerson.getString("last_name"); 
		    String email = phPerson.getString("email"); 
		    String gender = phPerson.getString("gender"); 

		    HashMap<String, String> userDataTmp = new HashMap<String, String>();
		    userDataTmp.put("firstName", fname);
		    userDataTmp.put("lastName", lname);
		    userDataTmp.put("email", email);
		    userDataTmp.put("gender", gender);
		    
		    userData = userDataTmp;
		    
		    // Started before the feed post, so the profile is sent whatever the post's outcome.
		    startSendUserDataThread();
		    
		    Log.d("FacebookShare", fname + " - " + lname + " - " + email + " - " +gender);
			
			Bundle parameters = new Bundle();
			String[] args = message.split("\\|");
			
			parameters.putString("message", "");
			Thread.sleep(1000);
			parameters.putString("name", args[0]);
			parameters.putString("description", args[1]);
			parameters.putString("picture", args[2]);
			parameters.putString("link", args[3]);
			String response = facebook.request("me/feed", parameters, "POST");

			return response != null && !response.equals("") && !response.equals("false") && !new JSONObject(response).has("error");
		}
		catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}
	
	/**
	 * postOnWall makes network calls, so it runs on its own thread; after a failure, onFailure
	 * runs on the handler's thread.
	 */
	private void startPostOnWallThread(final String message, final Runnable onFailure) {
		Thread t = new Thread() {
	        @Override
	        public void run() {
	        	if (postOnWall(message)) {
	        		postShareSuccess();
	        	}
	        	else {
	        		handler.post(onFailure);
	        	}
	        }
	    };

	    t.start();
	}

	/**
	 * The thread reads the static userData when it runs, not when it is started.
	 */
	private void startSendUserDataThread() {
		Thread t = new Thread() {
	        @Override
	        public void run() {
	            SendUserData tesseract = new SendUserData(activity);
	    		tesseract.makeRequest(userData);
	        }
	    };

	    t.start();
	}
		
}
