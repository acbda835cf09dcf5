package com.ralmebex.jupiler.share;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen that runs one Share at a time and listens to it. The results and intents that come
 * back to the screen are handed to the running share.
 */
public class ShareActivity extends Activity implements ShareListener {

	private Share share;

	public void share(Share share, String message) {

		this.share = share;
		share.setListener(this);
		share.share(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (share != null) {

			share.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		if (share != null) {

			share.onNewIntent(intent);
		}
	}

	@Override
	public void onShareCancelation() {

	}

	@Override
	public void onShareFailure() {

	}

	@Override
	public void onShareSuccess() {

	}
}
