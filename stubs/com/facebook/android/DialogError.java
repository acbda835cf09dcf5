// Stand-in for a class of the Facebook Android SDK, which cannot be had here.
package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error of a dialog that could not be shown or completed.
 */
public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
