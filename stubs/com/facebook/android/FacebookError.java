// Stand-in for a class of the Facebook Android SDK, which cannot be had here.
package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error answered by the service.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
