/*
 * Runs a two-player tap race on one screen: the top half, drawn rotated 180 degrees, belongs to
 * player 2 and the bottom half to player 1, with a movable dividing line between them. onCreate
 * sizes every view from the display, then each player presses a drink button; the second press
 * creates a TapHandler and starts the game, after which each touch goes to it and the video or
 * images are moved to the line position it reports. When the line reaches the top or bottom edge,
 * the winner's text appears, the result is saved to shared preferences and a background thread
 * opens the victories screen. A static activity counter shared with IndexActivity decides when
 * music, taps and video pause and resume.
 */
package com.ralmebex.jupiler;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ralmebex.jupiler.sounds.MusicPlayer;
import com.ralmebex.jupiler.sounds.SoundPlayer;
import com.ralmebex.jupiler.taps.TapHandler;
import com.ralmebex.jupiler.views.FixedVideoView;

public class JupilerActivity extends Activity {
	
	/**
	 * Game flow: START, then WAIT_FOR_FIRST (player 2 pressed first) or WAIT_FOR_SECOND (player 1
	 * pressed first), then IN_PROGRESS, ending in FIRST_WIN or SECOND_WIN.
	 */
	private static final int GAME_STATE_START	= 1;
	private static final int GAME_STATE_WAIT_FOR_FIRST	= 2;
	private static final int GAME_STATE_WAIT_FOR_SECOND	= 3;
	private static final int GAME_STATE_IN_PROGRESS	= 4;
	private static final int GAME_STATE_FIRST_WIN = 5;
	private static final int GAME_STATE_SECOND_WIN = 6;
	
	/**
	 * Only NL and FR are ever compared; any other value, including ENG or a missing extra read as
	 * 0, selects the default drawables.
	 */
	private static final int LANGUAGE_ENG = 1;
	private static final int LANGUAGE_NL = 2;
	private static final int LANGUAGE_FR = 3;
			
	/**
	 * Filled by recognizeDisplaySize; every later layout calculation depends on these, so they
	 * must be set before any prepare method runs.
	 */
	private int displayWidth = 0;
	private int displayHeight = 0;
	
	/**
	 * Ratios of display size to the frame drawable's size, used by resizeImage to stretch the
	 * frame over the whole screen.
	 */
	private float hMultiplier = 1.0f;
	private float wMultiplier = 1.0f;
	
	/**
	 * Pixels left between the two player halves; half of it is added on each side of the dividing
	 * line.
	 */
	private float gapBetweenHalves = 2.0f;
	
	/**
	 * Stays null until both players have pressed their drink buttons; onTouchEvent only uses it in
	 * the in-progress state.
	 */
	private TapHandler tapHandler = null;
	
	private SoundPlayer tapSoundPlayer;
	private int actualState = 0;
	private int level = 0;
	private int language = 0;
	
	/**
	 * Entries 1 to 3 are the exact total win counts at which saveGameResults sets the level2,
	 * level3 and level4 flags.
	 */
	private int unlock[] = {0, 5, 20, 50};
	
	/**
	 * Static, so the choice between video and images is shared by everything that reads it;
	 * showImages sets it to false when the video cannot play.
	 */
	public static boolean useMovieBackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset on every launch so a previous game's fallback to images does not stop this game
        // from trying the video again.
        JupilerActivity.useMovieBackground = true;

        SoundPlayer player = new SoundPlayer(this);
		player.playStartGame();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
       
        // Must run before the prepare calls, because level picks the backgrounds and language
        // picks the button and win images.
        getActivityParameters();
        
		actualState = GAME_STATE_START;
		
        // Must run first: the frame, images, video, buttons and win text are all sized and placed
        // from the display size it records.
        recognizeDisplaySize();
        prepareFrame();
        preparePlayersImages();
        preparePlayersVideos();
        prepareTapButtons();
        prepareFinishButtons();
        
        // Kept as a field because clickTap hands this same player to the TapHandler it creates.
        tapSoundPlayer = new SoundPlayer(this);
        tapSoundPlayer.findRandomTapSounds();
        
        MusicPlayer.start(this, MusicPlayer.MUSIC_GAME);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

    	// Touches are ignored in every other state, including after a win, so finishGame runs only
    	// once per game.
    	if(actualState == GAME_STATE_IN_PROGRESS) {
    		int newLinePosition = 0;
        	tapHandler.handleTap(event);
        	newLinePosition = tapHandler.getLinePosition();
        	refreshLayout(newLinePosition);
        	// A line at or above the top edge means player 1 pushed it all the way into player 2's
        	// half; at or past displayHeight player 2 wins.
        	if(newLinePosition <= 0) {
        		actualState = GAME_STATE_FIRST_WIN;
        		// Redraws at the exact edge, because the reported position may have gone past 0 or
        		// displayHeight.
        		refreshLayout(0);
        		finishGame(1);
        	}
        	else if(newLinePosition >= displayHeight) {
        		actualState = GAME_STATE_SECOND_WIN;
        		refreshLayout(displayHeight);
        		finishGame(2);
        	}
        }

        return super.onTouchEvent(event);
    }
    
    @Override
	public void onPause()
	{
		super.onPause();
		// The counter tracks how many of the app's activities are in the foreground; playback
		// stops only when none are left and no screen change is under way.
		IndexActivity.activitiesCount--;
		if(IndexActivity.activitiesCount==0 && !IndexActivity.activitiesTransit)
		{
			MusicPlayer.pause();
			TapHandler.pauseGame();
			if(JupilerActivity.useMovieBackground) {
				VideoView videoView = (VideoView)findViewById(R.id.videoPlayer);
				videoView.stopPlayback();
			}
		}
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the flag set by goToVictories-style transitions, now that an activity has
		// actually reached the foreground.
		IndexActivity.activitiesTransit = false;
		IndexActivity.activitiesCount++;
		// Only the first activity to come back restarts music, taps and video, so moving between
		// screens does not restart them twice.
		if(IndexActivity.activitiesCount==1)
		{
			MusicPlayer.resume();
			TapHandler.resumeGame();
			if(JupilerActivity.useMovieBackground) {
				VideoView videoView = (VideoView)findViewById(R.id.videoPlayer);
				videoView.start();
			}
		}
		// Starts fresh game music when no player exists, for example after MusicPlayer.release was
		// called.
		if(!MusicPlayer.isPlayer())
		{
			MusicPlayer.start(this, MusicPlayer.MUSIC_GAME);
		}
	}
	
	/**
	 * Empty body so the back key cannot leave a game in progress.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Waits 2000 ms so the win text and end sound are seen, then releases the music and opens the
	 * victories screen on the main thread. An interrupt skips both.
	 */
	private void startGoToVictoriesThread()
	{
		Thread thread=new Thread() {
    		@Override
    		public void run() {
    			try {
    			sleep(2000);
    			MusicPlayer.release();
    			runOnUiThread(new Runnable() {
    				public void run() {
    					goToVictories();
    				}
    			});
    		} catch(InterruptedException e) {        
    			e.printStackTrace();
    		};
    		}
    	};
		thread.start();
	}
	
	/**
	 * Passes the language on to the victories screen and names this class as the source through
	 * its toString text.
	 */
	private void goToVictories()
	{
		Intent intent = new Intent(this, VictoriesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("language", this.language);
		bundle.putString("source", JupilerActivity.class.toString());
		intent.putExtras(bundle);
		// Set before startActivity so that this activity's onPause, which may drop the counter to
		// zero, does not pause shared playback during the switch.
		IndexActivity.activitiesTransit = true;
		startActivity(intent);
		VideoView videoView = (VideoView)findViewById(R.id.videoPlayer);
		videoView.stopPlayback();
		// Removes the game from the back stack, so leaving the victories screen does not return to
		// a finished game.
		finish();
	}
	
	/**
	 * Keeps running averages of game time: with winsTime 30 over 2 wins and a new gameTime 60,
	 * wins becomes 3 and winsTime becomes round((30*2+60)/3) = 40. A player 1 win counts as a win
	 * and a player 2 win as a lose.
	 */
	private void saveGameResults(boolean playerWin) {
		int gameTime = tapHandler.getGameTime();
		SharedPreferences settings = getSharedPreferences(IndexActivity.PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(playerWin) {
			int wins = settings.getInt("wins", 0) + 1;
			int oldWins = wins - 1;
			int winsTime = settings.getInt("winsTime", 0);
			float winsTimeFloat = (float)winsTime*oldWins;
			winsTimeFloat += gameTime;
			winsTimeFloat /= wins;
			winsTime = Math.round(winsTimeFloat);
			
			boolean l1 = settings.getBoolean("level1", false);
			boolean l2 = settings.getBoolean("level2", false);
			boolean l3 = settings.getBoolean("level3", false);
			boolean l4 = settings.getBoolean("level4", false);
			
			editor.putInt("wins", wins);
			editor.putInt("winsTime", winsTime);
			
			// The tests use exact equality, so a level unlocks only on the game that brings wins
			// to exactly 5, 20 or 50, and unlockLevel records which one it was.
			if(wins == unlock[1] && !l2) {
				editor.putBoolean("level2", true);
				editor.putInt("unlockLevel", 1);
			}
			if(wins == unlock[2] && !l3) {
				editor.putBoolean("level3", true);
				editor.putInt("unlockLevel", 2);
			}
			if(wins == unlock[3] && !l4) {
				editor.putBoolean("level4", true);
				editor.putInt("unlockLevel", 3);
			}
		}
		else {
			int loses = settings.getInt("loses", 0) + 1;
			int oldLoses = loses - 1;
			int losesTime = settings.getInt("losesTime", 0);
			float losesTimeFloat = (float)losesTime*oldLoses;
			losesTimeFloat += gameTime;
			losesTimeFloat /= loses;
			losesTime = Math.round(losesTimeFloat);
			
			editor.putInt("loses", loses);
			editor.putInt("losesTime", losesTime);
		}
		
		editor.putBoolean("firstGame", false);
		// commit writes synchronously, so the stored totals are in place before the victories
		// screen reads them.
		editor.commit();
	}
	
	/**
	 * Reads the "language" and "level" extras set by the launching screen; a missing key yields 0,
	 * which means level 0 and the default language.
	 */
	private void getActivityParameters() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		this.language = extras.getInt("language");
		this.level = extras.getInt("level");
	}
	
	private void prepareFrame() {
		ImageView imageView = (ImageView)findViewById(R.id.gameplayFrame);
        resizeImage(imageView);
	}

	/**
	 * Scales the drawable's natural size by the multipliers, so a 480x800 frame on a 720x1280
	 * display becomes 720x1280.
	 */
	private void resizeImage(ImageView imageView) {
		int height = imageView.getDrawable().getMinimumHeight();
		int width = imageView.getDrawable().getMinimumWidth();
		int setHeight = Math.round(height*this.hMultiplier);
		int setWidth = Math.round(width*this.wMultiplier);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(setWidth, setHeight);
		imageView.setLayoutParams(layoutParams);
	}
	
	private void recognizeDisplaySize() {
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		this.displayHeight = height;
		this.displayWidth = width;
		
		ImageView imageView = (ImageView)findViewById(R.id.gameplayFrame);
		height = imageView.getDrawable().getMinimumHeight();
		width = imageView.getDrawable().getMinimumWidth();
		// Example: display 720x1280 and frame 480x800 give hMultiplier 1.6 and wMultiplier 1.5.
		this.hMultiplier = (float)this.displayHeight/height;
		this.wMultiplier = (float)this.displayWidth/width;
	}
	
	/**
	 * Levels 0, 1 and 2 pick their own background; any other level falls through to the fourth
	 * one.
	 */
	private void preparePlayersImages() {
		ImageView imageView = (ImageView)findViewById(R.id.imagePlayer2);
		Bitmap myImg;
		if(this.level==0) {
			myImg = BitmapFactory.decodeResource(getResources(), R.drawable.beer01back);
		}
		else if(this.level==1) {
			myImg = BitmapFactory.decodeResource(getResources(), R.drawable.beer02back);
		}
		else if(this.level==2) {
			myImg = BitmapFactory.decodeResource(getResources(), R.drawable.beer03back);
		}
		else {
			myImg = BitmapFactory.decodeResource(getResources(), R.drawable.beer04back);
		}
		// Player 2 sits across from player 1, so the top half's image is turned 180 degrees to
		// face them.
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		Bitmap rotatedBMP = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
		imageView.setImageBitmap(rotatedBMP);
		imageView.setMinimumHeight(this.displayHeight);
	    imageView.setMinimumWidth(this.displayWidth);
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.displayWidth, this.displayHeight);
	    // For displayHeight 800 and a gap of 2, linePosition is 401 and topMargin is -401, so the
	    // full-height image ends 1 pixel above the screen's middle.
	    float linePosition = (float)this.displayHeight/2;
	    linePosition += this.gapBetweenHalves/2;		
	    float value = linePosition*-1;    
	    layoutParams.topMargin = Math.round(value);
	    imageView.setLayoutParams(layoutParams);
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		// Player 1's image is used upright and starts half a gap below the middle, at 401 for an
		// 800-pixel display.
		imageView = (ImageView)findViewById(R.id.imagePlayer1);
		if(this.level==0) {
			imageView.setImageResource(R.drawable.beer01back);
		}
		else if(this.level==1) {
			imageView.setImageResource(R.drawable.beer02back);
		}
		else if(this.level==2) {
			imageView.setImageResource(R.drawable.beer03back);
		}
		else {
			imageView.setImageResource(R.drawable.beer04back);
		}
		imageView.setMinimumHeight(this.displayHeight);
	    imageView.setMinimumWidth(this.displayWidth);
	    layoutParams = new RelativeLayout.LayoutParams(this.displayWidth, this.displayHeight);
	    linePosition = (float)this.displayHeight/2;
		value = linePosition;
	    layoutParams.topMargin = Math.round(value + this.gapBetweenHalves/2);
	    imageView.setLayoutParams(layoutParams);
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	/**
	 * Chooses the level's looping background by display height: 1000 or more uses the full file,
	 * 800 to 999 the mid file, anything lower the small file, so a 900-pixel display gets the mid
	 * one.
	 */
	private void preparePlayersVideos() {
		FixedVideoView fixedVideoView = (FixedVideoView)findViewById(R.id.videoPlayer);
        Uri uriToPlay;
        if(this.level==0) {
	        if(this.displayHeight>=1000)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background01);
	        else if(this.displayHeight>=800)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background01mid);
	        else
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background01small);
	        fixedVideoView.setVideoURI(uriToPlay);
        }
        else if(this.level==1) {
        	if(this.displayHeight>=1000)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background02);
	        else if(this.displayHeight>=800)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background02mid);
	        else
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background02small);
	        fixedVideoView.setVideoURI(uriToPlay);
        }
        else if(this.level==2) {
        	if(this.displayHeight>=1000)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background03);
	        else if(this.displayHeight>=800)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background03mid);
	        else
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background03small);
	        fixedVideoView.setVideoURI(uriToPlay);
        }
        else {
        	if(this.displayHeight>=1000)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background04);
	        else if(this.displayHeight>=800)
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background04mid);
	        else
	        	uriToPlay = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background04small);
	        fixedVideoView.setVideoURI(uriToPlay);
        }
        // The video is twice the display height and starts half a display above the top, so its
        // centre sits on the screen's middle line.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.displayWidth, this.displayHeight*2);
	    float linePosition = (float)this.displayHeight/2;
	    float value = linePosition*-1;    
	    layoutParams.topMargin = Math.round(value);
	    fixedVideoView.setLayoutParams(layoutParams);
        
	    fixedVideoView.start();
        fixedVideoView.requestFocus();
        // Looping can only be set on the MediaPlayer once it is prepared, so it is done in this
        // callback rather than after start.
        fixedVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        
        // Both calls get the doubled height so the video view keeps the size set in the layout
        // params above.
        fixedVideoView.setDimensions(this.displayWidth, this.displayHeight*2);
        fixedVideoView.changeVideoSize(this.displayWidth, this.displayHeight*2);
        
        // if the video fails to play, the static images are shown instead
        fixedVideoView.setOnErrorListener(movieCrashedListener);
        
        // Falls back to the still images at once if the video flag is already off.
        if(!useMovieBackground) {
        	showImages();
        }
	}
	
	/**
	 * Player 2's button is rotated and centred in the top half at a quarter of the height: for
	 * height 800 and a 100-pixel background, topMargin is 400-200-50 = 150.
	 */
	private void prepareTapButtons() {
		ImageButton drinkButton = (ImageButton)findViewById(R.id.imageDrink2);
		drinkButton.bringToFront();
        Bitmap myImg;
        if(this.language == LANGUAGE_NL) {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.btn_drink_nl);
        }
        else if(this.language == LANGUAGE_FR) {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.btn_drink_fr);
        }
        else {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.btn_drink);
        }
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		Bitmap rotatedBMP = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
        drinkButton.setImageBitmap(rotatedBMP);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(drinkButton.getBackground().getMinimumWidth(), drinkButton.getBackground().getMinimumHeight());
        float value = (float)this.displayWidth/2-rotatedBMP.getWidth()/2.0f;
        layoutParams.leftMargin = Math.round(value);
        value = (float)this.displayHeight/2;
        value = value - (float)this.displayHeight/4-drinkButton.getBackground().getMinimumHeight()/2.0f;
        layoutParams.topMargin = Math.round(value);
        drinkButton.setLayoutParams(layoutParams);
        
        drinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTap(2);
			}
        });
        
        ImageView drinkButtonDisabled = (ImageView)findViewById(R.id.imageDrinkDisabled2);
        if(this.language == LANGUAGE_NL) {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.btn_drink_disabled_nl);
        }
        else if(this.language == LANGUAGE_FR) {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.btn_drink_disabled_fr);
        }
        else {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.btn_drink_disabled);
        }
        matrix = new Matrix();
		matrix.postRotate(180);
		rotatedBMP = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
        drinkButtonDisabled.setImageBitmap(rotatedBMP);
        // The disabled image reuses the same layout params so it sits exactly where the live
        // button is, ready to replace it after the press.
        drinkButtonDisabled.setLayoutParams(layoutParams);
        drinkButtonDisabled.bringToFront();
        drinkButtonDisabled.setVisibility(View.GONE);
        
		// Player 1's button is placed at three quarters of the height: for height 800 and a
		// 100-pixel background, topMargin is 400+200-50 = 550.
		drinkButton = (ImageButton)findViewById(R.id.imageDrink1);
		if(this.language == LANGUAGE_NL) {
        	drinkButton.setImageResource(R.drawable.btn_drink_nl);
        }
        else if(this.language == LANGUAGE_FR) {
        	drinkButton.setImageResource(R.drawable.btn_drink_fr);
        }
        else {
        	drinkButton.setImageResource(R.drawable.btn_drink);
        }
		drinkButton.bringToFront();
		layoutParams = new RelativeLayout.LayoutParams(drinkButton.getBackground().getMinimumWidth(), drinkButton.getBackground().getMinimumHeight());
        // rotatedBMP now holds the rotated disabled image of player 2, whose width sets this
        // button's horizontal centring.
        value = (float)this.displayWidth/2-rotatedBMP.getWidth()/2.0f;
        layoutParams.leftMargin = Math.round(value);
        value = this.displayHeight;
        value = value/2;
        value += (float)this.displayHeight/4;
        value -= (float)drinkButton.getBackground().getMinimumHeight()/2;
        layoutParams.topMargin = Math.round(value);
        drinkButton.setLayoutParams(layoutParams);
		drinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTap(1);				
			}
        });
		
		drinkButtonDisabled = (ImageView)findViewById(R.id.imageDrinkDisabled1);
		if(this.language == LANGUAGE_NL) {
        	drinkButtonDisabled.setImageResource(R.drawable.btn_drink_disabled_nl);
        }
        else if(this.language == LANGUAGE_FR) {
        	drinkButtonDisabled.setImageResource(R.drawable.btn_drink_disabled_fr);
        }
        else {
        	drinkButtonDisabled.setImageResource(R.drawable.btn_drink_disabled);
        }
		drinkButtonDisabled.setLayoutParams(layoutParams);
		drinkButtonDisabled.bringToFront();
		drinkButtonDisabled.setVisibility(View.GONE);
	}
	
	/**
	 * Both win texts are centred on the screen, player 2's rotated to face them, and stay hidden
	 * until finishGame shows the winner's one.
	 */
	private void prepareFinishButtons() {
		ImageView winImage = (ImageView)findViewById(R.id.imageWin2);
        winImage.bringToFront();
        Bitmap myImg;
        if(this.language == LANGUAGE_NL) {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.txt_you_win_nl);
        }
        else if(this.language == LANGUAGE_FR) {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.txt_you_win_fr);
        }
        else {
        	myImg = BitmapFactory.decodeResource(getResources(), R.drawable.txt_you_win);
        }
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		Bitmap rotatedBMP = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(), matrix, true);
		winImage.setImageBitmap(rotatedBMP);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rotatedBMP.getWidth(), rotatedBMP.getHeight());
        float value = (float)this.displayWidth/2-rotatedBMP.getWidth()/2.0f;
        layoutParams.leftMargin = Math.round(value);
        value = (float)this.displayHeight/2;
        value = value - rotatedBMP.getHeight()/2.0f;
        layoutParams.topMargin = Math.round(value);
        winImage.setLayoutParams(layoutParams);
        winImage.setVisibility(View.GONE);
        
        winImage = (ImageView)findViewById(R.id.imageWin1);
        if(this.language == LANGUAGE_NL) {
        	winImage.setImageResource(R.drawable.txt_you_win_nl);
        }
        else if(this.language == LANGUAGE_FR) {
        	winImage.setImageResource(R.drawable.txt_you_win_fr);
        }
        else {
        	winImage.setImageResource(R.drawable.txt_you_win);
        }
        winImage.bringToFront();
		// Reuses player 2's params, so both texts share one position and size taken from the
		// rotated bitmap.
		winImage.setLayoutParams(layoutParams);
		winImage.setVisibility(View.GONE);
	}
	
	/**
	 * Swaps the pressed button for its disabled image; the first press only records who is
	 * waiting, and the second press from the other player creates the TapHandler and starts the
	 * game. Hiding the pressed button keeps one player from pressing twice.
	 */
	private synchronized void clickTap(int player) {
		if(player == 1) {
			ImageView drinkButtonDisabled = (ImageView)findViewById(R.id.imageDrinkDisabled1);
			drinkButtonDisabled.setVisibility(View.VISIBLE);
			ImageButton drinkButton = (ImageButton)findViewById(R.id.imageDrink1);
			drinkButton.setVisibility(View.GONE);
			if(actualState == GAME_STATE_START) {
				actualState = GAME_STATE_WAIT_FOR_SECOND;
			}
			else if(actualState == GAME_STATE_WAIT_FOR_FIRST) {
				// The TapHandler gets displayHeight for both of its first two arguments, with the
				// level and the shared tap sound player.
				tapHandler = new TapHandler(this.displayHeight, this.displayHeight, this.level, tapSoundPlayer);
				hideTapButtons();
				actualState = GAME_STATE_IN_PROGRESS;
			}
			
		}
		else if(player == 2) {
			ImageView drinkButtonDisabled = (ImageView)findViewById(R.id.imageDrinkDisabled2);
			drinkButtonDisabled.setVisibility(View.VISIBLE);
			ImageButton drinkButton = (ImageButton)findViewById(R.id.imageDrink2);
			drinkButton.setVisibility(View.GONE);
			if(actualState == GAME_STATE_START) {
				actualState = GAME_STATE_WAIT_FOR_FIRST;
			}
			else if(actualState == GAME_STATE_WAIT_FOR_SECOND) {
				tapHandler = new TapHandler(this.displayHeight, this.displayHeight, this.level, tapSoundPlayer);
				hideTapButtons();
				actualState = GAME_STATE_IN_PROGRESS;
			}
		}
	}
	
	/**
	 * Hides live and disabled buttons of both players so nothing covers the play area once the
	 * game starts.
	 */
	private void hideTapButtons() {
		ImageView drinkButtonDisabled = (ImageView)findViewById(R.id.imageDrinkDisabled1);
		drinkButtonDisabled.setVisibility(View.GONE);
		
		ImageButton drinkButton = (ImageButton)findViewById(R.id.imageDrink1);
		drinkButton.setVisibility(View.GONE);
		
		drinkButtonDisabled = (ImageView)findViewById(R.id.imageDrinkDisabled2);
		drinkButtonDisabled.setVisibility(View.GONE);
		
		drinkButton = (ImageButton)findViewById(R.id.imageDrink2);
		drinkButton.setVisibility(View.GONE);
	}
	
	private void refreshLayout(int linePosition) {
		if(!useMovieBackground) {
			ImageView imageView = (ImageView)findViewById(R.id.imagePlayer2);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.displayWidth, this.displayHeight);
			float value = linePosition;
		    value -= this.displayHeight;
		    layoutParams.topMargin = Math.round(value - this.gapBetweenHalves/2);
		    imageView.setLayoutParams(layoutParams);
		    imageView.setVisibility(View.VISIBLE);
		    
		    
		    imageView = (ImageView)findViewById(R.id.imagePlayer1);
			layoutParams = new RelativeLayout.LayoutParams(this.displayWidth, this.displayHeight);
			value = linePosition;
		    layoutParams.topMargin = Math.round(value);
		    imageView.setLayoutParams(layoutParams);
		    imageView.setVisibility(View.VISIBLE);
		    
		    FixedVideoView fixedVideoView = (FixedVideoView)findViewById(R.id.videoPlayer);
		    // The video view is hidden every time here, since in image mode only the images are
		    // shown.
		    fixedVideoView.setVisibility(View.GONE);
		}
		else {
			FixedVideoView fixedVideoView = (FixedVideoView)findViewById(R.id.videoPlayer);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.displayWidth, this.displayHeight*2);
			float value = linePosition;
		    value -= this.displayHeight;
		    layoutParams.topMargin = Math.round(value + this.gapBetweenHalves/2);
		    fixedVideoView.setLayoutParams(layoutParams);
		}
	    
	}

	/**
	 * Winner 1 is the bottom player and is saved as a win; winner 2 is saved as a lose. Any other
	 * value does nothing.
	 */
	private void finishGame(int winner) {		
		SoundPlayer soundPlayer = new SoundPlayer(this);
		soundPlayer.playEndGame();
		
		if(winner == 1) {
			ImageView winImage = (ImageView)findViewById(R.id.imageWin1);
			winImage.setVisibility(View.VISIBLE);
			saveGameResults(true);
			startGoToVictoriesThread();
		}
		else if(winner == 2) {
			ImageView winImage = (ImageView)findViewById(R.id.imageWin2);
			winImage.setVisibility(View.VISIBLE);
			saveGameResults(false);
			startGoToVictoriesThread();
		}
		
	}
	
	/**
	 * On any playback error it switches to the still images; returning true marks the error as
	 * handled.
	 */
	private MediaPlayer.OnErrorListener movieCrashedListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer player, int what, int extra) 
		{

			showImages();
			return true;
		}
	};
	
	/**
	 * Clearing the static flag makes refreshLayout use the image branch from now on.
	 */
	private void showImages() {
		JupilerActivity.useMovieBackground = false;
		ImageView imageView = (ImageView)findViewById(R.id.imagePlayer2);
		imageView.setVisibility(View.VISIBLE);
	    
	    
	    imageView = (ImageView)findViewById(R.id.imagePlayer1);
	    imageView.setVisibility(View.VISIBLE);
	    
	    FixedVideoView fixedVideoView = (FixedVideoView)findViewById(R.id.videoPlayer);
	    fixedVideoView.setVisibility(View.GONE);
	}

}
