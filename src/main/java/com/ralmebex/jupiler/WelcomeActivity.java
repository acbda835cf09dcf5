/*
 * Splash screen that stretches its background to fill the display, opens IndexActivity after 700
 * ms and, on a separate thread, registers the device when RegisterDevice reports it isn't
 * registered yet. The two threads run independently, so registration can still be in progress
 * after this screen has finished.
 */
package com.ralmebex.jupiler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmebex.jupiler.tesseract.RegisterDevice;

public class WelcomeActivity  extends Activity {
	private int displayWidth=0; 
	private int displayHeight=0;
	private float hMultiplier = 1; 
	private float wMultiplier = 1;
	
	/** Called when the activity is first created. */ 
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.welcome);
		
		recognizeDisplaySize();
		prepareBackgroundLayout();
		startGoToIndexThread();
		startDeviceRegisterThread();
	} 
	
	private void startGoToIndexThread(){
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		        try {
		        	sleep(700);
		            goToIndex();
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		    }
		};
		thread.start();
	}
	
	private void startDeviceRegisterThread(){
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		        
				// isRegistered is checked every time this screen is created. A failed request
				// saves nothing and is simply attempted again on a later launch.
				RegisterDevice gcm = new RegisterDevice(WelcomeActivity.this);
			    if (!gcm.isRegistered()) {
				    String result = gcm.makeRequest(null);
				    // The result is stored as the access token only on HTTP status 200.
				    if(gcm.getResponseStatus() == 200){
				    	gcm.saveAccessToken(result);
				    }
			    }
				    
		    }
		};
		thread.start();
	}
	
	/**
	 * Called from the timer thread. Finishing right after starting IndexActivity removes the
	 * splash from the back stack, so Back from the index doesn't return here.
	 */
	private void goToIndex(){
		Intent intent = new Intent(WelcomeActivity.this, IndexActivity.class);
		startActivity(intent); 
		WelcomeActivity.this.finish();
	}
	
	private void prepareBackgroundLayout(){
		ImageView image = (ImageView) findViewById(R.id.defaultBackground);
		resizeImage(image);
	}
	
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
		
		ImageView image = (ImageView) findViewById(R.id.defaultBackground);
		height = image.getDrawable().getMinimumHeight();
		width = image.getDrawable().getMinimumWidth();
		
		// Multipliers map the background drawable onto the whole display, width and height
		// separately, so resizeImage fills the screen.
		hMultiplier = (float)displayHeight / height;
		wMultiplier = (float)displayWidth / width;
	}
}
