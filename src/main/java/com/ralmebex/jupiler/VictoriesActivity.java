/*
 * Shows the player's win and loss counts and their stored times, scaling every image by the ratio
 * between the display and the victories background drawable. onCreate has to read the intent
 * extras and saved statistics and measure the display before the layout methods run, because those
 * methods use the sizes and multipliers that recognizeDisplaySize stores. When opened from
 * JupilerActivity the screen starts menu music and closes itself after three seconds. A touch
 * closes it with an exit animation. onResume and onPause share IndexActivity's static counter and
 * transit flag, so music pauses only when no counted screen is in front and no in-app transition
 * is pending.
 */
package com.ralmebex.jupiler;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmebex.jupiler.sounds.MusicPlayer;
import com.ralmebex.jupiler.sounds.SoundPlayer;
import com.ralmebex.jupiler.views.ActivitySwitcher;

public class VictoriesActivity extends Activity {
	
	private static final int LANGUAGE_ENG = 1;
	private static final int LANGUAGE_NL = 2;
	private static final int LANGUAGE_FR = 3;
	
	/**
	 * Static and true only between onResume and onPause; goToIndex reads it from the timer thread,
	 * and the touch handler uses it to ignore touches while not resumed.
	 */
	private static boolean active = false;
	private static boolean playActive = false;
	/**
	 * Static copy of the "source" extra, compared against JupilerActivity.class.toString() to
	 * choose the auto-close and animated-exit path.
	 */
	private static String source = "";
	
	private int displayWidth=0; 
	private int displayHeight=0;
	private float hMultiplier = 1; 
	private float wMultiplier = 1;
	private int language = 0;
	
	private int statsWins = 0;
	private int statsWinsTime = 0;
	private int statsLoses = 0;
	private int statsLosesTime = 0;
	
	/**
	 * Time of the last accepted touch or timer start; events within 500 ms of it are ignored.
	 */
	private long lastActivityTime = 0;
	
	/** Called when the activity is first created. */  
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.victories);
		
		getActivityParameters();
		getStatistics();
		// The multipliers are measured from the background drawable set in the layout XML, before
		// translateLayout swaps in a language-specific image.
		recognizeDisplaySize();
		translateLayout();
		prepareBackgroundLayout();
		prepareVictoriesText();
		prepareStatistics();
		
		if (source.equals(JupilerActivity.class.toString())) {
			MusicPlayer.start(this, MusicPlayer.MUSIC_MENU);
			startGoToIndexThread();
		}
	} 
	
	@Override  
    public boolean onTouchEvent(MotionEvent event) {
    	long tmpTime = System.currentTimeMillis();
    	// Debounce: if the timer started at t=0, a touch at 300 ms is ignored and one at 600 ms is
    	// accepted, so a burst of touch events starts the exit animation only once.
    	if((tmpTime - lastActivityTime)>500){
    		lastActivityTime = tmpTime;
    		
    		// From the game screen the animation ends in goToIndex, which still checks active and
    		// isFinishing. From anywhere else the exit runs only while resumed and calls finish
    		// directly.
    		if (source.equals(JupilerActivity.class.toString()))
    			ActivitySwitcher.animationOut(findViewById(R.id.container), this.getWindowManager(), new ActivitySwitcher.AnimationFinishedListener(){
        			
    				@Override
    				public void onAnimationFinished() {
    					IndexActivity.rollover = true;	
    					goToIndex();
    				}
        		});
    		else if (active){
	            SoundPlayer player = new SoundPlayer(this);
	            player.playChangeScreen();
	            // Flagging a transit before finishing keeps onPause from pausing music when the
	            // counter reaches zero between screens.
	            IndexActivity.activitiesTransit = true;
	        
	            ActivitySwitcher.animationOut(findViewById(R.id.container), this.getWindowManager(), new ActivitySwitcher.AnimationFinishedListener(){
    		            		
	            		@Override
	    				public void onAnimationFinished() {
	            		        IndexActivity.rollover = true;
	    					finish();
	    				}
    	        });
    		}
    	}
        return super.onTouchEvent(event);
    }
	
	public void onResume() {
		super.onResume();
        this.overridePendingTransition(R.anim.up, R.anim.no);
        active = true;
        IndexActivity.activitiesTransit = false;
        IndexActivity.activitiesCount ++;
        
        // A count of 1 means this is the only counted screen in front, so music that an earlier
        // onPause paused is resumed.
        if (IndexActivity.activitiesCount == 1)
    		MusicPlayer.resume();
        
        if(!MusicPlayer.isPlayer())
        	MusicPlayer.start(this, MusicPlayer.MUSIC_MENU);
	}
	
	public void onPause() {
		super.onPause();
        active = false;
        playActive = false;
        IndexActivity.activitiesCount --;
        // Music pauses only when the last counted screen leaves without a flagged transition. A
        // transition leaves it playing, and the next screen clears the flag in its own onResume.
        if (IndexActivity.activitiesCount == 0 && !IndexActivity.activitiesTransit)
    		MusicPlayer.pause();
	}
	
	private void getStatistics(){
		SharedPreferences settings = getSharedPreferences(IndexActivity.PREFERENCES_NAME, MODE_PRIVATE);
        // Missing keys default to 0, so a first run shows 0 and 00:00 for both rows.
        statsWins = settings.getInt("wins", 0);
        statsWinsTime = settings.getInt("winsTime", 0);
        statsLoses = settings.getInt("loses", 0);
        statsLosesTime = settings.getInt("losesTime", 0);
	}
	
	private void getActivityParameters(){
		Intent i = getIntent();
	    Bundle extras = i.getExtras();
	    
	    // The starting intent must carry extras and a "source" string, since source is later
	    // compared with equals. A missing "language" gives 0, which matches no translation, so the
	    // layout's images stay.
	    language = extras.getInt("language");
	    source = extras.getString("source");
        // Tells IndexActivity which screen it is returning from.
        IndexActivity.source = VictoriesActivity.class.toString();
	}
	
	/**
	 * After 3 seconds goToIndex runs; it does nothing if no victories screen is in front or this
	 * one is already closing by then. An interrupt only logs.
	 */
	private void startGoToIndexThread(){
		long tmpTime = System.currentTimeMillis();
		// lastActivityTime is still 0 on the first call, so the timer always starts from onCreate
		// and stamps the time, which also blocks touches for the first 500 ms.
		if((tmpTime - lastActivityTime)>500){
			lastActivityTime = tmpTime;
			Thread thread = new Thread() {
			    @Override
			    public void run() {
			        try {
			        	sleep(3000);
			            goToIndex();
			        } catch (InterruptedException e) {
			            e.printStackTrace();
			        }
			    }
			};
			thread.start();
		}
	}

	private void goToIndex(){
		// Makes a late timer harmless. If a touch already began closing the screen, isFinishing is
		// true at the 3 s mark and nothing runs twice.
		if (active && !isFinishing()){
            SoundPlayer player = new SoundPlayer(this);
            player.playChangeScreen();
            IndexActivity.source = VictoriesActivity.class.toString();
            IndexActivity.activitiesTransit = true;
			this.finish();
		}
	}
	
	
	/**
	 * Places the count and time labels over the two boxes. Each right margin is 12% of the width
	 * plus 2% when the width exceeds 600 px, e.g. 720 px gives 86.4 + 14.4 = 100.8, rounded to
	 * 101.
	 */
	private void prepareStatistics(){
		Typeface type = Typeface.createFromAsset(getAssets(),"fonts/BlairITCStd-Bold.otf"); 
		Typeface.createFromAsset(getAssets(),"fonts/BlairITCStd.otf"); 
		
		String textString = statsWins+"";
		TextView text = (TextView) findViewById(R.id.wins);
		text.setText(textString);
		text.setTypeface(type);
		text.setTextSize(55);
		text.setTextColor(Color.rgb(181, 172, 126));
		
		// Uses the same 43% as the wins box in prepareBackgroundLayout so the number lines up with
		// it; e.g. a height of 1280 gives 550.4, rounded to 550.
		float topMargin = (float)displayHeight * 43 / 100;
		topMargin = Math.round(topMargin);
		float rightMargin = (float)displayWidth * 12 / 100;
		if(displayWidth > 600)
			rightMargin += (float)displayWidth * 2 / 100;
		rightMargin = Math.round(rightMargin);
		// The cast requires a RelativeLayout parent. Reusing the existing params keeps the XML
		// rules and changes only the margins.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.topMargin = (int) topMargin;
		params.rightMargin = (int) rightMargin;
		text.setLayoutParams(params);
		
		ImageView image = (ImageView) findViewById(R.id.winsBackground);
		// getMinimumHeight gives the drawable's intrinsic height, not the scaled view height. The
		// time label sits 69% of it below the box top, e.g. 550 + 0.69 × 200 = 688.
		float winHeight = image.getDrawable().getMinimumHeight();
		
		// Converts stored seconds to mm:ss, e.g. 754 gives 12:34. Minutes above 99 simply print
		// more digits, as in 6000 giving 100:00.
		int minutes = statsWinsTime / 60;
		int seconds = statsWinsTime % 60; 
		
		textString=String.format("%02d:%02d", minutes, seconds);
		
		text = (TextView) findViewById(R.id.winsTime);
		text.setText(textString);
		text.setTypeface(type);
		text.setTextSize(18);
		text.setTextColor(Color.rgb(181, 172, 126));
		
		topMargin = topMargin + winHeight * 69 / 100;
		topMargin = Math.round(topMargin);
		rightMargin = (float)displayWidth * 12 / 100;
		if(displayWidth > 600)
			rightMargin += (float)displayWidth * 2 / 100;
		rightMargin = Math.round(rightMargin);
		params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.topMargin = (int) topMargin;
		params.rightMargin = (int) rightMargin;
		text.setLayoutParams(params);
		
		textString = statsLoses+"";
		text = (TextView) findViewById(R.id.loses);
		text.setText(textString);
		text.setTypeface(type);
		text.setTextSize(55);
		text.setTextColor(Color.rgb(181, 172, 126));
		
		// Loses row starts at 66% of the height, matching losesBackground.
		topMargin = (float)displayHeight * 66 / 100;
		topMargin = Math.round(topMargin);
		rightMargin = (float)displayWidth * 12 / 100;
		if(displayWidth > 600)
			rightMargin += (float)displayWidth * 2 / 100;
		rightMargin = Math.round(rightMargin);
		params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.topMargin = (int) topMargin;
		params.rightMargin = (int) rightMargin;
		text.setLayoutParams(params);
		
		image = (ImageView) findViewById(R.id.losesBackground);
		float loseHeight = image.getDrawable().getMinimumHeight();
		
		minutes = statsLosesTime / 60;
		seconds = statsLosesTime % 60; 
		
		textString=String.format("%02d:%02d", minutes, seconds);
		
		text = (TextView) findViewById(R.id.losesTime);
		text.setText(textString);
		text.setTypeface(type);
		text.setTextSize(18);
		text.setTextColor(Color.rgb(181, 172, 126));
		
		topMargin = topMargin + loseHeight * 69 / 100;
		topMargin = Math.round(topMargin);
		rightMargin = (float)displayWidth * 12 / 100;
		if(displayWidth > 600)
			rightMargin += (float)displayWidth * 2 / 100;
		rightMargin = Math.round(rightMargin);
		params = (RelativeLayout.LayoutParams) text.getLayoutParams();
		params.topMargin = (int) topMargin;
		params.rightMargin = (int) rightMargin;
		text.setLayoutParams(params);
	}
	
	private void prepareVictoriesText(){
		ImageView image = (ImageView) findViewById(R.id.victories);
		resizeImage(image);
		// These params replace the ones resizeImage just set, so the view takes the drawable's
		// intrinsic size and any XML alignment rules. Only the margins place it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(image.getDrawable().getMinimumWidth(), (image.getDrawable().getMinimumHeight()));

		float topMargin = (float)displayHeight * 33 / 100;
		float leftMargin = (float)displayWidth / 2;
		
		topMargin = Math.round(topMargin);
		// Centres horizontally: on a 720 px display, a 400 px drawable gets a left margin of 360 −
		// 200 = 160.
		leftMargin = Math.round(leftMargin - image.getDrawable().getMinimumWidth() / 2f);
		
		lp.topMargin = (int) topMargin;
		lp.leftMargin = (int) leftMargin;   
		image.setLayoutParams(lp);
	}
	
	private void prepareBackgroundLayout(){
		ImageView image = (ImageView) findViewById(R.id.victoriesBackground);
		resizeImage(image);
		
		image = (ImageView) findViewById(R.id.jupilerLogo);
		resizeImage(image);
		
		image = (ImageView) findViewById(R.id.winsBackground);
		resizeImage(image);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(image.getDrawable().getMinimumWidth(), (image.getDrawable().getMinimumHeight()));

		float topMargin = (float)displayHeight * 43 / 100;
		float leftMargin = (float)displayWidth / 2;
		
		topMargin = Math.round(topMargin);
		leftMargin = Math.round(leftMargin - image.getDrawable().getMinimumWidth() / 2f);
		
		lp.topMargin = (int) topMargin;
		lp.leftMargin = (int) leftMargin;   
		image.setLayoutParams(lp);
		
		image = (ImageView) findViewById(R.id.losesBackground);
		resizeImage(image);
		lp = new RelativeLayout.LayoutParams(image.getDrawable().getMinimumWidth(), (image.getDrawable().getMinimumHeight()));

		topMargin = (float)displayHeight * 66 / 100;
		leftMargin = (float)displayWidth / 2;
		
		topMargin = Math.round(topMargin);
		leftMargin = Math.round(leftMargin - image.getDrawable().getMinimumWidth() / 2f);
		
		lp.topMargin = (int) topMargin;
		lp.leftMargin = (int) leftMargin;   
		image.setLayoutParams(lp);
	}
	
	/**
	 * Scales a view from its drawable's intrinsic size, e.g. a 480×800 background on a 720×1280
	 * display gives multipliers 1.5 and 1.6, so a 200×100 image becomes 300×160. The new params
	 * drop any XML rules.
	 */
	private void resizeImage(ImageView image){
		int height = image.getDrawable().getMinimumHeight();
		int width = image.getDrawable().getMinimumWidth();
		
		int setHeight = Math.round(height * hMultiplier);
		int setWidth = Math.round(width * wMultiplier);
				
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(setWidth, setHeight);
		image.setLayoutParams(params);
	}
	
	private void recognizeDisplaySize(){		
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		displayHeight = height;
		displayWidth = width;
		
		ImageView image = (ImageView) findViewById(R.id.victoriesBackground);
		height = image.getDrawable().getMinimumHeight();
		width = image.getDrawable().getMinimumWidth();
		
		// Non-uniform multipliers stretch the background to exactly fill the display, even when
		// the aspect ratios differ.
		hMultiplier = (float)displayHeight / height;
		wMultiplier = (float)displayWidth / width;
	}
	
	/**
	 * Any language other than NL or FR, including LANGUAGE_ENG and the default 0, keeps the images
	 * from the layout XML.
	 */
	private void translateLayout(){
		ImageView image = (ImageView) findViewById(R.id.victoriesBackground);
		if(language == LANGUAGE_NL)
			image.setImageResource(R.drawable.bkg_victories_nl);
		else if(language == LANGUAGE_FR)
			image.setImageResource(R.drawable.bkg_victories_fr);
		
		image = (ImageView) findViewById(R.id.winsBackground);
		if(language == LANGUAGE_NL)
			image.setImageResource(R.drawable.bkg_wins_nl);
		else if(language == LANGUAGE_FR)
			image.setImageResource(R.drawable.bkg_wins_fr);
		
		image = (ImageView) findViewById(R.id.losesBackground);
		if(language == LANGUAGE_NL)
			image.setImageResource(R.drawable.bkg_loses_nl);
		else if(language == LANGUAGE_FR)
			image.setImageResource(R.drawable.bkg_loses_fr);
		
		image = (ImageView) findViewById(R.id.victories);
		if(language == LANGUAGE_NL)
			image.setImageResource(R.drawable.txt_victories_nl);
		else if(language == LANGUAGE_FR)
			image.setImageResource(R.drawable.txt_victories_fr);
	}
}
