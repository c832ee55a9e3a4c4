/*
 * An ImageView that sizes itself to the drawable's aspect ratio from whichever dimensions its
 * parent bounds, scaling up as well as down. The adjusted exact specs are then handed to
 * ImageView's own measuring.
 */
package com.zennerel.dating.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaxImageView extends ImageView {

	public MaxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupDefaults(attrs);
	}

	public MaxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupDefaults(attrs);
	}

	private void setupDefaults(AttributeSet attrs) {
		// Centre-inside scaling with adjusted view bounds shows the whole image, uncropped, inside
		// the size that onMeasure picks.
		setScaleType(ScaleType.CENTER_INSIDE);
		setAdjustViewBounds(true);
		setDrawingCacheEnabled(true);
		setWillNotCacheDrawing(false);
	}

	/**
	 * Keeps the aspect ratio of the image: fits it into both dimensions when
	 * both are bounded, otherwise scales it from the bounded dimension.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
		Drawable image = getDrawable();
		int width = -1;
		int height = -1;
		if (image != null) {
			boolean widthDefined = widthSize >= 0 && (widthMeasureMode == MeasureSpec.EXACTLY
					|| widthMeasureMode == MeasureSpec.AT_MOST);
			boolean heightDefined = heightSize >= 0 && (heightMeasureMode == MeasureSpec.EXACTLY
					|| heightMeasureMode == MeasureSpec.AT_MOST);
			if (widthDefined && heightDefined) {
				// All dimensions are predefined - just fit the image
				width = image.getIntrinsicWidth();
				height = image.getIntrinsicHeight();
				// The smaller ratio makes the image fit both ways: a 400x300 image in 200x200 gets
				// scale 0.5 and becomes 200x150.
				float scale = Math.min(widthSize / (float) width, heightSize / (float) height);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * scale), MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * scale), MeasureSpec.EXACTLY);
			} else if (widthDefined && !heightDefined) {
				// If width is predefined use it.
				width = image.getIntrinsicWidth();
				height = image.getIntrinsicHeight();
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
				// Height follows the width ratio: width 300 with a 600x400 image gives ratio 0.5
				// and height 200, while a 100x50 image is scaled up to 300x150.
				float ratio = widthSize / (float) width;
				heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY);
			} else if (!widthDefined && heightDefined) {
				// If height is predefined use it.
				width = image.getIntrinsicWidth();
				height = image.getIntrinsicHeight();
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
				// Same with the axes swapped: height 200 for a 400x100 image gives ratio 2 and
				// width 800.
				float ratio = (float) heightSize / height;
				widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * ratio), MeasureSpec.EXACTLY);
			}
		}
		// Without a drawable, or with neither dimension bounded, the incoming specs pass through
		// unchanged.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
