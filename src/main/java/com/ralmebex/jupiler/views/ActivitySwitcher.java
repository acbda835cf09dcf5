/*
 * Both animations first move the pivot to the display's centre, then rotate the container about
 * its vertical axis for 300 ms.
 */
package com.ralmebex.jupiler.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Rollover between two screens: the leaving screen's container turns away around the middle of
 * the display, and the coming one turns back in.
 */
public class ActivitySwitcher {

	private static final int DURATION = 300;

	public interface AnimationFinishedListener {

		public void onAnimationFinished();
	}

	/**
	 * The container turns from flat to edge-on while speeding up, and the listener runs only when
	 * the turn ends, with the container edge-on.
	 */
	public static void animationOut(View container, WindowManager windowManager, final AnimationFinishedListener listener) {

		turnAroundMiddle(container, windowManager);
		container.setRotationY(0);
		container.animate().rotationY(-90).setDuration(DURATION).setInterpolator(new AccelerateInterpolator())
				.setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {

						listener.onAnimationFinished();
					}
				});
	}

	public static void animationIn(View container, WindowManager windowManager) {

		turnAroundMiddle(container, windowManager);
		container.setRotationY(90);
		// Clears any end listener that an earlier animationOut left on this view's animator, so it
		// does not run again.
		container.animate().rotationY(0).setDuration(DURATION).setInterpolator(new DecelerateInterpolator()).setListener(null);
	}

	private static void turnAroundMiddle(View container, WindowManager windowManager) {

		Display display = windowManager.getDefaultDisplay();
		// The pivot comes from the display, not the view: on a 1080 by 1920 display it is (540,
		// 960).
		container.setPivotX(display.getWidth() / 2f);
		container.setPivotY(display.getHeight() / 2f);
	}
}
