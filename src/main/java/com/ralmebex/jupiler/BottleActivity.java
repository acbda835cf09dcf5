/*
 * Runs the bottle-selection menu screen. It reads the language, selected bottle, unlocked levels
 * and first-game flag from the launching intent, then sizes and places each image button as a
 * fraction of the display size and swaps in Dutch or French drawables. The user picks a bottle in
 * a gallery and can start the game, open the victories or how-to-play screens, or share to
 * Facebook or Twitter. onCreate's order matters: the intent values and display size must be known
 * before any layout step runs. Menu music is paused or resumed through static activity counters
 * held on IndexActivity.
 */
package com.ralmebex.jupiler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralmebex.jupiler.gallery.GalleryAdapter;
import com.ralmebex.jupiler.share.FacebookShare;
import com.ralmebex.jupiler.share.ShareActivity;
import com.ralmebex.jupiler.share.ShareDialog;
import com.ralmebex.jupiler.share.SharePreferences;
import com.ralmebex.jupiler.share.TwitterShare;
import com.ralmebex.jupiler.sounds.MusicPlayer;
import com.ralmebex.jupiler.sounds.SoundPlayer;

public class BottleActivity extends ShareActivity {
	
	/**
	 * Created only when the share button inside a share dialog is tapped, just before share()
	 * runs; all three share callbacks dismiss it.
	 */
	private ProgressDialog  	progressDialog;
	/**
	 * Rebuilt on every Facebook or Twitter tap, so the share callbacks dismiss whichever dialog
	 * was built last.
	 */
	private ShareDialog 		shareDialog;

	/**
	 * Display size in pixels, set by recognizeDisplaySize. It stays 0 until then, and every margin
	 * computed in this class is a fraction of these two values.
	 */
	private int displayWidth = 0;
	private int displayHeight = 0;
	/**
	 * Display size divided by the background drawable's size, per axis. For example, an 800 px
	 * tall display and a 400 px tall drawable give 2.0; resizeImage and the gallery adapter scale
	 * images by these values.
	 */
	private float hMultiplier = 1;
	private float wMultiplier = 1;
	/**
	 * Language code from the intent. Only 2 (Dutch) and 3 (French) are tested; any other value
	 * keeps the English strings and the layout's own drawables.
	 */
	private int language = 0;
	/**
	 * One unlocked flag per level, replaced by the intent's level1 to level4 extras and handed to
	 * the gallery adapter.
	 */
	private boolean[] levels = { true, false, false, false };
	/**
	 * Chooses which battle button is shown: start battle when true, next battle when false.
	 */
	private boolean firstGame = true;
	/**
	 * Gallery position of the chosen bottle; startGame passes it to the game as "level".
	 */
	private int activeBottle = -1; //-1 means that there is no active bottle to mark
	/**
	 * Silences only the first selection event, which comes from the gallery's initial selection
	 * rather than from a swipe. Every later selection plays the swipe sound.
	 */
	private boolean doNotPlaySwipSound = true;
	/**
	 * The fade length in buttonAnimation.
	 */
	private static final int fadeAnimationDuration = 300;
	/**
	 * Time of the last how-to-play launch, used by goToHowToPlay to ignore repeated touches.
	 */
	private long lastActivityTime = 0;
	
	//languages (menu language, dialogs, error messages etc.)
	private static final int LANGUAGE_ENG 				= 1;
	/**
	 * Codes compared against the "language" extra in translateLayout and in the share handlers.
	 */
	private static final int LANGUAGE_NL 				= 2;
	private static final int LANGUAGE_FR 				= 3;
	
	@Override
	public void onShareCancelation() {
		super.onShareCancelation();		
		this.progressDialog.dismiss();
		this.shareDialog.dismiss();
	}

	@Override
	public void onShareFailure() {
		super.onShareFailure();		

		this.progressDialog.dismiss();
		this.shareDialog.dismiss();

		// build Alert Dialog for failed sharing
		AlertDialog.Builder build = new AlertDialog.Builder(this);

		build.setIcon(android.R.drawable.ic_dialog_alert);
		build.setTitle(R.string.share_title);			
		build.setMessage(R.string.share_failure_message);		
		build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});				
		
		build.show();
	}

	@Override
	public void onShareSuccess() {
		super.onShareSuccess();									
		this.progressDialog.dismiss();
		this.shareDialog.dismiss();
		
		// build Toast for successful sharing
		Toast toast = Toast.makeText(this, R.string.share_success_message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Steps run in this order: the intent values, then the display size and multipliers, which
	 * come from the layout's default background before translateLayout can swap that drawable.
	 * Every prepare step after that positions views from those values.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.bottle);
   		
		//get parameters that came to activity
   		this.getActivityParameters();
		
		//recognize screen size and set layout params
   		this.recognizeDisplaySize();
   			
		//translate layout to the chosen language
   		this.translateLayout();

		//prepare background layout
		this.prepareBackgroundLayout();
		
		//prepare start buttons layout
		this.prepareStartButtons();

		//prepare victories button
		this.prepareVictoriesButtons();
		
		//prepare share buttons
		this.prepareShareButtons();
		
		//prepare gallery
		this.prepareGallery();

	}
	
	/**
	 * Receives only touches that no child view consumed. A touch in the right half and top quarter
	 * opens how-to-play; on a 480x800 display that means x > 240 and y < 200. This fires for down,
	 * move and up events alike, so goToHowToPlay throttles it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
	    float x = event.getX();
	    float y = event.getY();
	    boolean result = false;
	    if (x > (float)this.displayWidth / 2 && y < (float)this.displayHeight / 4) {        
	    	this.goToHowToPlay();
	    	result = true;
	    }else{
	    	result = super.onTouchEvent(event);
	    }
	    return result;
	}
	
	/**
	 * Counts this activity as in the foreground. When it is the only one, paused music resumes,
	 * and menu music starts if no player exists.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Clears the transit flag that the previous screen set when it launched this one.
		IndexActivity.activitiesTransit = false;
		IndexActivity.activitiesCount ++;
		  
		if(IndexActivity.activitiesCount == 1 ){
			MusicPlayer.resume();
		}
		 
		if(!MusicPlayer.isPlayer()){
			MusicPlayer.start(BottleActivity.this, MusicPlayer.MUSIC_MENU);
		}
	}
	
	/**
	 * Pauses the music only when no counted activity remains in the foreground and no move between
	 * screens is under way. When another screen was launched, the transit flag keeps the music
	 * playing.
	 */
	@Override
	public void onPause(){
		super.onPause();
		IndexActivity.activitiesCount --;
		if( IndexActivity.activitiesCount == 0 && !IndexActivity.activitiesTransit){
			MusicPlayer.pause();
		}
	}
	
	/**
	 * Opens how-to-play at most once per second. For example, a touch at 5000 ms after a launch at
	 * 4500 ms is ignored, because 500 is not > 1000. The repeated events of a single touch gesture
	 * therefore start only one activity.
	 */
	private void goToHowToPlay(){
		long tmpTime = System.currentTimeMillis();
		if(tmpTime - lastActivityTime > 1000){
			lastActivityTime = tmpTime;	 
			Intent howToPlayActivity = new Intent(this, HowToPlayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("language", this.language);
			// The class's toString value, "class " followed by the full class name, tells the next
			// screen where it was opened from.
			bundle.putString("source", BottleActivity.class.toString());
			howToPlayActivity.putExtras(bundle);
			IndexActivity.activitiesTransit = true;
			startActivity(howToPlayActivity);
		}
	}	
	
	/**
	 * Opens victories with the same language and source extras as how-to-play, but with no time
	 * throttle. This activity is not finished, so Back returns here.
	 */
	private void goToVictories(){
		Intent victoriesActivity = new Intent(this, VictoriesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("language", this.language);
		bundle.putString("source", BottleActivity.class.toString());
		victoriesActivity.putExtras(bundle);
		IndexActivity.activitiesTransit = true;
		startActivity(victoriesActivity);
	}
	
	/**
	 * Releases the menu music, hands the language and the selected bottle to the game, and
	 * finishes this activity, so Back from the game does not return to this menu.
	 */
	private void startGame(){
		 MusicPlayer.release();
		 Intent game = new Intent(this,JupilerActivity.class);

		 Bundle bundle = new Bundle();
		 bundle.putInt("language", this.language);
		 bundle.putInt("level", this.activeBottle);
		 game.putExtras(bundle);
		 IndexActivity.activitiesTransit = true;
		 startActivity(game);		 
		 finish();
	}
	
	/**
	 * Expects the launching intent to carry extras. A missing int key reads as 0 and a missing
	 * boolean as false, so a missing level1 locks level 1 even though the field starts as true.
	 */
	private void getActivityParameters(){
		//get parameter from previous activity
	    	Intent indexActivity = getIntent();
	    	Bundle bundle = indexActivity.getExtras();
	    	this.language = bundle.getInt("language");
	    	this.activeBottle = bundle.getInt("bottle");
	    	this.levels[0] = bundle.getBoolean("level1");
	    	this.levels[1] = bundle.getBoolean("level2");
	    	this.levels[2] = bundle.getBoolean("level3");
	    	this.levels[3] = bundle.getBoolean("level4");
	    	this.firstGame = bundle.getBoolean("firstGame");
	}
	
	/**
	 * Builds the bottle gallery from the display size, the multipliers and the unlocked flags. It
	 * sets the top margin to 25/200 of the height, so an 800 px display gives 100 px. The initial
	 * selection is applied last, after the listener is in place.
	 */
	private void prepareGallery(){
	    
		//initialize gallery and set gallery adapter
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new GalleryAdapter(this, this.hMultiplier, this.wMultiplier, this.displayHeight, this.displayWidth, this.levels));
		
		// add listener to the gallery
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The position is stored before the sound check, so the very first, silent
				// selection still updates the bottle that startGame sends.
				BottleActivity.this.activeBottle = position;
				if(BottleActivity.this.doNotPlaySwipSound){
					BottleActivity.this.doNotPlaySwipSound = false;
				}else{
					// A new SoundPlayer is built for each swipe.
					SoundPlayer swipePlayer = new SoundPlayer(v.getContext());
					swipePlayer.playBottleSwip();
				}
			}	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)gallery.getLayoutParams();
	    float flMarginTop = (float)this.displayHeight * 25 / 200; 
	    layoutParams.topMargin = Math.round(flMarginTop);
	    gallery.setLayoutParams(layoutParams);	    
		gallery.setSelection(this.activeBottle);
	}
		
	/**
	 * Places the "share" label and the Facebook and Twitter buttons near the bottom at their
	 * drawables' minimum sizes. Each button click builds a localized share dialog whose share
	 * action sends a pipe-joined text to the matching network.
	 */
	private void prepareShareButtons(){
		// A single preferences object, captured by both click handlers, is passed to each share
		// implementation.
		final SharePreferences preferences = new SharePreferences(this);
		// we declare the share button
		ImageView imageView = (ImageView) findViewById(R.id.share);
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    float flMarginTop = (float)this.displayHeight * 89 / 100; 
	    layoutParams.topMargin = Math.round(flMarginTop);
	    float flCenter = (float)this.displayWidth * 1 / 2;
	    flCenter = flCenter - (float)imageView.getDrawable().getMinimumWidth() / 2;
	    // The label is centred, then shifted left by a sixth of the width. With a 480 px width and
	    // a 200 px drawable: 240 - 100 = 140, then 140 - 80 = 60 px.
	    layoutParams.leftMargin = Math.round(flCenter - (float)this.displayWidth * 1 / 6);
	    imageView.setLayoutParams(layoutParams);
	    imageView.bringToFront();
	    
	    // we declare the facebook button
	    imageView = (ImageView) findViewById(R.id.facebookBtn);
	    layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    
	    // 177/200 is 88.5 % of the height, so 708 px on an 800 px display, slightly above the
	    // label's 89 % (712 px).
	    flMarginTop = (float)this.displayHeight * 177 / 200; 
	    layoutParams.topMargin = Math.round(flMarginTop);
	    flCenter = (float)this.displayWidth * 1 / 2;	    
	    // The left edge, not the centre, is placed 16 % of the width right of centre: 240 + 76.8
	    // rounds to 317 px on a 480 px display.
	    layoutParams.leftMargin = Math.round(flCenter + (float)this.displayWidth * 16 / 100);
	    imageView.setLayoutParams(layoutParams);
	    imageView.bringToFront();
	    
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Plays the click sound and the fade before the dialog opens.
				BottleActivity.this.buttonAnimation(v, true);
				final String messageFinal;
				BottleActivity.this.shareDialog = new ShareDialog(BottleActivity.this, BottleActivity.this.displayWidth, BottleActivity.this.displayHeight, BottleActivity.this.getAssets());
				BottleActivity.this.shareDialog.setHeader(R.string.share_on_facebook_title);
				String message = null;
				
				//if language is nl
				if(BottleActivity.this.language == BottleActivity.LANGUAGE_NL){
					BottleActivity.this.shareDialog.setTitle(R.string.share_title_nl);
					message = BottleActivity.this.getResources().getString(R.string.share_title_nl);
				//if language is fr
				}else if(BottleActivity.this.language == BottleActivity.LANGUAGE_FR){
					BottleActivity.this.shareDialog.setTitle(R.string.share_title_fr);
					message = BottleActivity.this.getResources().getString(R.string.share_title_fr);						
				//if language is english	
				}else{
					BottleActivity.this.shareDialog.setTitle(R.string.share_title_eng);
					message = BottleActivity.this.getResources().getString(R.string.share_title_eng);
				}
				
				//if language is nl
				if(BottleActivity.this.language == BottleActivity.LANGUAGE_NL){
					BottleActivity.this.shareDialog.setMessage(R.string.share_msg_nl);
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_msg_nl);
				//if language is fr
				}else if(BottleActivity.this.language == BottleActivity.LANGUAGE_FR){
					BottleActivity.this.shareDialog.setMessage(R.string.share_msg_fr);
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_msg_fr);
				//if language is english	
				}else{
					BottleActivity.this.shareDialog.setMessage(R.string.share_msg_eng);
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_msg_eng);
				}
				//if language is nl
				if(BottleActivity.this.language == BottleActivity.LANGUAGE_NL){
					BottleActivity.this.shareDialog.setIcon(BottleActivity.this.getResources().getString(R.string.share_icon_nl));
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_icon_nl);
				//if language is fr
				}else if(BottleActivity.this.language == BottleActivity.LANGUAGE_FR){
					BottleActivity.this.shareDialog.setIcon(BottleActivity.this.getResources().getString(R.string.share_icon_fr));
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_icon_fr);
				//if language is english	
				}else{
					BottleActivity.this.shareDialog.setIcon(BottleActivity.this.getResources().getString(R.string.share_icon_eng));
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_icon_eng);						
				}					
				message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_app_link);
				
				// A final copy is needed because the share listener below is an inner class that
				// captures it.
				messageFinal = message;
				
				BottleActivity.this.shareDialog.setShareButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An indeterminate, non-cancelable-by-design progress dialog with the text
						// "sharing.." stays up until one of the three share callbacks dismisses
						// it.
						BottleActivity.this.progressDialog = ProgressDialog.show(BottleActivity.this, "", "sharing..", true);
						BottleActivity.this.share(new FacebookShare(BottleActivity.this, preferences), messageFinal);
						
					}
				});
				BottleActivity.this.shareDialog.show();
			}
		});
		
	    // we declare the twitter button
	    imageView = (ImageView) findViewById(R.id.twitterBtn);
	    layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    
	    flMarginTop = (float)this.displayHeight * 177 / 200; 
	    layoutParams.topMargin = Math.round(flMarginTop);
	    flCenter = (float)this.displayWidth * 1 / 2;	    
	    // Same row as the Facebook button, but 24 % of the width right of centre: 240 + 115.2
	    // rounds to 355 px on a 480 px display.
	    layoutParams.leftMargin = Math.round(flCenter + (float)this.displayWidth * 24 / 100);
	    imageView.setLayoutParams(layoutParams);
	    imageView.bringToFront();
	    
		// Mirrors the Facebook handler. Only the dialog header and the share implementation
		// differ.
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BottleActivity.this.buttonAnimation(v, true);
				final String messageFinal;
				BottleActivity.this.shareDialog = new ShareDialog(BottleActivity.this, BottleActivity.this.displayWidth, BottleActivity.this.displayHeight, BottleActivity.this.getAssets());
				BottleActivity.this.shareDialog.setHeader(R.string.share_on_twitter_title);
				String message = null;
				
				//if language is nl
				if(BottleActivity.this.language == BottleActivity.LANGUAGE_NL){
					BottleActivity.this.shareDialog.setTitle(R.string.share_title_nl);
					message = BottleActivity.this.getResources().getString(R.string.share_title_nl);
				//if language is fr
				}else if(BottleActivity.this.language == BottleActivity.LANGUAGE_FR){
					BottleActivity.this.shareDialog.setTitle(R.string.share_title_fr);
					message = BottleActivity.this.getResources().getString(R.string.share_title_fr);						
				//if language is english	
				}else{
					BottleActivity.this.shareDialog.setTitle(R.string.share_title_eng);
					message = BottleActivity.this.getResources().getString(R.string.share_title_eng);
				}
				
				//if language is nl
				if(BottleActivity.this.language == BottleActivity.LANGUAGE_NL){
					BottleActivity.this.shareDialog.setMessage(R.string.share_msg_nl);
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_msg_nl);
				//if language is fr
				}else if(BottleActivity.this.language == BottleActivity.LANGUAGE_FR){
					BottleActivity.this.shareDialog.setMessage(R.string.share_msg_fr);
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_msg_fr);
				//if language is english	
				}else{
					BottleActivity.this.shareDialog.setMessage(R.string.share_msg_eng);
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_msg_eng);
				}
				//if language is nl
				if(BottleActivity.this.language == BottleActivity.LANGUAGE_NL){
					BottleActivity.this.shareDialog.setIcon(BottleActivity.this.getResources().getString(R.string.share_icon_nl));
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_icon_nl);
				//if language is fr
				}else if(BottleActivity.this.language == BottleActivity.LANGUAGE_FR){
					BottleActivity.this.shareDialog.setIcon(BottleActivity.this.getResources().getString(R.string.share_icon_fr));
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_icon_fr);
				//if language is english	
				}else{
					BottleActivity.this.shareDialog.setIcon(BottleActivity.this.getResources().getString(R.string.share_icon_eng));
					message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_icon_eng);						
				}					
				message = message + "|" + BottleActivity.this.getResources().getString(R.string.share_app_link);
				
				messageFinal = message;
				
				BottleActivity.this.shareDialog.setShareButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BottleActivity.this.progressDialog = ProgressDialog.show(BottleActivity.this, "", "sharing..", true);
						// The Twitter share gets the same title|message|icon|link text as
						// Facebook.
						BottleActivity.this.share(new TwitterShare(BottleActivity.this, preferences), messageFinal);
						
					}
				});
				BottleActivity.this.shareDialog.show();
			}
		});		
	}
	
	/**
	 * Places four battle buttons at 75 % of the height. The start pair is shifted left of centre
	 * by width/15 (32 px at 480), the next pair by width/35 (about 14 px). firstGame leaves
	 * exactly one of the two active buttons visible; both inactive variants are always hidden.
	 */
	private void prepareStartButtons(){
	    ImageView imageView = (ImageView) findViewById(R.id.startBattle);
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    float flMarginTop = (float)this.displayHeight * 75 / 100; 
	    layoutParams.topMargin = Math.round(flMarginTop);
	    float flCenter = (float)this.displayWidth * 1 / 2;
	    flCenter = flCenter - (float)imageView.getDrawable().getMinimumWidth() / 2;
	    layoutParams.leftMargin = Math.round(flCenter - (float)this.displayWidth * 1/15);
	    imageView.setLayoutParams(layoutParams);
	    // Later games hide start battle, leaving next battle as the visible choice.
	    if(!BottleActivity.this.firstGame){
	    	imageView.setVisibility(View.GONE);
	    }
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		    	// The fade runs without a click sound; startGame then releases the music and
		    	// finishes this screen.
		    	BottleActivity.this.buttonAnimation(v, false);
				BottleActivity.this.startGame();
			}
		});	    
	    imageView.bringToFront();
	    
	    imageView = (ImageView) findViewById(R.id.startBattleInactive);
	    layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    flMarginTop = (float)this.displayHeight * 75 / 100; 	     
	    layoutParams.topMargin = Math.round(flMarginTop);
	    flCenter = (float)this.displayWidth * 1 / 2; 
	    flCenter = flCenter - (float)imageView.getDrawable().getMinimumWidth() / 2;
	    layoutParams.leftMargin = Math.round(flCenter - (float)this.displayWidth * 1/15);
	    imageView.setLayoutParams(layoutParams);
	    // The inactive variant is hidden whatever the state.
	    imageView.setVisibility(View.GONE);
	    imageView.bringToFront();   
	    
	    //next battle button
	    imageView = (ImageView) findViewById(R.id.nextBattle);
	    layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    flMarginTop = (float)this.displayHeight * 75 / 100; 
	    layoutParams.topMargin = Math.round(flMarginTop);
	    flCenter = (float)this.displayWidth * 1 / 2;
	    flCenter = flCenter - (float)imageView.getDrawable().getMinimumWidth() / 2;
	    layoutParams.leftMargin = Math.round(flCenter - (float)this.displayWidth * 1/35);
	    imageView.setLayoutParams(layoutParams);
	    // On the first game, next battle is hidden, the reverse of the start button.
	    if(BottleActivity.this.firstGame){
	    	imageView.setVisibility(View.GONE);
	    }
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BottleActivity.this.buttonAnimation(v, false);
				BottleActivity.this.startGame();
			}
		});	    
	    imageView.bringToFront();
	    
	    //next battle inactive button
	    imageView = (ImageView) findViewById(R.id.nextBattleInactive);
	    layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    flMarginTop = (float)this.displayHeight * 75 / 100;
	    layoutParams.topMargin = Math.round(flMarginTop);
	    flCenter = (float)this.displayWidth * 1 / 2;
	    flCenter = flCenter - (float)imageView.getDrawable().getMinimumWidth() / 2;
	    layoutParams.leftMargin = Math.round(flCenter - (float)this.displayWidth * 1/35);
	    imageView.setLayoutParams(layoutParams);
	    imageView.setVisibility(View.GONE);
	    imageView.bringToFront();	    
	}
	
	/**
	 * Places the victories button at 163/200 of the height (652 px on an 800 px display), shifted
	 * left of centre by width/25, and opens the victories screen on click with a sound.
	 */
	private void prepareVictoriesButtons(){
		//'victories' button
	    ImageView imageView = (ImageView) findViewById(R.id.victories);
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageView.getDrawable().getMinimumWidth(), imageView.getDrawable().getMinimumHeight());
	    float flMarginTop = (float)this.displayHeight * 163 / 200; 
	    layoutParams.topMargin = Math.round(flMarginTop);
	    float flCenter = (float)this.displayWidth * 1 / 2;
	    flCenter = flCenter - (float)imageView.getDrawable().getMinimumWidth() / 2;
	    layoutParams.leftMargin = Math.round(flCenter - (float)this.displayWidth * 1 / 25);
	    imageView.setLayoutParams(layoutParams);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				BottleActivity.this.buttonAnimation(v, true);
				BottleActivity.this.goToVictories();
			}
		});    
	    imageView.bringToFront();		
	}
	
	/**
	 * Scales the background and the logo by the display multipliers and brings them forward first.
	 * Because prepareBackgroundLayout runs before the other prepare steps, whose own bringToFront
	 * calls then raise the buttons, the buttons end up above these images. The background fills
	 * the display when its current drawable has the same size as the one the multipliers came
	 * from.
	 */
	private void prepareBackgroundLayout(){
	    ImageView imageView = (ImageView) findViewById(R.id.defaultBackground);
	    this.resizeImage(imageView);
	    imageView.bringToFront();
	    
	    imageView = (ImageView) findViewById(R.id.jupilerLogo);
	    this.resizeImage(imageView);
	    imageView.bringToFront();
	}
	
	/**
	 * Fresh layout params replace the ones from the XML layout, dropping any margins or rules it
	 * set. The new size is the drawable's minimum size times the multipliers, rounded.
	 */
	private void resizeImage(ImageView image){
	    int setHeight = image.getDrawable().getMinimumHeight();
	    int setWidth = image.getDrawable().getMinimumWidth();
	    setHeight = Math.round(setHeight * this.hMultiplier);		    
	    setWidth = Math.round(setWidth * this.wMultiplier);	    
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(setWidth, setHeight);
	    image.setLayoutParams(layoutParams);	    
	}	
	
	/**
	 * Stores the display size, then divides it by the layout's background drawable size. For
	 * example, a 480x800 display over a 320x400 drawable gives wMultiplier 1.5 and hMultiplier
	 * 2.0. Because this is float division, a drawable side of 0 yields an infinite multiplier
	 * rather than an exception.
	 */
	private void recognizeDisplaySize(){
	    //recognize screen size and compute scale multipliers
	    Display display = getWindowManager().getDefaultDisplay(); 	    
	    int height = display.getHeight();
	    int width = display.getWidth();
	    this.displayHeight = height; 
	    this.displayWidth = width;	
		ImageView imageView = (ImageView) findViewById(R.id.defaultBackground);
		height = imageView.getDrawable().getMinimumHeight();
		width	= imageView.getDrawable().getMinimumWidth();
		this.hMultiplier = (float)this.displayHeight / height;
		this.wMultiplier = (float)this.displayWidth / width;		    	
	}
	
	/**
	 * For Dutch or French, swaps each button, the share label and the background to the matching
	 * drawables. For any other language, the layout's own drawables stay. It must run before the
	 * prepare steps, which size views from the drawables they hold.
	 */
	private void translateLayout(){
	    ImageView imageView = (ImageView) findViewById(R.id.nextBattle);
	    if(this.language == BottleActivity.LANGUAGE_NL){
	    	imageView.setImageResource(R.drawable.btn_next_battle_nl);
	    } else if(this.language == BottleActivity.LANGUAGE_FR){
	    	imageView.setImageResource(R.drawable.btn_next_battle_fr);
	    }

	    imageView = (ImageView) findViewById(R.id.nextBattleInactive);
	    if(this.language == BottleActivity.LANGUAGE_NL){
	    	imageView.setImageResource(R.drawable.btn_next_battle_inactive_nl);
	    } else if(this.language == BottleActivity.LANGUAGE_FR){
	    	imageView.setImageResource(R.drawable.btn_next_battle_inactive_fr);
	    }
	    
	    //victories button
	    imageView = (ImageView) findViewById(R.id.victories);
	    if(this.language == BottleActivity.LANGUAGE_NL){
	    	imageView.setImageResource(R.drawable.btn_victories_nl);
	    } else if(this.language == BottleActivity.LANGUAGE_FR){
	    	imageView.setImageResource(R.drawable.btn_victories_fr);
	    }	    
	    
	    imageView = (ImageView) findViewById(R.id.share);
	    if(this.language == BottleActivity.LANGUAGE_NL){
	    	imageView.setImageResource(R.drawable.txt_share_the_app_nl);
	    } else if(this.language == BottleActivity.LANGUAGE_FR){
	    	imageView.setImageResource(R.drawable.txt_share_the_app_fr);
	    }
	    
	    imageView = (ImageView) findViewById(R.id.startBattle);
	    if(this.language == BottleActivity.LANGUAGE_NL){
	    	imageView.setImageResource(R.drawable.btn_start_battle_nl);
	    } else if(this.language == BottleActivity.LANGUAGE_FR){
	    	imageView.setImageResource(R.drawable.btn_start_battle_fr);
	    }	
	    
	    imageView = (ImageView) findViewById(R.id.startBattleInactive);
	    if(this.language == BottleActivity.LANGUAGE_NL){
	    	imageView.setImageResource(R.drawable.btn_start_battle_inactive_nl);
	    } else if(this.language == BottleActivity.LANGUAGE_FR){
	    	imageView.setImageResource(R.drawable.btn_start_battle_inactive_fr);
	    }	  
	    imageView = (ImageView) findViewById(R.id.defaultBackground);
	    if(this.language == BottleActivity.LANGUAGE_NL){
	    	imageView.setImageResource(R.drawable.frg_default_nl);
	    } else if(this.language == BottleActivity.LANGUAGE_FR){
	    	imageView.setImageResource(R.drawable.frg_default_fr);
	    }		    
	}
	
	/**
	 * Optionally plays a click sound, then fades the view from 30 % to full opacity over
	 * fadeAnimationDuration ms, slowing towards the end. The view stays visible and clickable
	 * throughout.
	 */
	private void buttonAnimation(View v, boolean ifSound){
		//if there is a need to play sound
		if(ifSound){
			// A new SoundPlayer is created for each click, from the clicked view's context.
			SoundPlayer buttonClickPlayer = new SoundPlayer(v.getContext());		
			buttonClickPlayer.playButtonClick();
		}
		
    	Animation fadeInAnimation = new AlphaAnimation(0.3f, 1f);
    	fadeInAnimation.setInterpolator(new DecelerateInterpolator()); 
    	fadeInAnimation.setDuration(fadeAnimationDuration);
    	v.startAnimation(fadeInAnimation);
	}

}
