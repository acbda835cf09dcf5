/*
 * Receives how a share attempt ended: cancelled, failed or succeeded.
 */
package com.ralmebex.jupiler.share;

public interface ShareListener {

	public void onShareCancelation();
	
	public void onShareFailure();
	
	public void onShareSuccess();
}
