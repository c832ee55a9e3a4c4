/*
 * An ImageView that draws its drawable through a Matrix and lets the user pan with one finger,
 * pinch to zoom and double-tap to switch between fitting the whole image and filling the view.
 * fitImage builds a fresh matrix from the view and image sizes on each layout and each new
 * drawable, which resets any pan or zoom. Touch handling copies the matrix when a gesture starts
 * and applies each move to that copy, so movement is measured from where the gesture began.
 */
package com.zennerel.dating.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

	private RectF imageBounds;
	/**
	 * Finger distance when the pinch began; the zoom scale is the current distance divided by it.
	 */
	private float spacing = 1f;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private Matrix matrix;
	private Matrix savedMatrix;

	private int touchMode = 0;
	private int viewWidth = 1;
	private int viewHeight = 1;
	private int imageWidth = 1;
	private int imageHeight = 1;
	private int startWidth;

	private int fitWidth; // Fit image width (calculated by view dimensions).
	private int currentWidth;
	private int touchSlop;
	private int doubleTapSlop;
	private int doubleTapTimeout;

	private long lastTapTime; // Used for detecting double tap event.

	private boolean fitToView; // Whether fit-to-view is toggled.

	private static final int NONE = 0; // View modes
	private static final int DRAG = 1; // Scrolling or dragging the image
	private static final int ZOOM = 2; // Scaling by pinch zoom (magnification)

	private void fitImage() {
		// minScale fits the whole image, and fit mode uses it and centres on both axes: a 600x400
		// image in a 300x400 view gets 0.5, shows at 300x200 and is shifted down 100.
		float minScale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
		float scale;
		float horizontalCenter = 0;
		float verticalCenter = 0;
		if (fitToView) {
			scale = minScale;
			horizontalCenter = (viewWidth - imageWidth * minScale) * 0.5f;
			verticalCenter = (viewHeight - imageHeight * minScale) * 0.5f;
		} else {
			float scaleWidth = (float) viewWidth / imageWidth;
			float scaleHeight = (float) viewHeight / imageHeight;
			// Comparing cross products compares aspect ratios without division; the larger scale
			// is taken so the image covers the view, so the same image gets scale 1.0 and is
			// shifted left 150, overflowing both sides.
			if (imageWidth * viewHeight > viewWidth * imageHeight) {
				scale = scaleHeight;
				horizontalCenter = (viewWidth - imageWidth * scale) * 0.5f;
			} else {
				scale = scaleWidth;
				verticalCenter = (viewHeight - imageHeight * scale) * 0.5f;
			}
		}
		setupMatrix(scale, horizontalCenter, verticalCenter);
		// fitWidth is the zoom floor, 300 in that example, in either mode; startWidth and
		// currentWidth begin at the displayed width.
		fitWidth = (int) (imageWidth * minScale);
		currentWidth = startWidth = (int) (imageWidth * (scale));
	}

	private void toggleFit() {
		fitToView = !fitToView;
		fitImage();
	}

	private void initConfig() {
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		this.touchSlop = conf.getScaledTouchSlop();
		this.doubleTapSlop = conf.getScaledDoubleTapSlop();
		this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		enableFitMode();
		// The field initializers ran after the super constructor set any layout image, so its size is read again.
		setImageDrawable(getDrawable());
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initConfig();
	}

	public ResizableImageView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initConfig();
	}

	private void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void setupMatrix(float scale, float horizontalCenter, float verticalCenter) {
		// Each call replaces both matrices, so zoom and pan are dropped and savedMatrix starts
		// equal to the shown matrix.
		matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(horizontalCenter, verticalCenter);
		savedMatrix = new Matrix();
		savedMatrix.set(matrix);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		imageBounds = new RectF();
	}

	private float computeSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Fits the whole image to the view dimensions. Default is used.
	 */
	public void enableFitMode() {
		this.fitToView = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left - getPaddingLeft() - getPaddingRight();
		viewHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ZOOM mode: a two finger pinch scales the image around the midpoint,
		// but not below the fit width.
		// DRAG mode: one finger moves the image while keeping its center
		// inside the view.
		// A double tap toggles between fitting and filling the view.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			spacing = computeSpacing(event);
			// Pinches with the fingers closer than touchSlop are ignored and leave the mode
			// unchanged.
			if (spacing > touchSlop) {
				this.savedMatrix.set(matrix);
				computeMidPoint(this.midPoint, event);
				this.touchMode = ZOOM;
				((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Keeps the zoomed width as the base for the next pinch; the mode goes to NONE, so the
			// remaining finger does not pan until a new ACTION_DOWN.
			this.startWidth = this.currentWidth;
			this.touchMode = NONE;
			break;
		case MotionEvent.ACTION_DOWN:
			long now = System.currentTimeMillis();
			// startPoint still holds the previous tap, so a second down within the timeout and
			// within the slop of it counts as a double tap.
			if (now - lastTapTime <= doubleTapTimeout) {
				if (Math.abs(event.getX() - startPoint.x) < doubleTapSlop
						&& Math.abs(event.getY() - startPoint.y) < doubleTapSlop) {
					toggleFit();
					// Clearing the time keeps a third quick tap from toggling again.
					lastTapTime = 0;
					this.touchMode = NONE;
					break;
				}
			}
			lastTapTime = now;
			this.savedMatrix.set(matrix);
			this.startPoint.set(event.getX(), event.getY());
			this.touchMode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.touchMode == DRAG) {
				// Bounds come from savedMatrix, so the clamp uses the image centre as it was when
				// the drag began.
				imageBounds.set(0, 0, imageWidth, imageHeight);
				savedMatrix.mapRect(imageBounds);
				float distX = event.getX() - startPoint.x;
				float distY = event.getY() - startPoint.y;
				final float centerX = imageBounds.left + imageBounds.width() / 2.0f;
				final float centerY = imageBounds.top + imageBounds.height() / 2.0f;
				// The move is clamped so the image centre stays within the view: centre 50 and a
				// move of -80 become -50, leaving the centre at 0.
				if (distX < 0 && centerX + distX < 0) {
					distX = -centerX;
				} else if (distX > 0 && centerX + distX > viewWidth) {
					distX = viewWidth - centerX;
				}
				if (distY < 0 && centerY + distY < 0) {
					distY = -centerY;
				} else if (distY > 0 && centerY + distY > viewHeight) {
					distY = viewHeight - centerY;
				}
				matrix.set(savedMatrix);
				matrix.postTranslate(distX, distY);
			} else if (this.touchMode == ZOOM) {
				float newSpacing = computeSpacing(event);
				if (newSpacing > touchSlop) {
					// Width the pinch would give: startWidth 300, with spacing growing from 100 to
					// 150, gives 450.
					float newWidth = (newSpacing / spacing) * startWidth;
					// Steps that would go below fitWidth are dropped, and the last accepted matrix
					// stays.
					if ((int) newWidth >= fitWidth) {
						matrix.set(savedMatrix);
						float scale = newSpacing / spacing;
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						this.currentWidth = (int) newWidth;
					}
				}
			}
			break;
		default:
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null) {
			// The intrinsic sizes of the new drawable drive fitImage; a null drawable keeps the
			// old sizes.
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
			fitImage();
		}
	}

	@Override
	public void setImageResource(int resourceId) {
		// Routed through setImageDrawable so that the image size and fit are recomputed for
		// resources too.
		setImageDrawable(getResources().getDrawable(resourceId));
	}

}
