package com.ralmebex.jupiler.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that measures and shows its video at the size it is given, whatever the clip's own
 * size.
 */
public class FixedVideoView extends VideoView {

	private int width = 0;
	private int height = 0;

	public FixedVideoView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public void setDimensions(int width, int height) {

		this.width = width;
		this.height = height;
	}

	public void changeVideoSize(int width, int height) {

		setDimensions(width, height);
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(width, height);
	}
}
