/*
 * Runs the game's main menu screen. It reads the launch extras, picks a language from the device
 * locale, loads saved progress from shared preferences and measures the display, then swaps in
 * localized drawables and places every image as a fraction of the screen size. Taps open the
 * bottle, how-to-play and victories screens, at most one launch per second; each launch sets the
 * static activitiesTransit flag so the shared music keeps playing between screens. A pending
 * unlock level opens an overlay that any tap closes after one second, and level 3 leads straight
 * into level 4. Share buttons build pipe-separated messages for Facebook or Twitter, and push
 * messages arrive either as a launch extra or through a permission-guarded broadcast receiver.
 */
package com.ralmebex.jupiler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.ralmebex.jupiler.share.FacebookShare;
import com.ralmebex.jupiler.share.ShareActivity;
import com.ralmebex.jupiler.share.ShareDialog;
import com.ralmebex.jupiler.share.SharePreferences;
import com.ralmebex.jupiler.share.TwitterShare;
import com.ralmebex.jupiler.sounds.MusicPlayer;
import com.ralmebex.jupiler.sounds.SoundPlayer;
import com.ralmebex.jupiler.views.ActivitySwitcher;

import java.util.Locale;

/**
 * Inherits the share flow from ShareActivity: the dialog listeners below call share(), and the
 * result comes back through the three overridden callbacks.
 */
public class IndexActivity extends ShareActivity
{
	// Variables
	// Constants
		public static final String 	PREFERENCES_NAME			= "JupilerPreferencesGameFile";

	/**
	 * Language codes kept in language and passed to other screens in the "language" extra; only NL
	 * and FR select other drawables and strings, and any other value takes the English branch.
	 */
	private	static final int 	LANGUAGE_ENG						= 1;
	private	static final int 	LANGUAGE_NL							= 2;
	private	static final int 	LANGUAGE_FR							= 3;
	
	/**
	 * Upper-case prefixes matched against the name of the default locale's language; NL has two
	 * prefixes, one matching a name written in Dutch and one matching "Dutch".
	 */
	private static final String LANGUAGE_STRING_ENG					= "ENG";
	private static final String LANGUAGE_STRING_NL					= "NE";
	private static final String LANGUAGE_STRING_NL2					= "DUT";
	private static final String LANGUAGE_STRING_FR					= "FR";
	
	/**
	 * Length of the fade played by buttonAnimation, in milliseconds, as AlphaAnimation.setDuration
	 * expects.
	 */
	private static final int 	fadeAnimationDuration				= 300;
	
	// Share button settings
	private ShareDialog				shareDialog;
	/**
	 * Each share tap replaces both dialogs, and all three share callbacks dismiss both, so those
	 * callbacks expect the share to have started from one of this screen's dialogs.
	 */
	private ProgressDialog			progressDialog;
	
	// Activity's parameters
	private int 		displayWidth								= 0;
	/**
	 * Screen size in pixels, filled by recognizeDisplaySize; every margin in the prepare methods
	 * is a fraction of these values, so they must be set before any layout runs.
	 */
	private int 		displayHeight								= 0;
	/**
	 * Scale factors from the default background drawable to the screen, applied by resizeImage; a
	 * value of 1 leaves an image at its drawable size.
	 */
	private float 		hMultiplier									= 1;
	private float 		wMultiplier									= 1;
	/**
	 * getActivityParameters writes this from the extras first, then recognizeLanguage overwrites
	 * it, so the locale decides the language that is used.
	 */
	private int 		language									= 0; // Set by language detection
	
	/**
	 * Static, so every instance in the process shares it: onResume adds one and onPause subtracts
	 * one, and music pauses only when the count reaches 0 with no transition flagged.
	 */
	public static int 	activitiesCount								= 0;
	/**
	 * Set just before this screen starts another activity, so the onPause that follows leaves the
	 * music playing; onResume clears it.
	 */
	public static boolean activitiesTransit 						= false;
	/**
	 * When true, the next onResume plays the ActivitySwitcher entry animation and then resets the
	 * flag.
	 */
	public static boolean rollover 									= false;
	/**
	 * Overwritten from the "source" extra; this screen sends its own class string under the same
	 * key to the how-to-play and victories screens.
	 */
	public static String source										= IndexActivity.class.toString();
	
	// Preferences
	private boolean firstGame										= true;
	/**
	 * Unlock flags for the four bottles, with index 0 for the first; getPreferences replaces these
	 * starting values.
	 */
	private boolean[] levels 										= {true, false, false, false};
	/**
	 * Pending popup: 0 means none, 1 to 3 announce bottles two to four, and 4 announces the
	 * trophy. It is static, so it survives when a new instance of this screen is created.
	 */
	public static int unlockLevel									= 0;
	/**
	 * Time the popup was last shown; every tap-to-close check ignores taps within 1000 ms of it,
	 * so a popup stays up for at least a second.
	 */
	private long unlockTime											= 0;
	/**
	 * Time of the last activity launch. The three goTo methods share it, so a double tap on any
	 * button starts only one screen.
	 */
	private long lastActivityTime									= 0;
	
	// Push notification
	private String pushMessage											= null;
	
	// Actions
	@Override
	public void onShareCancelation()
	{
		// Dismisses the progress and share dialogs that a share listener opened before it called
		// share(); both fields must already be set.
		super.onShareCancelation();
		
		progressDialog.dismiss();
		shareDialog.dismiss();
	}
	
	@Override
	public void onShareFailure()
	{
		// Same dialog cleanup as for a cancelled share, followed by an alert.
		super.onShareFailure();
		
		progressDialog.dismiss();
		shareDialog.dismiss();
		
		// A failure gets a modal alert whose single OK button only closes it; success, below, gets
		// a short toast instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.share_title);
		builder.setMessage(R.string.share_failure_message);
		builder.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
	    });			
		builder.show();		
	}
	
	@Override
	public void onShareSuccess()
	{
		// Same cleanup, then a short toast confirms the share.
		super.onShareSuccess();
		
		progressDialog.dismiss();
		shareDialog.dismiss();
		
		Toast.makeText(this, R.string.share_success_message, Toast.LENGTH_SHORT).show();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		// setContentView must come before any findViewById, including the one recognizeDisplaySize
		// makes on the background image. After it, the steps below run in order: extras, language,
		// saved progress, screen size, localized drawables, then layout of every element.
		setContentView(R.layout.index);
		
		// ¿Activity's parameters?
			getActivityParameters();
			
		// ¿Device language?
			recognizeLanguage();
		
		// Preferences
			getPreferences();
		
		// ¿Screen size?
			recognizeDisplaySize();

		// Translate Layout
			translateLayout();
			
		// Background layout
			// Fondo, logo y menú se escalan mediante {@link #resizeImage}
			prepareBackgroundLayout();
			
		// Tip beer
			prepareTip();
		
		// Bottles layout
			prepareBottles();
		
		// Start buttons of the game
			prepareStartButtons();
		
		// Victories button
			prepareVictoriesButtons();
			
		// Share buttons
			prepareShareButtons();
			
		// Unlocked layout
			prepareUnlocked();
			
		// On a first game the player goes straight to how-to-play. If a popup level is also
		// pending, goToHowToPlay takes its close branch instead: unlockTime is still 0, so the
		// one-second check passes, the popup views are hidden, and unlockLevel becomes 0 (or 4
		// with the trophy shown, if it was 3) before the check below.
		if (firstGame) goToHowToPlay();
		
		// Quiere desbloquear?
		if (unlockLevel > 0) showUnlockLevel();
		
		// ¿Music resume?
		if ( ! MusicPlayer.isPlayer()) MusicPlayer.start(this, MusicPlayer.MUSIC_MENU);
		
		// An empty registration id means the device is not registered yet.
		registerForPushNotifications();
		
		// The receiver gets messages broadcast under GCMIntentService's action for as long as this
		// screen exists. The permission argument limits delivery to senders that hold this
		// package's C2D_MESSAGE permission, and the null handler runs onReceive on the main
		// thread.
		registerReceiver(handleMessageReceiver, new IntentFilter(GCMIntentService.DISPLAY_MESSAGE_ACTION),
				getPackageName() + ".permission.C2D_MESSAGE", null);
		
		// A message passed as a launch extra is shown once here, after the whole layout is ready.
		if (pushMessage != null) showPushNotification();
	}

	/**
	 * Writes first-launch values into the preferences file: all four level flags false, win and
	 * loss counters zeroed, firstGame true and no pending unlock. The next getPreferences reads
	 * level1 as false, because the stored key overrides that method's true default.
	 */
	private void clearCache()
	{
		SharedPreferences settings 	= getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("level1", false);
		editor.putBoolean("level2", false);
		editor.putBoolean("level3", false);
		editor.putBoolean("level4", false);
		editor.putInt("wins", 0);
		editor.putInt("winsTime", 0);
		editor.putInt("loses", 0);
		editor.putInt("losesTime", 0);
		editor.putBoolean("firstGame", true);
		editor.putInt("unlockLevel", 0);
		
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every path except the plain-touch one reports the event as consumed.
		boolean handled			= true;
		
		float x 				= event.getX();
		float y 				= event.getY();
		
		// ¿Desbloquear?
		if (unlockLevel > 0)
		{
			// While a popup is up, any touch closes it once it has shown for more than a second;
			// level 3 moves on to the trophy popup (level 4) instead of ending.
			long tmpTime = System.currentTimeMillis();
			
			if (tmpTime - unlockTime > 1000)
			{
				hideUnlockLevel();
				
				if (unlockLevel == 3)
				{
					unlockLevel = 4;
					showUnlockLevel();
				}
				else unlockLevel = 0;
			}
		}
		else
		{
			// ¿How to play?
			if (x > displayWidth / 2f && y < displayHeight / 4f) goToHowToPlay();
			else
			{
				// Touches outside the top-right quarter get the default handling. Example on a
				// 480x800 screen: a touch at (300, 150) has x > 240 and y < 200, so it opens
				// how-to-play, while a touch at (100, 150) reaches this line.
				handled = super.onTouchEvent(event);
			}
		}
		
		return handled;
	}
	
	@Override
	public void onDestroy()
	{
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The empty catch swallows that and any failure in the GCM cleanup, so
		// super.onDestroy still runs.
		try
		{
			unregisterReceiver(handleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		}
		catch (Exception e) {}
		
		super.onDestroy();
		
		// The shared music player is released only after the activity has been torn down.
		MusicPlayer.release();
	}
	
	@Override
	public void onResume()
	{
		// ¿Rollover activity?
		if (rollover)
		{
			// The entry animation starts before super.onResume, and the flag is cleared so it
			// plays only once per request.
			ActivitySwitcher.animationIn(findViewById(R.id.container), getWindowManager());
			rollover = false;
		}
		
		// Progress is re-read on every resume, so values saved while another screen was in front
		// are picked up.
		super.onResume();
		
		// Preferences
		getPreferences();
				
		// Bottles layout
		if (unlockLevel > 0 && activitiesTransit)
		{
			// This runs only on return from a screen this one started (activitiesTransit still
			// true) with a new unlock pending. The tip and bottle views are rebuilt so newly
			// unlocked bottles show, and then the popup opens.
			prepareTip();
			prepareBottles();
			showUnlockLevel();
		}
		
		// Start buttons of the game
		prepareStartButtons();
		
		// The transition is over, so the flag is cleared before this screen is counted as visible.
		activitiesTransit = false;
		activitiesCount++;
		
		// Once at least one screen counts as visible, the music resumes; if no player exists yet,
		// the menu track starts.
		if (activitiesCount >= 1) MusicPlayer.resume();
		
		// ¿Music resume?
		if ( ! MusicPlayer.isPlayer()) MusicPlayer.start(this, MusicPlayer.MUSIC_MENU);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Undoes the increment made in onResume. Example: opening the bottle screen sets
		// activitiesTransit, so the count reaching 0 here does not pause the music; pressing Home
		// leaves the flag false, and the music pauses.
		activitiesCount--;
		
		if (activitiesCount == 0 && ! activitiesTransit) MusicPlayer.pause();
	}
	
	// Utils
	private void registerForPushNotifications()
	{
		// checkDevice and checkManifest throw when the device or the manifest cannot use GCM. The
		// catch logs the error and skips registration, so the menu still opens.
		try
		{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
		    
			// The stored registration id decides the path: a registration request is sent, or the
			// method only logs that the device is already registered.
			final String regId = GCMRegistrar.getRegistrationId(this);
		    
			if (regId.equals("")) GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			else Log.v("Register-GMS", "Already registered");
		}
		catch (Exception e)
		{
			Log.e("Register-GMS", e.getMessage());
		}
	}
	
	private void getActivityParameters()
	{
		// Both the intent and its extras may be missing, and then the fields keep their current
		// values. Missing keys give 0 for language and null for source and pushMessage, and a null
		// pushMessage means onCreate shows no dialog.
		Intent intent 	= getIntent();
		
		if (intent != null)
		{
			Bundle bundle 	= intent.getExtras();
			
			if (bundle != null)
			{
				language = bundle.getInt("language");
				source = bundle.getString("source");
				pushMessage = bundle.getString("pushMessage");
			}
		}
	}
	
	private void recognizeLanguage()
	{
		// The language name comes back in the locale's own language, so a Dutch device yields
		// "Nederlands" (prefix NE) and a French one yields "français" (prefix FR); a name spelled
		// "Dutch" matches the DUT prefix. Any other name falls back to English.
		final String LANGUAGE = Locale.getDefault().getDisplayLanguage();
		
		// ¿Language activity?
		if (LANGUAGE.toUpperCase().startsWith(LANGUAGE_STRING_NL) ||
			LANGUAGE.toUpperCase().startsWith(LANGUAGE_STRING_NL2)) language = LANGUAGE_NL;
		else if (LANGUAGE.toUpperCase().startsWith(LANGUAGE_STRING_FR))	language = LANGUAGE_FR;
		else 															language = LANGUAGE_ENG;
	}
	
	/**
	 * Loads level flags, firstGame and the pending unlock level, then clears the stored unlock
	 * level so each stored value triggers the popup once. A later call, such as onResume right
	 * after onCreate, reads 0 and keeps the level of a popup still showing.
	 */
	private void getPreferences()
	{
		// With no saved keys, level 1 is open, levels 2 to 4 are locked and the player is on a
		// first game, which is the state of a fresh install.
		SharedPreferences settings 		= getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Niveles
		boolean level1					= settings.getBoolean("level1", true);
		boolean level2					= settings.getBoolean("level2", false);
		boolean level3					= settings.getBoolean("level3", false);
		boolean level4					= settings.getBoolean("level4", false);
		
		// ¿Primer juego?
		boolean firstGameTMP			= settings.getBoolean("firstGame", true);
		
		// Desbloquear
		int unlockLevelTMP				= settings.getInt("unlockLevel", 0);
		
		levels[0]	= level1;
		levels[1]	= level2;
		levels[2]	= level3;
		levels[3]	= level4;
		
		firstGame	= firstGameTMP;
		if (unlockLevelTMP > 0) unlockLevel = unlockLevelTMP;
		
		editor.putInt("unlockLevel", 0);
		
		editor.commit();
	}

	/**
	 * bottle is the zero-based index used in levels. While a popup is pending, a tap only closes
	 * it (after its first second) and no screen starts. Example of the one-per-second limit: taps
	 * at 5000 ms and 5600 ms start one screen, because 600 is not over 1000, and a tap at 6100 ms
	 * starts another.
	 */
	private void goToBottles(int bottle)
	{
		// ¿Unlock level?
		if (unlockLevel == 0)
		{
			// ¿Can launch an activity?
			long tmpTime = System.currentTimeMillis();
			
			if (tmpTime - lastActivityTime > 1000)
			{
				lastActivityTime = tmpTime;
				
				// The bottle screen receives the language, the chosen index, all four level flags
				// and firstGame as extras.
				Intent intent = new Intent(this, BottleActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("language", language);
				bundle.putInt("bottle", bottle);
				bundle.putBoolean("level1", levels[0]);
				bundle.putBoolean("level2", levels[1]);
				bundle.putBoolean("level3", levels[2]);
				bundle.putBoolean("level4", levels[3]);
				bundle.putBoolean("firstGame", firstGame);
				intent.putExtras(bundle);			
				
				// The transition is flagged before startActivity, so this screen's onPause leaves
				// the music playing.
				activitiesTransit = true;
				
				startActivity(intent);
			}
		}
		else
		{
			// Same popup-closing step as in onTouchEvent: a tap after the popup's first second
			// hides it, and level 3 leads into the trophy popup.
			long tmpTime = System.currentTimeMillis();
			
			if (tmpTime - unlockTime > 1000)
			{
				hideUnlockLevel();
				
				if (unlockLevel == 3)
				{
					unlockLevel = 4;
					showUnlockLevel();
				}
				else unlockLevel = 0;
			}
		}
	}
	
	/**
	 * Same launch and popup logic as goToBottles, opening the how-to-play screen with the language
	 * and this class's name as source.
	 */
	private void goToHowToPlay()
	{
		// ¿Unlock level?
		if (unlockLevel == 0)
		{
			// ¿Can launch an activity?
			long tmpTime = System.currentTimeMillis();
			
			if (tmpTime - lastActivityTime > 1000)
			{
				lastActivityTime = tmpTime;
				
				Intent intent = new Intent(this, HowToPlayActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("language", language);
				bundle.putString("source", IndexActivity.class.toString());
				intent.putExtras(bundle);
				
				activitiesTransit = true;
				
				startActivity(intent);
			}
		}
		else
		{
			long tmpTime = System.currentTimeMillis();
			
			if (tmpTime - unlockTime > 1000)
			{
				hideUnlockLevel();
				
				if (unlockLevel == 3)
				{
					unlockLevel = 4;
					showUnlockLevel();
				}
				else unlockLevel = 0;
			}
		}
	}
	
	/**
	 * Same pattern for the victories screen; lastActivityTime is shared, so a tap here within a
	 * second of any other launch is ignored.
	 */
	private void goToVictories()
	{
		// ¿Unlock level?
		if (unlockLevel == 0)
		{
			// ¿Can launch an activity?
			long tmpTime = System.currentTimeMillis();
			
			if (tmpTime - lastActivityTime > 1000)
			{
				lastActivityTime = tmpTime;
				
				Intent intent = new Intent(this, VictoriesActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("language", language);
				bundle.putString("source", IndexActivity.class.toString());
				intent.putExtras(bundle);
				
				activitiesTransit = true;
				
				startActivity(intent);
			}
		}
		else
		{
			long tmpTime = System.currentTimeMillis();
			
			if (tmpTime - unlockTime > 1000)
			{
				hideUnlockLevel();
				
				if (unlockLevel == 3)
				{
					unlockLevel = 4;
					showUnlockLevel();
				}
				else unlockLevel = 0;
			}
		}
	}
	
	/**
	 * Hides every popup view whatever level was shown, so all four popups close through one call.
	 * It also plays the click sound, including when level 3 moves on to 4.
	 */
	private void hideUnlockLevel()
	{
		SoundPlayer soundPlayer = new SoundPlayer(this);
		
		soundPlayer.playButtonClick();
		
		ImageView img = (ImageView) findViewById(R.id.unlockedBackground);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedClose);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedText2);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedText3);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedText4);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedTextTrophy);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedBeer2);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedBeer3);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedBeer4);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedTrophy);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedShare);
		
		img.setVisibility(View.GONE);
			
		img = (ImageView) findViewById(R.id.unlockedFacebook);
		
		img.setVisibility(View.GONE);
		
		img = (ImageView) findViewById(R.id.unlockedTwitter);
	
		img.setVisibility(View.GONE);
	}

	/**
	 * The background, close button and share row always show, plus one text and one image chosen
	 * by level. prepareUnlocked has already placed these views and hidden them.
	 */
	private void showUnlockLevel()
	{
		// Share preferences
		final SharePreferences preferences = new SharePreferences(this);
		// Records the opening time that every one-second close check measures against.
		unlockTime = System.currentTimeMillis();
		
		ImageView img = (ImageView) findViewById(R.id.unlockedBackground);
		
		img.setVisibility(View.VISIBLE);
		
		img = (ImageView) findViewById(R.id.unlockedClose);
		
		img.setVisibility(View.VISIBLE);
		// Full opacity and bringToFront keep the close button visible above the popup background.
		// Its listener closes the popup with no one-second delay.
		img.setAlpha(1);
		img.bringToFront();
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideUnlockLevel();
				
				if (unlockLevel == 3)
				{
					unlockLevel = 4;
					showUnlockLevel();
				}
				else unlockLevel = 0;
			}
		});
		
		// A level outside 1 to 4 shows no text and no image, only the frame, the close button and
		// the share row.
		if (unlockLevel == 1)
		{
			img = (ImageView) findViewById(R.id.unlockedText2);
		
			img.setVisibility(View.VISIBLE);
		}
		else if (unlockLevel == 2)
		{
			img = (ImageView) findViewById(R.id.unlockedText3);
		
			img.setVisibility(View.VISIBLE);
		}
		else if (unlockLevel == 3)
		{
			img = (ImageView) findViewById(R.id.unlockedText4);
		
			img.setVisibility(View.VISIBLE);
		}
		else if (unlockLevel == 4)
		{
			img = (ImageView) findViewById(R.id.unlockedTextTrophy);
		
			img.setVisibility(View.VISIBLE);
		}
		
		if (unlockLevel == 1)
		{
			img = (ImageView) findViewById(R.id.unlockedBeer2);
		
			img.setVisibility(View.VISIBLE);
		}
		else if (unlockLevel == 2)
		{
			img = (ImageView) findViewById(R.id.unlockedBeer3);
		
			img.setVisibility(View.VISIBLE);
		}
		else if (unlockLevel == 3)
		{
			img = (ImageView) findViewById(R.id.unlockedBeer4);
		
			img.setVisibility(View.VISIBLE);
		}
		else if (unlockLevel == 4)
		{
			img = (ImageView) findViewById(R.id.unlockedTrophy);
		
			img.setVisibility(View.VISIBLE);
		}
		
		img = (ImageView) findViewById(R.id.unlockedShare);
		
		img.setVisibility(View.VISIBLE);
			
		img = (ImageView) findViewById(R.id.unlockedFacebook);
		
		img.setVisibility(View.VISIBLE);
		// The Facebook message joins the title, share_empty, the icon and the app link with '|',
		// in that order, and the dialog shows the same title and icon. The title string depends on
		// language and level; the icon string depends only on level.
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String message = "";
				
				shareDialog = new ShareDialog(IndexActivity.this, displayWidth, displayHeight, getAssets());
				
				shareDialog.setHeader(R.string.share_on_facebook_title);
				
				if (language == LANGUAGE_NL)
				{
					if (unlockLevel == 1)
					{
						shareDialog.setTitle(R.string.share_unlock_title_2_nl);
						message = getResources().getString(R.string.share_unlock_title_2_nl);
					}
					else if (unlockLevel == 2)
					{
						shareDialog.setTitle(R.string.share_unlock_title_3_nl);
						message = getResources().getString(R.string.share_unlock_title_3_nl);
					}
					else if (unlockLevel == 3)
					{
						shareDialog.setTitle(R.string.share_unlock_title_4_nl);
						message = getResources().getString(R.string.share_unlock_title_4_nl);
					}
					else if (unlockLevel == 4)
					{
						shareDialog.setTitle(R.string.share_trophy_title_nl);
						message = getResources().getString(R.string.share_trophy_title_nl);
					}
				}
				else if (language == LANGUAGE_FR)
				{
					if (unlockLevel == 1)
					{
						shareDialog.setTitle(R.string.share_unlock_title_2_fr);
						message = getResources().getString(R.string.share_unlock_title_2_fr);
					}
					else if (unlockLevel == 2)
					{
						shareDialog.setTitle(R.string.share_unlock_title_3_fr);
						message = getResources().getString(R.string.share_unlock_title_3_fr);
					}
					else if (unlockLevel == 3)
					{
						shareDialog.setTitle(R.string.share_unlock_title_4_fr);
						message = getResources().getString(R.string.share_unlock_title_4_fr);
					}
					else if (unlockLevel == 4)
					{
						shareDialog.setTitle(R.string.share_trophy_title_fr);
						message = getResources().getString(R.string.share_trophy_title_fr);
					}
				}
				else
				{
					if (unlockLevel == 1)
					{
						shareDialog.setTitle(R.string.share_unlock_title_2_eng);
						message = getResources().getString(R.string.share_unlock_title_2_eng);
					}
					else if (unlockLevel == 2)
					{
						shareDialog.setTitle(R.string.share_unlock_title_3_eng);
						message = getResources().getString(R.string.share_unlock_title_3_eng);
					}
					else if (unlockLevel == 3)
					{
						shareDialog.setTitle(R.string.share_unlock_title_4_eng);
						message = getResources().getString(R.string.share_unlock_title_4_eng);
					}
					else if (unlockLevel == 4)
					{
						shareDialog.setTitle(R.string.share_trophy_title_eng);
						message = getResources().getString(R.string.share_trophy_title_eng);
					}
				}
				
				shareDialog.setMessage(R.string.share_empty);
				message += "|" + getResources().getString(R.string.share_empty);
				
				if (unlockLevel == 1)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_unlock_icon_2));
					message += "|" + getResources().getString(R.string.share_unlock_icon_2);
				}
				else if (unlockLevel == 2)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_unlock_icon_3));
					message += "|" + getResources().getString(R.string.share_unlock_icon_3);
				}
				else if (unlockLevel == 3)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_unlock_icon_4));
					message += "|" + getResources().getString(R.string.share_unlock_icon_4);
				}
				else if (unlockLevel == 4)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_trophy_icon));
					message += "|" + getResources().getString(R.string.share_trophy_icon);
				}
				
				message += "|" + getResources().getString(R.string.share_app_link);
				
				// The message is copied into a final local so the nested listener can capture it.
				final String MESSAGE = message;
				
				shareDialog.setShareButtonListener(new OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						// The progress dialog stays up until one of the three share callbacks
						// dismisses it.
						progressDialog = ProgressDialog.show(IndexActivity.this, "", "sharing..", true);
						
						share(new FacebookShare(IndexActivity.this, preferences), MESSAGE);
					}
				});
				
				shareDialog.show();
			}
		});
		
		img = (ImageView) findViewById(R.id.unlockedTwitter);
	
		img.setVisibility(View.VISIBLE);
		// The Twitter message puts share_empty first, then the title, icon and app link, all
		// joined with '|'; otherwise this branch mirrors the Facebook one.
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareDialog = new ShareDialog(IndexActivity.this, displayWidth, displayHeight, getAssets());
				
				shareDialog.setHeader(R.string.share_on_twitter_title);
				
				String message = getResources().getString(R.string.share_empty);
				
				if (language == LANGUAGE_NL)
				{
					if (unlockLevel == 1)
					{
						shareDialog.setTitle(R.string.share_unlock_title_2_nl);
						message += "|" + getResources().getString(R.string.share_unlock_title_2_nl);
					}
					else if (unlockLevel == 2)
					{
						shareDialog.setTitle(R.string.share_unlock_title_3_nl);
						message += "|" + getResources().getString(R.string.share_unlock_title_3_nl);
					}
					else if (unlockLevel == 3)
					{
						shareDialog.setTitle(R.string.share_unlock_title_4_nl);
						message += "|" + getResources().getString(R.string.share_unlock_title_4_nl);
					}
					else if (unlockLevel == 4)
					{
						shareDialog.setTitle(R.string.share_trophy_title_nl);
						message += "|" + getResources().getString(R.string.share_trophy_title_nl);
					}
				}
				else if (language == LANGUAGE_FR)
				{
					if (unlockLevel == 1)
					{
						shareDialog.setTitle(R.string.share_unlock_title_2_fr);
						message += "|" + getResources().getString(R.string.share_unlock_title_2_fr);
					}
					else if (unlockLevel == 2)
					{
						shareDialog.setTitle(R.string.share_unlock_title_3_fr);
						message += "|" + getResources().getString(R.string.share_unlock_title_3_fr);
					}
					else if (unlockLevel == 3)
					{
						shareDialog.setTitle(R.string.share_unlock_title_4_fr);
						message += "|" + getResources().getString(R.string.share_unlock_title_4_fr);
					}
					else if (unlockLevel == 4)
					{
						shareDialog.setTitle(R.string.share_trophy_title_fr);
						message += "|" + getResources().getString(R.string.share_trophy_title_fr);
					}
				}
				else
				{
					if (unlockLevel == 1)
					{
						shareDialog.setTitle(R.string.share_unlock_title_2_eng);
						message += "|" + getResources().getString(R.string.share_unlock_title_2_eng);
					}
					else if (unlockLevel == 2)
					{
						shareDialog.setTitle(R.string.share_unlock_title_3_eng);
						message += "|" + getResources().getString(R.string.share_unlock_title_3_eng);
					}
					else if (unlockLevel == 3)
					{
						shareDialog.setTitle(R.string.share_unlock_title_4_eng);
						message += "|" + getResources().getString(R.string.share_unlock_title_4_eng);
					}
					else if (unlockLevel == 4)
					{
						shareDialog.setTitle(R.string.share_trophy_title_eng);
						message += "|" + getResources().getString(R.string.share_trophy_title_eng);
					}
				}
				
				shareDialog.setMessage(R.string.share_empty);
				
				if (unlockLevel == 1)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_unlock_icon_2));
					message += "|" + getResources().getString(R.string.share_unlock_icon_2);
				}
				else if (unlockLevel == 2)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_unlock_icon_3));
					message += "|" + getResources().getString(R.string.share_unlock_icon_3);
				}
				else if (unlockLevel == 3)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_unlock_icon_4));
					message += "|" + getResources().getString(R.string.share_unlock_icon_4);
				}
				else if (unlockLevel == 4)
				{
					shareDialog.setIcon(getResources().getString(R.string.share_trophy_icon));
					message += "|" + getResources().getString(R.string.share_trophy_icon);
				}
				
				message += "|" + getResources().getString(R.string.share_app_link);
				
				final String MESSAGE = message;
				
				shareDialog.setShareButtonListener(new OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						progressDialog = ProgressDialog.show(IndexActivity.this, "", "sharing..", true);
						
						share(new TwitterShare(IndexActivity.this, preferences), MESSAGE);
					}
				});
				
				shareDialog.show();
			}
		});
		
		// The trophy popup plays its own sound; every other level plays the unlock sound.
		if (unlockLevel == 4)
		{
			SoundPlayer soundPlayer = new SoundPlayer(this);
			
			soundPlayer.playUnlockTrophy();
		}
		else
		{
			SoundPlayer soundPlayer = new SoundPlayer(this);
			
			soundPlayer.playUnlockLevel();
		}
	}
	
	/**
	 * Positions every popup view as an offset from the screen centre and hides it. The layout
	 * params are read from the views and cast, so the layout file must give them RelativeLayout
	 * params.
	 */
	private void prepareUnlocked()
	{
		// Background
		ImageView img					= (ImageView) findViewById(R.id.unlockedBackground);
		LayoutParams params 			= (LayoutParams) img.getLayoutParams();
		
		// The background is centred: half the screen height minus half the drawable height, and
		// the same horizontally.
		params.topMargin				= Math.round((displayHeight * 100f / 200f) -
											(img.getDrawable().getMinimumHeight() * 1f / 2f));
		params.leftMargin				= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		// Close
		img							= (ImageView) findViewById(R.id.unlockedClose);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 33f / 100f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f));
		// The close button sits at 33% of the height, with its left edge a fixed 250 pixels left
		// of centre whatever the screen size.
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - 250);
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		// Texts
		img							= (ImageView) findViewById(R.id.unlockedText2);
		params 						= (LayoutParams) img.getLayoutParams();
		
		// All level texts share this spot, because only one shows at a time. Example on a 480x800
		// screen with a 200x100 drawable: top = 400 - 50 - 22.9 (800/35) = 327.1, rounded to 327;
		// left = 240 - 100 - 67.2 = 72.8, rounded to 73.
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f) -
											(displayHeight * 1f / 35f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f) -
											(displayWidth * 14f / 100f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img							= (ImageView) findViewById(R.id.unlockedBeer2);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f));
		// Level images are centred, then pushed right by a fifth of the width; on a screen 480
		// wide, a 100-wide image gets 240 - 50 + 96 = 286.
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) -
										(img.getDrawable().getMinimumWidth() / 2f) +
											(displayWidth * 1f / 5f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img							= (ImageView) findViewById(R.id.unlockedText3);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f) -
											(displayHeight * 1f / 35f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f) -
											(displayWidth * 14f / 100f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img							= (ImageView) findViewById(R.id.unlockedBeer3);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) -
										(img.getDrawable().getMinimumWidth() / 2f) +
											(displayWidth * 1f / 5f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img							= (ImageView) findViewById(R.id.unlockedText4);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f) -
											(displayHeight * 1f / 35f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f) -
											(displayWidth * 14f / 100f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img							= (ImageView) findViewById(R.id.unlockedBeer4);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) -
										(img.getDrawable().getMinimumWidth() / 2f) +
											(displayWidth * 1f / 5f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img							= (ImageView) findViewById(R.id.unlockedTextTrophy);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f) -
											(displayHeight * 1f / 35f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f) -
											(displayWidth * 14f / 100f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img							= (ImageView) findViewById(R.id.unlockedTrophy);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f) -
										(img.getDrawable().getMinimumHeight() * 1f / 2f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) -
										(img.getDrawable().getMinimumWidth() / 2f) +
											(displayWidth * 1f / 5f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);

		// Share button
		img							= (ImageView) findViewById(R.id.unlockedShare);
		params 						= (LayoutParams) img.getLayoutParams();
		
		// The share row sits one eleventh of the height below centre. The title, Facebook and
		// Twitter images are shifted from centre by -1/7, -1/19 and +1/35 of the width.
		params.topMargin			= Math.round((displayHeight * 1f / 2f)
										- (img.getDrawable().getMinimumHeight() * 1f / 2f)
												+ (displayHeight * 1f / 11f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1 / 7f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);

		img							= (ImageView) findViewById(R.id.unlockedFacebook);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f)
										- (img.getDrawable().getMinimumHeight() * 1f / 2f)
												+ (displayHeight * 1f / 11f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1 / 19f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img						= (ImageView) findViewById(R.id.unlockedTwitter);
		params 						= (LayoutParams) img.getLayoutParams();
		
		params.topMargin			= Math.round((displayHeight * 1f / 2f)
										- (img.getDrawable().getMinimumHeight() * 1f / 2f)
												+ (displayHeight * 1f / 11f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												+ (displayWidth * 1 / 35f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
	}

	/**
	 * Lays out the bottom share row and wires its buttons. Each tap builds a new ShareDialog and a
	 * '|'-joined message of title, message, icon and app link, all chosen by language. The
	 * SharePreferences instance is created once here and captured by every listener.
	 */
	private void prepareShareButtons()
	{
		// Share preferences
		final SharePreferences preferences = new SharePreferences(this);
		
		// Title
		ImageView img					= (ImageView) findViewById(R.id.share);
		// Sized from the drawable's minimum size, without the multiplier scaling that the
		// background images get.
		LayoutParams params 			= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round(displayHeight * 89f / 100f);
		params.leftMargin				= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1 / 6f));
		
		img.setLayoutParams(params);
		
		// Facebook button
		img							= (ImageView) findViewById(R.id.facebookBtn);
		params 						= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		// 177/200 places both buttons at 88.5% of the height. On a screen 480 wide, Facebook's
		// left edge is 240 + 76.8 = 316.8, rounded to 317, and Twitter's is 240 + 115.2, rounded
		// to 355.
		params.topMargin			= Math.round((displayHeight * 177f / 200f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f)
												+ (displayWidth * 16f / 100f));
		
		img.setLayoutParams(params);
		
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The click sound and the fade play before the dialog opens.
				buttonAnimation(v, true);
				
				shareDialog = new ShareDialog(IndexActivity.this, displayWidth, displayHeight, getAssets());
				
				shareDialog.setHeader(R.string.share_on_facebook_title);
				
				String message;
				
				if (language == LANGUAGE_NL)
				{
					shareDialog.setTitle(R.string.share_title_nl);
					message = getResources().getString(R.string.share_title_nl);
				} else if (language == LANGUAGE_FR) {
					shareDialog.setTitle(R.string.share_title_fr);
					message = getResources().getString(R.string.share_title_fr);
				} else {
					shareDialog.setTitle(R.string.share_title_eng);
					message = getResources().getString(R.string.share_title_eng);
				}
				
				if (language == LANGUAGE_NL)
				{
					shareDialog.setMessage(R.string.share_msg_nl);
					message += "|" + getResources().getString(R.string.share_msg_nl);
				} else if (language == LANGUAGE_FR) {
					shareDialog.setMessage(R.string.share_msg_fr);
					message += "|" + getResources().getString(R.string.share_msg_fr);
				} else {
					shareDialog.setMessage(R.string.share_msg_eng);
					message += "|" + getResources().getString(R.string.share_msg_eng);
				}
				
				if (language == LANGUAGE_NL) {
					shareDialog.setIcon(getResources().getString(R.string.share_icon_nl));
					message += "|" + getResources().getString(R.string.share_icon_nl);
				} else if (language == LANGUAGE_FR) {
					shareDialog.setIcon(getResources().getString(R.string.share_icon_fr));
					message += "|" + getResources().getString(R.string.share_icon_fr);
				} else {
					shareDialog.setIcon(getResources().getString(R.string.share_icon_eng));
					message += "|" + getResources().getString(R.string.share_icon_eng);
				}
				
				message += "|" + getResources().getString(R.string.share_app_link);
				
				final String MESSAGE = message;
				
				shareDialog.setShareButtonListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						progressDialog = ProgressDialog.show(IndexActivity.this, "", "sharing..", true);
						
						share(new FacebookShare(IndexActivity.this, preferences), MESSAGE);
					}
				});
				
				shareDialog.show();
			}
		});
		
		// Twitter button
		img							= (ImageView) findViewById(R.id.twitterBtn);
		params 						= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin			= Math.round((displayHeight * 177f / 200f));
		params.leftMargin			= Math.round((displayWidth * 1f / 2f)
												+ (displayWidth * 24f / 100f));
		
		img.setLayoutParams(params);
		
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonAnimation(v, true);
				
				shareDialog = new ShareDialog(IndexActivity.this, displayWidth, displayHeight, getAssets());
				
				shareDialog.setHeader(R.string.share_on_twitter_title);
				
				String message;
				
				if (language == LANGUAGE_NL)
				{
					shareDialog.setTitle(R.string.share_title_nl);
					message = getResources().getString(R.string.share_title_nl);
				} else if (language == LANGUAGE_FR) {
					shareDialog.setTitle(R.string.share_title_fr);
					message = getResources().getString(R.string.share_title_fr);
				} else {
					shareDialog.setTitle(R.string.share_title_eng);
					message = getResources().getString(R.string.share_title_eng);
				}
				
				if (language == LANGUAGE_NL) {
					shareDialog.setMessage(R.string.share_msg_nl);
					message += "|" + getResources().getString(R.string.share_msg_nl);
				} else if (language == LANGUAGE_FR)	{
					shareDialog.setMessage(R.string.share_msg_fr);
					message += "|" + getResources().getString(R.string.share_msg_fr);
				} else {
					shareDialog.setMessage(R.string.share_msg_eng);
					message += "|" + getResources().getString(R.string.share_msg_eng);
				}
				
				if (language == LANGUAGE_NL) {
					shareDialog.setIcon(getResources().getString(R.string.share_icon_nl));
					message += "|" + getResources().getString(R.string.share_icon_nl);
				} else if (language == LANGUAGE_FR) {
					shareDialog.setIcon(getResources().getString(R.string.share_icon_fr));
					message += "|" + getResources().getString(R.string.share_icon_fr);
				} else {
					shareDialog.setIcon(getResources().getString(R.string.share_icon_eng));
					message += "|" + getResources().getString(R.string.share_icon_eng);
				}
				
				message += "|" + getResources().getString(R.string.share_app_link);
				
				final String MESSAGE = message;
				
				shareDialog.setShareButtonListener(new OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						progressDialog = ProgressDialog.show(IndexActivity.this, "", "sharing..", true);
						
						share(new TwitterShare(IndexActivity.this, preferences), MESSAGE);
					}
				});
				
				shareDialog.show();
			}
		});
	}
	
	/**
	 * Places the start and next-battle buttons at 75% of the height. The active images are always
	 * hidden; of the inactive pair, start shows on a first game and next-battle shows otherwise.
	 * This runs from onCreate and from every onResume, so a changed firstGame switches the button.
	 */
	private void prepareStartButtons()
	{
		// Start button
		ImageView img					= (ImageView) findViewById(R.id.startBattle);
		LayoutParams params 			= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round(displayHeight * 75f / 100f);
		params.leftMargin				= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img								= (ImageView) findViewById(R.id.startBattleInactive);
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round(displayHeight * 75f / 100f);
		params.leftMargin				= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		if (! firstGame) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);
		
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no popup open, the tap only reveals the choose-a-beer tip; with a popup
				// open, it takes the one-second close step.
				if (unlockLevel == 0)
				{
					buttonAnimation(v, true);
					
					ImageView img = (ImageView) findViewById(R.id.chooseBear);
					
					img.setVisibility(View.VISIBLE);
				}
				else
				{
					long tmpTime = System.currentTimeMillis();
					
					if (tmpTime - unlockTime > 1000)
					{
						hideUnlockLevel();
						
						if (unlockLevel == 3)
						{
							unlockLevel = 4;
							showUnlockLevel();
						}
						else unlockLevel = 0;
					}
				}
			}
		});
		
		// Next battle
		img								= (ImageView) findViewById(R.id.nextBattle);
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round(displayHeight * 75f / 100f);
		params.leftMargin				= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 35f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
		
		img								= (ImageView) findViewById(R.id.nextBattleInactive);
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round(displayHeight * 75f / 100f);
		params.leftMargin				= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 35f));
		
		img.setLayoutParams(params);
		
		if (firstGame) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);
		
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (unlockLevel == 0)
				{
					buttonAnimation(v, true);
					
					ImageView img = (ImageView) findViewById(R.id.chooseBear);
					
					img.setVisibility(View.VISIBLE);
				}
				else
				{
					long tmpTime = System.currentTimeMillis();
					
					if (tmpTime - unlockTime > 1000)
					{
						hideUnlockLevel();
						
						if (unlockLevel == 3)
						{
							unlockLevel = 4;
							showUnlockLevel();
						}
						else unlockLevel = 0;
					}
				}
			}
		});
	}
	
	/**
	 * Places the victories button at 81.5% (163/200) of the height, a twenty-fifth of the width
	 * left of centre; taps are subject to goToVictories' one-per-second limit.
	 */
	private void prepareVictoriesButtons()
	{
		ImageView img					= (ImageView) findViewById(R.id.victories);
		LayoutParams params 			= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 163f / 200f));
		params.leftMargin				= Math.round((displayWidth * 1f / 2f) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 25f));
		
		img.setLayoutParams(params);
		
		img.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				buttonAnimation(v, true);
				
				goToVictories();
			}
		});
	}
	
	/**
	 * The tip image is scaled like the background, centred horizontally using the width that
	 * resizeImage just set, placed at 30% of the height, and hidden until a start button is
	 * tapped.
	 */
	private void prepareTip()
	{
		ImageView img	= (ImageView) findViewById(R.id.chooseBear);
		
		resizeImage(img);
		
		// This cast works because resizeImage has just installed RelativeLayout params.
		LayoutParams params 			= (LayoutParams) img.getLayoutParams();
		
		params.topMargin				= Math.round(displayHeight * 3f / 10f);
		params.leftMargin				= Math.round( (displayWidth * 1f / 2f)
												- (params.width * 1f / 2f));
		
		img.setLayoutParams(params);
		
		img.setVisibility(View.GONE);
	}
	
	/**
	 * Places four bottles across the width at k/4.6 for k = 1 to 4, each shifted left by half its
	 * width and a fifteenth of the screen, with bottom edges alternating between 69.5% and 70.5%
	 * of the height. Example on a screen 480 wide with a 60-wide bottle: k = 1 gives 104.3 - 30 -
	 * 32 = 42.3, rounded to 42.
	 */
	private void prepareBottles()
	{
		ImageView img					= (ImageView) findViewById(R.id.beer1btn);
		LayoutParams params 			= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 139f / 200f) - img.getDrawable().getMinimumHeight());
		params.leftMargin				= Math.round((displayWidth * 1f / (4.6f)) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		img.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Bottle taps fade without the click sound.
				buttonAnimation(v, false);
				
				goToBottles(0);
			}
		});
		
		img = (ImageView) findViewById(R.id.beer2btn);
		
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 141f / 200f) - img.getDrawable().getMinimumHeight());
		params.leftMargin				= Math.round((displayWidth * 2f / (4.6f)) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		// Each locked bottle has a disabled twin at the same spot, and levels decides which one of
		// the pair is visible. Bottle one has no twin and always shows.
		if (! levels[1]) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);
		
		img.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				buttonAnimation(v, false);
				
				goToBottles(1);
			}
		});
		
		img = (ImageView) findViewById(R.id.beer2btnDisabled);
		
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 141f / 200f) - img.getDrawable().getMinimumHeight());
		params.leftMargin				= Math.round((displayWidth * 2f / (4.6f)) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		if (levels[1]) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);
		
		img = (ImageView) findViewById(R.id.beer3btn);
		
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 139f / 200f) - img.getDrawable().getMinimumHeight());
		params.leftMargin				= Math.round((displayWidth * 3f / (4.6f)) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		if (! levels[2]) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);
		
		img.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				buttonAnimation(v, false);
				
				goToBottles(2);
			}
		});	

		img = (ImageView) findViewById(R.id.beer3btnDisabled);
		
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 139f / 200f) - img.getDrawable().getMinimumHeight());
		params.leftMargin				= Math.round((displayWidth * 3f / (4.6f)) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		if (levels[2]) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);	
		
		img = (ImageView) findViewById(R.id.beer4btn);
		
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 141f / 200f) - img.getDrawable().getMinimumHeight());
		params.leftMargin				= Math.round((displayWidth * 4f / (4.6f)) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		if (! levels[3]) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);	
		
		img.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				buttonAnimation(v, false);
				
				goToBottles(3);
			}
		});			

		img = (ImageView) findViewById(R.id.beer4btnDisabled);
		
		params 							= new LayoutParams(img.getDrawable().getMinimumWidth(), img.getDrawable().getMinimumHeight());
		
		params.topMargin				= Math.round((displayHeight * 141f / 200f) - img.getDrawable().getMinimumHeight());
		params.leftMargin				= Math.round((displayWidth * 4f / (4.6f)) - (img.getDrawable().getMinimumWidth() / 2f)
												- (displayWidth * 1f / 15f));
		
		img.setLayoutParams(params);
		
		if (levels[3]) img.setVisibility(View.GONE);
		else img.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * The background, logo and menu backdrop are stretched by the same two multipliers, so images
	 * drawn to the background's proportions keep their places relative to it.
	 */
	private void prepareBackgroundLayout()
	{
		// Background image
		ImageView img = (ImageView) findViewById(R.id.defaultBackground);
		
		resizeImage(img);
		
		// Logo image
		img = (ImageView) findViewById(R.id.jupilerLogo);
		
		resizeImage(img);
		
		// Main menu background
		img = (ImageView) findViewById(R.id.mainMenuBackground);
		
		resizeImage(img);	
	}
	
	// Utils
	private void resizeImage(ImageView img)
	{
		// New size = drawable size times the multipliers. Example: with hMultiplier 0.5 and
		// wMultiplier 0.6, a drawable 400 wide and 300 high becomes 240 wide and 150 high. The new
		// params replace those from the layout, so any margins set there are dropped.
		int height	= img.getDrawable().getMinimumHeight();
		int width	= img.getDrawable().getMinimumWidth();
		
		int setHeight = Math.round(height * hMultiplier);
		int setWidth = Math.round(width * wMultiplier);
		
		LayoutParams params = new LayoutParams(setWidth, setHeight);
		
		img.setLayoutParams(params);
	}
	
	/**
	 * Must run after setContentView and before the prepare methods, all of which read displayWidth
	 * and displayHeight.
	 */
	private void recognizeDisplaySize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		
		int height = display.getHeight();
		int width = display.getWidth(); 
		
		displayHeight = height;
		displayWidth = width;
		
		ImageView image = (ImageView) findViewById(R.id.defaultBackground);
		
		height = image.getDrawable().getMinimumHeight();
		width = image.getDrawable().getMinimumWidth();
		
		// The multipliers map the background drawable onto the screen: an 800-pixel-high screen
		// over a 1600-high drawable gives 0.5. They use whichever drawable the background holds
		// now, and translateLayout, which runs afterwards, may swap it for a localized one.
		hMultiplier = displayHeight * 1f / height;
		wMultiplier = displayWidth * 1f / width;
	}

	/**
	 * Swaps drawables for Dutch or French; any other language keeps the layout's default images.
	 * This runs before the prepare methods, so their sizes and positions come from the swapped
	 * drawables.
	 */
	private void translateLayout()
	{
		// Bottles and buttons
		ImageView image = (ImageView) findViewById(R.id.beer2btnDisabled);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_beer02_disabled_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_beer02_disabled_fr);
		
		image = (ImageView) findViewById(R.id.beer3btnDisabled);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_beer03_disabled_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_beer03_disabled_fr);
		
		image = (ImageView) findViewById(R.id.beer4btnDisabled);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_beer04_disabled_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_beer04_disabled_fr);
		
		image = (ImageView) findViewById(R.id.nextBattle);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_next_battle_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_next_battle_fr);
		
		image = (ImageView) findViewById(R.id.nextBattleInactive);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_next_battle_inactive_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_next_battle_inactive_fr);
		
		image = (ImageView) findViewById(R.id.victories);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_victories_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_victories_fr);
		
		image = (ImageView) findViewById(R.id.chooseBear);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.txt_choose_beer_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.txt_choose_beer_fr);
		
		image = (ImageView) findViewById(R.id.share);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.txt_share_the_app_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.txt_share_the_app_fr);
		
		image = (ImageView) findViewById(R.id.startBattle);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_start_battle_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_start_battle_fr);
	
		image = (ImageView) findViewById(R.id.startBattleInactive);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.btn_start_battle_inactive_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.btn_start_battle_inactive_fr);
		
		image = (ImageView) findViewById(R.id.defaultBackground);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.frg_default_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.frg_default_fr);
		
		// Unlocked popup
		image = (ImageView) findViewById(R.id.unlockedText2);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.txt_unlocked_beer02_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.txt_unlocked_beer02_fr);
		
		image = (ImageView) findViewById(R.id.unlockedText3);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.txt_unlocked_beer03_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.txt_unlocked_beer03_fr);
		
		image = (ImageView) findViewById(R.id.unlockedText4);
		
		if (language == LANGUAGE_NL) image.setImageResource(R.drawable.txt_unlocked_beer04_nl);
		else if (language == LANGUAGE_FR) image.setImageResource(R.drawable.txt_unlocked_beer04_fr);
	}
	
	/**
	 * Plays the click sound when ifSound is true, then fades the view from 30% to full opacity,
	 * slowing down over fadeAnimationDuration.
	 */
	private void buttonAnimation(View v, boolean ifSound)
	{	
		if (ifSound)
		{
			SoundPlayer soundPlayer = new SoundPlayer(v.getContext());
			soundPlayer.playButtonClick();
		}
		
		Animation fadeIn 				= new AlphaAnimation(0.3f,1f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(fadeAnimationDuration);
		v.startAnimation(fadeIn);
	}
	
	/**
	 * Shows the launch-extra message in a plain alert whose OK button only closes it.
	 */
	private void showPushNotification()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(pushMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}
	
	// Broadcast receiver
	private final BroadcastReceiver handleMessageReceiver = new BroadcastReceiver()
	{
        // Each broadcast plays the notification sound and shows its "message" extra in a new
        // alert; the intent must carry an extras bundle.
        @Override
        public void onReceive(Context context, Intent intent)
        {        	
        	SoundPlayer soundPlayer = new SoundPlayer(context);
        	
        	soundPlayer.playNotification();
        	
            String newMessage = intent.getExtras().getString("message");
            
        	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        	// Setting Dialog Message
        	alertDialog.setMessage(newMessage);

        	// Setting OK Button
        	alertDialog.setButton("OK", new DialogInterface.OnClickListener()
        	{
	        	public void onClick(DialogInterface dialog, int id)
	        	{
	        		dialog.dismiss();
	        	}
        	});
        	// Showing Alert Message
        	alertDialog.show();
        }
    };
}
