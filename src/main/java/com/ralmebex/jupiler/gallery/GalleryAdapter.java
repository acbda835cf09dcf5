package com.ralmebex.jupiler.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmebex.jupiler.R;

/**
 * Each item is a background image with a button image laid over it. The two id arrays are always
 * kept the same length, so one position indexes both.
 */
public class GalleryAdapter extends BaseAdapter {
	int mGalleryItemBackground;
	private Context mContext;
	private  Integer[]mImageIds = {												  
									  R.drawable.bkg_beer_01, 
									  R.drawable.bkg_beer_02, 
									  R.drawable.bkg_beer_03,
									  R.drawable.bkg_beer_04	
										};
	
	private  Integer[]mButtonIds = {												  
			  R.drawable.btn_beer01, 
			  R.drawable.btn_beer02, 
			  R.drawable.btn_beer03,
			  R.drawable.btn_beer04	
				};
			
	private float hMultiplier = 1 , wMultiplier = 1;
	private int displayWidth = 0, displayHeight = 0;
	
	private boolean levels[] = new boolean[4];
	
	public GalleryAdapter(Context context, float hMult, float wMult, int displayH, int displayW, boolean levs[]) {
		super();
		levels[0] = true;
		mContext = context;
		hMultiplier = hMult;
		wMultiplier = wMult;
		displayHeight = displayH;
		displayWidth = displayW;
		levels = levs;
		// The first false entry among levels[1..3] sets the item count. For example {true, true,
		// false, ...} gives 2 items. If all three are true, the four-item defaults stay. levs must
		// have entries up to index 3 whenever levels[1] and levels[2] are true.
		if (!levels[1]) {
			mImageIds = new Integer[] { R.drawable.bkg_beer_01 };
			mButtonIds = new Integer[] { R.drawable.btn_beer01 };
		}
		else if (!levels[2]) {
			mImageIds = new Integer[] { R.drawable.bkg_beer_01, R.drawable.bkg_beer_02};
			mButtonIds = new Integer[] { R.drawable.btn_beer01, R.drawable.btn_beer02 };
		}
		else if (!levels[3]) {
			mImageIds = new Integer[] { R.drawable.bkg_beer_01, R.drawable.bkg_beer_02, R.drawable.bkg_beer_03 };
			mButtonIds = new Integer[] { R.drawable.btn_beer01, R.drawable.btn_beer02, R.drawable.btn_beer03 };
		} 
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh layout is built on every call; convertView is not reused.
		RelativeLayout relLayoutBase = new RelativeLayout(mContext); //para poder agregar un mView sobre otro.
	
		// IMAGEN DE FONDO (DETALLE)
		ImageView mView = new ImageView(mContext); // imagen.
	    mView.setImageResource(mImageIds[position]); // background de la imagen.

	    int h = mView.getDrawable().getMinimumHeight();
	    int w = mView.getDrawable().getMinimumWidth();
	    
	    // For example, a 200 px tall drawable with hMultiplier 1.5 gets height 300.
	    int setH = Math.round(h * hMultiplier); // ajustamos el alto al factor de correccion.
	    int setW = Math.round(w * wMultiplier); // ajustamos el ancho al factor de correccion.
	    
	    RelativeLayout.LayoutParams layoutParamsBackgroundImage = new RelativeLayout.LayoutParams(setW, setH); //creamos un nuevo layout (relativo) con los parametros de ancho y alto.
	
	    mView.setLayoutParams(layoutParamsBackgroundImage); // le seteamos los parametros de layout creados a la imagen (background)
	    mView.setScaleType(ImageView.ScaleType.FIT_XY);
		relLayoutBase.addView(mView); // mView (view de la imagen) add al layout base.
		//-FIN IMAGEN DE FONDO
		
		//IMAGEN DE FONDO PARA PARTES VARIABLES 
		ImageView mButtonView = new ImageView(mContext); // imagen.
	    mButtonView.setImageResource(mButtonIds[position]); // background de la imagen.
	    mButtonView.setScaleType(ImageView.ScaleType.FIT_XY);
	    
	    // The overlay keeps its drawable's own size and is not scaled by the multipliers.
	    RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(mButtonView.getDrawable().getMinimumWidth(), mButtonView.getDrawable().getMinimumHeight()); //creamos un nuevo layout (relativo) con los parametros de ancho y alto.
	
	    float topMarFactor = (displayHeight * 112) / (float) 200; // 112/200 del alto de pantalla
	    // The overlay's bottom edge sits at 112/200 of the display height. With displayHeight 800
	    // the line is at 448, so a 100 px tall drawable gets topMargin 348.
	    layoutParamsButton.topMargin = Math.round((topMarFactor - mButtonView.getDrawable().getMinimumHeight()));
	    float leftMarFactor = displayWidth * 1 / (float) 2; // centro horizontal de la pantalla
	    // Centred horizontally: with displayWidth 480, a 100 px wide drawable gets leftMargin 240
	    // - 50 = 190.
	    layoutParamsButton.leftMargin = Math.round(leftMarFactor - (mButtonView.getDrawable().getMinimumWidth() / 2.0F));
	    
	    mButtonView.setLayoutParams(layoutParamsButton); // le seteamos los parametros de layout creados a la imagen (background)
		mButtonView.bringToFront(); // le seteo el front en cuando a la profundidad (Z) con respecto al mView.
		relLayoutBase.addView(mButtonView); // mView (imagen2 - parte variable tipo cono) para que se vea sobre la imagen de fondo.
		//--FIN IMAGEN DEL CONO
		
		return relLayoutBase;
    }
	
	
}
