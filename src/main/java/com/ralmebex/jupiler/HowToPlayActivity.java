/*
 * Shows a how-to-play screen whose images are localized from the launching intent's language and
 * scaled to the display. onCreate measures the display against the default background to get scale
 * factors before translateLayout swaps drawables, so the factors come from the unswapped image.
 * prepareBackgroundLayout then sizes the views with those factors. The screen closes on touch or
 * after a timed delay, and onResume/onPause keep IndexActivity's shared screen count that decides
 * when menu music plays.
 */
package com.ralmebex.jupiler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmebex.jupiler.sounds.MusicPlayer;

public class HowToPlayActivity extends Activity {

	/**
	 * Only 2 and 3 change images; any other value, including 0 when unset, keeps the layout's
	 * default drawables.
	 */
	private static final int LANGUAGE_ENG = 1;
	private static final int LANGUAGE_NL = 2;
	private static final int LANGUAGE_FR = 3;
	
	private int displayWidth = 0;
	private int displayHeight = 0;
	private float hMultiplier = 1;
	private float wMultiplier = 1;
	
	private int language = 0; // 0 = undefined
	
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.howtoplay);
		getActivityParameters();
		recognizeDisplaySize();
		translateLayout();
		prepareBackgroundLayout();
		startCloseThread();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// active is static, so it reflects whichever instance last resumed or paused.
		active = true;
		IndexActivity.activitiesTransit = false;
		IndexActivity.activitiesCount++;
		if (IndexActivity.activitiesCount >= 1) {
			MusicPlayer.resume();
		}
		// Creates the menu player only when none exists; resume above covers an existing one.
		if (MusicPlayer.isPlayer() == false) {
			MusicPlayer.start(this, MusicPlayer.MUSIC_MENU);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		active = false;
		IndexActivity.activitiesCount--;
		// Music pauses only when no counted screen remains and no screen switch is under way; the
		// timed close sets the transit flag so its finish keeps the music playing.
		if ((IndexActivity.activitiesCount == 0) && (IndexActivity.activitiesTransit == false)) {
			MusicPlayer.pause();
		}
	}
	
	private void getActivityParameters() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		language = bundle.getInt("language");
	}
	
	private static boolean active = false;
	
	private void startCloseThread() {
		Thread t = new Thread() {
			public void run() {
				try {
					// Closes the screen after ten seconds, but only while one is in front, since
					// active is static and shared by every instance, and only if this one is not
					// already closing.
					sleep(10000);
					if (active == true && !isFinishing()) {
						IndexActivity.activitiesTransit = true;
						finish();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	private void prepareBackgroundLayout() {
		ImageView iv;
		iv = (ImageView) findViewById(R.id.instructions);
		// The instructions become a square with side equal to the display height, e.g. 480x480 on
		// an 800x480 display.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayHeight, displayHeight);
		iv.setLayoutParams(lp);
		iv = (ImageView) findViewById(R.id.jupilerLogo);
		resizeImage(iv);
		iv = (ImageView) findViewById(R.id.defaultBackground);
		resizeImage(iv);
	}
	
	/**
	 * Scales the drawable's minimum size by the factors, e.g. a 200x100 logo with wMultiplier 2
	 * and hMultiplier 1.5 becomes 400x150.
	 */
	private void resizeImage(ImageView iv) {
		int height, width, setHeight, setWidth;
		height = iv.getDrawable().getMinimumHeight();
		width = iv.getDrawable().getMinimumWidth();
		setHeight = Math.round(((float)height) * hMultiplier);
		setWidth = Math.round(((float)width) * wMultiplier);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(setWidth, setHeight);
		iv.setLayoutParams(lp);
	}
	
	private void recognizeDisplaySize() {
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		displayHeight = height;
		displayWidth = width;
		
		ImageView iv = (ImageView) findViewById(R.id.defaultBackground);
		height = iv.getDrawable().getMinimumHeight();
		width = iv.getDrawable().getMinimumWidth();
		
		// Maps the background onto the display, e.g. an 800x480 display over a 400x240 image gives
		// 2 for both factors.
		hMultiplier = ((float)displayHeight) / ((float)height);
		wMultiplier = ((float)displayWidth) / ((float)width);
	}
	
	private void translateLayout() {
		ImageView iv;
		iv = (ImageView) findViewById(R.id.instructions);
		if (language == LANGUAGE_NL) {
			iv.setImageResource(R.drawable.bkg_instructions_nl);
		} else if (language == LANGUAGE_FR) {
			iv.setImageResource(R.drawable.bkg_instructions_fr);
		}
		iv = (ImageView) findViewById(R.id.defaultBackground);
		if (language == LANGUAGE_NL) {
			iv.setImageResource(R.drawable.frg_default_nl);
		} else if (language == LANGUAGE_FR) {
			iv.setImageResource(R.drawable.frg_default_fr);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Unlike the timed close, a touch does not set the transit flag before finishing.
		if (active == true) {
			finish();
		}
		return super.onTouchEvent(e);
	} 
}
