/*
 * Shows a share prompt from R.layout.share: header, title and message texts, an icon downloaded
 * from a URL, and share and cancel buttons. The setters only store values, and onCreate reads them
 * once when the dialog is first created, so they must be called before it is shown. Text sizes
 * shrink on tall screens, and every view is placed by pixel margins taken from a fixed 500x800
 * frame. Cancel only dismisses the dialog; what share does is up to the listener the caller
 * supplies.
 */
package com.ralmebex.jupiler.share;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmebex.jupiler.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ShareDialog extends Dialog {

	
	private Context context;
	private android.view.View.OnClickListener shareButtonListener = null;
	private int headerResourceId = 0;
	private int titleResourceId = 0;
	private int messageResourceId = 0;
	private String iconUrl = "";
	private int displayWidth = 0; 
	private int displayHeight = 0;
	/**
	 * Points subtracted from each font size; stays 0 unless the screen is taller than 800 dp.
	 */
	private int fontCorrection = 0;
	private AssetManager assets;
	
    /**
     * Buffer size of both buffered streams in loadBitmap; copy reads in chunks 100 times larger,
     * 102400 bytes.
     */
    private static final int IO_BUFFER_SIZE = 1024;


	public ShareDialog(Context context, int displayWidth, int displayHeight , AssetManager assets) {
		super(context, R.style.ShareDialog);
		// el layout se calcula sobre un tamaño fijo de 500x800
		this.displayWidth = 500;
		this.displayHeight = 800;
		this.assets = assets;
		
		// Font sizes are in sp, which already grow with the screen's density, so the height counts
		// in dp.
		displayHeight = Math.round(displayHeight / context.getResources().getDisplayMetrics().density);
		if (displayHeight > 800) {
			// Each 200 dp above 800 lowers every font size by 1. For example, height 1280 gives
			// round(2.4) = 2, so the header is 16, the title 10 and the message 8.
			float fontCorr = (displayHeight - 800) / 200f;
			fontCorrection = Math.round(fontCorr);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before the findViewById calls, which look up views of this layout.
		setContentView(R.layout.share);
				
		//TIPOGRAFIAS A USAR.		
	    Typeface maxProBold =  Typeface.createFromAsset(assets, "fonts/MaxPro-Bold.otf");  
	    Typeface maxProLight =  Typeface.createFromAsset(assets, "fonts/MaxPro-Light.otf"); 
	    Typeface maxProRegular =  Typeface.createFromAsset(assets, "fonts/MaxPro-Regular.otf"); 

        // header
        TextView header = (TextView) findViewById(R.id.header);
        // Reads headerResourceId as a string resource, so setHeader must have been called with one
        // before the dialog is created.
        header.setText(headerResourceId);
        header.setTypeface(maxProBold);
        header.setTextColor(Color.rgb(39, 64, 139));
        header.setTextSize(18-fontCorrection);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With the fixed 500x800 frame these give top 60, left 120 and right 50 pixels.
        headerParams.topMargin = Math.round(displayHeight / 2f - 340);
        headerParams.leftMargin = Math.round(displayWidth / 2f - 130);
        headerParams.rightMargin = Math.round(displayWidth / 2f - 200);
        header.setLayoutParams(headerParams);
        
        // title
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleResourceId);
        title.setTypeface(maxProRegular);
        title.setTextColor(Color.rgb(39, 64, 139));
        title.setTextSize(12 - fontCorrection);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // In the 500x800 frame: top 130, left 200, right 50; the icon below shares the 130 top
        // margin.
        titleParams.topMargin = Math.round(displayHeight / 2f - 270);
        titleParams.leftMargin = Math.round(displayWidth / 2f - 50);
        titleParams.rightMargin = Math.round(displayWidth / 2f - 200);
        title.setLayoutParams(titleParams);
        
        // message
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(messageResourceId);
        message.setTypeface(maxProLight);
        message.setTextColor(Color.rgb(39, 64, 139));
        message.setTextSize(10 - fontCorrection);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Top 170, 40 below the title, with the same 200 left margin.
        messageParams.topMargin = Math.round(displayHeight / 2f - 230); 
        messageParams.leftMargin = Math.round(displayWidth / 2f - 50);
        messageParams.rightMargin = Math.round(displayWidth / 2f - 200);
        message.setLayoutParams(messageParams);
        
        // icon
        final ImageView icon = (ImageView) findViewById(R.id.shareIcon);
        // Loaded off the main thread, which may not use the network, and set on it. The result is
        // null if the URL cannot be opened, read or decoded; the icon is then left empty.
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(iconUrl);
                icon.post(new Runnable() {
                    @Override
                    public void run() {
                        icon.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();
        // A fixed 128x128 pixel box at top 130, left 50, beside the title.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(128, 128);
        iconParams.topMargin = Math.round(displayHeight / 2f - 270); 
        iconParams.leftMargin = Math.round(displayWidth / 2f - 200);
        icon.setLayoutParams(iconParams);

        
		Button shareButton = (Button) findViewById(R.id.share_button);
		// shareButtonListener must be set before the dialog is created; if it is null, the share
		// button does nothing.
		shareButton.setOnClickListener(shareButtonListener);

		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}

		});
		
		LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share_buttons_layout);
		RelativeLayout.LayoutParams shareLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the buttons at top 300, left 170.
		shareLayoutParams.topMargin = Math.round(displayHeight / 2f - 100);
		shareLayoutParams.leftMargin = Math.round(displayWidth / 2f - 80);
		shareLayout.setLayoutParams(shareLayoutParams);
				
	}
	
	public void setShareButtonListener(android.view.View.OnClickListener listener) {

		this.shareButtonListener = listener;
	}

	/**
	 * Stores the id for the title TextView instead of setting the dialog window's title.
	 */
	@Override
	public void setTitle(int resourceId) {

		this.titleResourceId  = resourceId;
	}
	
	public void setHeader(int resourceId) {

		this.headerResourceId = resourceId;
	}

	public void setMessage(int resourceId) {

		this.messageResourceId  = resourceId;
		
	}

	public void setIcon(String iconUrl) {

		this.iconUrl  = iconUrl;
	}
	

    /**
     * Reads the whole response into memory, then decodes it; returns null if opening or reading
     * throws an IOException or if BitmapFactory cannot decode the bytes.
     */
    private static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            copy(in, out);
            // Flushing pushes bytes still in out's buffer into dataStream before its contents are
            // taken.
            out.flush();

            final byte[] data = dataStream.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();

            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,options);
        } catch (IOException e) {
            android.util.Log.e("Share-dialog-getBitmap", e.getMessage());
        } finally {
            // Errors while closing are ignored; if closing in throws, out is left unclosed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }

        return bitmap;
    }
    

    /**
     * Copies until read returns -1, then flushes out; the caller still owns and closes both
     * streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE * 100];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
        out.flush();
    }
	
	
}
