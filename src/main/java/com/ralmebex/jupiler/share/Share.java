/*
 * Base for share targets that hold an optional listener. The notify methods call the listener at
 * once on the current thread, while the post methods queue the call on handler so background
 * threads can report outcomes.
 */
package com.ralmebex.jupiler.share;

import android.content.Intent;
import android.os.Handler;

public abstract class Share {

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the Share, so
	 * subclasses must be created on a thread with a Looper, such as the main thread.
	 */
	protected Handler handler = new Handler();
	private ShareListener listener;

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onNewIntent(Intent intent);

	public abstract void share(String message);

	public void setListener(ShareListener listener) {

		this.listener = listener;
	}

	protected void notifyShareCancelation() {

		if (listener != null) {

			listener.onShareCancelation();
		}
	}

	protected void notifyShareFailure() {

		if (listener != null) {

			listener.onShareFailure();
		}
	}

	protected void notifyShareSuccess() {

		if (listener != null) {

			listener.onShareSuccess();
		}
	}

	protected void postShareCancelation() {

		if (listener != null) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					listener.onShareCancelation();
				}
			});
		}
	}

	protected void postShareFailure() {

		if (listener != null) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					listener.onShareFailure();
				}
			});
		}
	}

	protected void postShareSuccess() {

		if (listener != null) {

			handler.post(new Runnable() {

				@Override
				public void run() {

					listener.onShareSuccess();
				}
			});
		}
	}

}
