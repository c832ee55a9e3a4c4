/*
 * A finger-painting screen. CanvasView collects strokes in an offscreen bitmap drawn over an
 * optional background image. The activity supplies brushes, colors, sizes, an eraser and a
 * background picker, then saves the result as a JPEG and returns its URI. Toolbar buttons open one
 * popup at a time, and choosing an item in a popup updates the canvas brush and closes it. Every
 * brush setter rebuilds the Paint through updatePaint, so color, size, template and clear mode
 * combine. The background comes from the photo chooser through onActivityResult, decoded with the
 * screen size as target.
 */
package com.zennerel.dating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.attrs.ActivityResult;
import popups.Popup;
import util.ViewFinder;

import java.io.File;

public class DrawPictureActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Strokes go into the view's own bitmap, which onLayout sizes to match the view. A set
     * background is held in a private ImageView drawn underneath, not as the view's real
     * background.
     */
    public static class CanvasView extends View implements View.OnTouchListener {

        /**
         * When true, the paint erases pixels of the stroke bitmap to transparent instead of
         * coloring them, which reveals the background.
         */
        private boolean clearMode;
        private int brushColor = Color.BLACK;
        /**
         * Scale factor: stroke width is brushSize * 15 pixels, and template brushes are scaled by
         * the same factor.
         */
        private float brushSize = 1f;
        /**
         * brushTemplate is the unscaled stamp chosen by the user, and brushBitmap is the copy
         * scaled by brushSize that is actually stamped. When both are null, the brush draws lines.
         */
        private Bitmap brushTemplate;
        private Bitmap brushBitmap;
        private Paint paint;
        private float lastX, lastY;
        /**
         * The offscreen stroke layer and its Canvas; both are null until the first layout.
         */
        private Bitmap bitmap;
        private Canvas canvas;
        private ImageView overlay;

        public CanvasView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initBrush();
        }

        public CanvasView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initBrush();
        }

        /**
         * Draws from the previous point to (x, y) and makes that point the new start, so
         * consecutive move samples chain into one path.
         */
        private void moveTo(float x, float y) {
            drawStroke(lastX, lastY, x, y);
            lastX = x;
            lastY = y;
        }

        private void drawStroke(float x1, float y1, float x2, float y2) {
            // Template brushes stamp only at the two end points and do not fill the span between,
            // so stamp spacing follows the spacing of touch samples.
            if (brushBitmap != null) {
                drawStamp(x1, y1);
                drawStamp(x2, y2);
            } else {
                // The line is shifted up and left by half the stroke width, the same offset
                // drawStamp applies to points, so dots and lines line up. For example, width 15
                // gives an offset of 7.5.
                float offset = paint.getStrokeWidth() / 2;
                canvas.drawLine(x1 - offset, y1 - offset, x2 - offset, y2 - offset, paint);
            }
        }

        private void drawStamp(float x, float y) {
            if (brushBitmap != null) {
                // Centers the stamp on the touch point. A 40x30 stamp at (100,100) is drawn with
                // its corner at (80,85).
                x -= brushBitmap.getWidth() / 2;
                y -= brushBitmap.getHeight() / 2;
                canvas.drawBitmap(brushBitmap, x, y, paint);
            } else {
                x -= paint.getStrokeWidth() / 2;
                y -= paint.getStrokeWidth() / 2;
                canvas.drawPoint(x, y, paint);
            }
        }

        /**
         * Called from both constructors, so the touch listener and an initial Paint exist before
         * any event arrives.
         */
        private void initBrush() {
            setOnTouchListener(this);
            updatePaint();
        }

        private void updatePaint() {
            // A fresh Paint is built each time, so the eraser's xfermode and the color filter are
            // never both left set.
            paint = new Paint();
            paint.setStrokeWidth(brushSize * 15);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            if (clearMode)
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            else
                paint.setColorFilter(new PorterDuffColorFilter(brushColor, PorterDuff.Mode.SRC_IN));
            // At size 1 the template itself is used; otherwise a scaled copy is made. A 64x64
            // template at size 1.5 gives 96x96, and the int cast drops any fraction.
            if (brushTemplate != null && brushSize != 1f) {
                int width = (int)(brushTemplate.getWidth() * brushSize);
                int height = (int)(brushTemplate.getHeight() * brushSize);
                brushBitmap = Bitmap.createScaledBitmap(brushTemplate, width, height, true);
            } else {
                brushBitmap = brushTemplate;
            }
        }

        public Bitmap getPictureBitmap() {
            // Renders the whole view, background and strokes together, into a new ARGB bitmap the
            // size of the view.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            draw(bitmapCanvas);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The overlay is not a child view; it is measured, laid out and drawn by hand here, so
            // the background image sits under the stroke layer. Without an overlay, the background
            // is plain white.
            if (overlay != null)
                overlay.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            // Relies on onLayout having created the bitmap before the first draw.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (overlay != null)
                overlay.layout(0, 0, right - left, bottom - top);
            super.onLayout(changed, left, top, right, bottom);
            // The stroke bitmap is recreated only when the view size changes. A new bitmap starts
            // empty, so strokes drawn at the old size are dropped.
            if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (overlay != null)
                overlay.measure(widthMeasureSpec, heightMeasureSpec);
            // Takes the full size offered by the parent in every measure mode, so the canvas fills
            // all the space it is given.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            // Down stamps a single dot, so a tap without movement still marks the canvas. It also
            // stores the start point for the moves that follow.
            case MotionEvent.ACTION_DOWN:
                drawStamp(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical samples batched into this event are replayed in order before the
                // current point, so fast swipes keep their shape.
                for (int i = 0; i < event.getHistorySize(); ++i) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last point is joined to the path as well. The next DOWN sets a new start
                // point.
                moveTo(event.getX(), event.getY());
                invalidate();
                return true;
            }
            // Any other action is not consumed.
            return false;
        }

        @Override
        public void setBackground(Drawable background) {
            // Instead of setting the View background, this swaps the overlay image. Center crop
            // fills the view and trims the excess, and requestLayout gets the overlay measured and
            // laid out.
            if (overlay == null) {
                overlay = new ImageView(getContext());
                overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            overlay.setImageDrawable(background);
            requestLayout();
        }

        public void setBrushColor(int color) {
            brushColor = color;
            updatePaint();
        }

        public void setBrushSize(float scale) {
            brushSize = scale;
            updatePaint();
        }

        public void setBrushTemplate(Bitmap template) {
            brushTemplate = template;
            updatePaint();
        }

        public void setClearMode(boolean clear) {
            clearMode = clear;
            updatePaint();
        }
    }

    /**
     * Wires the buttons of the brushes popup. The line button removes the template, and image
     * buttons use their bitmap as the stamp template.
     */
    private class BrushListener implements View.OnClickListener {

        public void bind(View view) {
            AppUtils.findAndSetClick(view, R.id.brush_heart, this);
            AppUtils.findAndSetClick(view, R.id.brush_lips, this);
            AppUtils.findAndSetClick(view, R.id.brush_star, this);
            AppUtils.findAndSetClick(view, R.id.brush_smile, this);
            AppUtils.findAndSetClick(view, R.id.brush_line, this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.brush_line) {
                canvas.setBrushTemplate(null);
            } else if (view instanceof ImageView) {
                ImageView brush = (ImageView)view;
                // Only bitmap-backed drawables can serve as stamps; any other drawable leaves the
                // current template unchanged.
                if (brush.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable brushDrawable = (BitmapDrawable)brush.getDrawable();
                    canvas.setBrushTemplate(brushDrawable.getBitmap());
                }
            }
            // Any brush choice leaves eraser mode and closes the popup.
            canvas.setClearMode(false);
            dismissPopup();
        }
    }

    private class ColorListener implements View.OnClickListener {

        public void bind(View view) {
            AppUtils.findAndSetClick(view, R.id.color_1, this);
            AppUtils.findAndSetClick(view, R.id.color_2, this);
            AppUtils.findAndSetClick(view, R.id.color_3, this);
            AppUtils.findAndSetClick(view, R.id.color_4, this);
            AppUtils.findAndSetClick(view, R.id.color_5, this);
            AppUtils.findAndSetClick(view, R.id.color_6, this);
            AppUtils.findAndSetClick(view, R.id.color_7, this);
            AppUtils.findAndSetClick(view, R.id.color_8, this);
            AppUtils.findAndSetClick(view, R.id.color_9, this);
            AppUtils.findAndSetClick(view, R.id.color_10, this);
        }

        @Override
        public void onClick(View view) {
            // Each color button carries its color as a string tag that Color.parseColor reads. An
            // untagged button changes no color, and a malformed string throws
            // IllegalArgumentException.
            if (view.getTag() instanceof String) {
                int color = Color.parseColor((String)view.getTag());
                canvas.setBrushColor(color);
            }
            if (view instanceof ImageView) {
                ImageView color = (ImageView)view;
                Drawable brush = color.getDrawable();
                // The toolbar color button takes the chosen swatch's image, so it shows the
                // current color.
                colorButton.setImageDrawable(brush);
            }
            canvas.setClearMode(false);
            dismissPopup();
        }
    }

    private class SizeListener implements View.OnClickListener {

        public void bind(View view) {
            AppUtils.findAndSetClick(view, R.id.size_small, this);
            AppUtils.findAndSetClick(view, R.id.size_medium, this);
            AppUtils.findAndSetClick(view, R.id.size_large, this);
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof String) {
                // A size button's tag holds the scale as text. A tag of "2" would give a stroke
                // width of 30 via updatePaint, and a non-numeric tag throws NumberFormatException.
                float scale = Float.parseFloat((String)view.getTag());
                canvas.setBrushSize(scale);
            }
            dismissPopup();
        }
    }

    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(
                        new Intent(fragment.getActivity(), DrawPictureActivity.class),
                        requestCode);
    }

    /**
     * canvas here is the drawing view, not an android Canvas. The listener classes reach it
     * through the outer instance.
     */
    private CanvasView canvas;
    private View brushButton;
    private ImageView colorButton;
    private View sizeButton;
    private View clearButton;
    private View backgroundButton;
    private View sendButton;
    private BrushListener brushListener;
    private ColorListener colorListener;
    private SizeListener sizeListener;
    /**
     * The one open tool popup, or null when none is open; dismissPopup expects it to be non-null.
     */
    private Popup popup;

    /**
     * Returns {width, height} of the default display in pixels, used as the decode target for
     * background images.
     */
    private int[] getScreenSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int[] screen = new int[2];
        Rect rect = new Rect();
        defaultDisplay.getRectSize(rect);
        screen[0] = rect.width();
        screen[1] = rect.height();
        return screen;
    }

    private void dismissPopup() {
        popup.dismiss();
        // Callers such as onBackPressed and onStop check this null to tell that no popup is open.
        popup = null;
    }

    private void showPopup(Popup newPopup, View targetView) {
        // Only one tool popup is shown at a time, so an open one is closed before the new one
        // takes its place.
        if (popup != null)
            popup.dismiss();
        popup = newPopup;
        // The popup is anchored to the canvas at bottom-left and shifted horizontally to the left
        // edge of the tool button that opened it.
        popup.show(canvas, canvas.getWidth(), canvas.getHeight(), Gravity.BOTTOM | Gravity.LEFT,
                        targetView.getLeft(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the shared photo chooser, which turns it into a URI. A cancelled
        // result, a null URI or a failed decode leaves the background unchanged.
        if (resultCode == RESULT_OK) {
            ActivityResult result = App.getPhotoChooser().handleActivityResult(this, requestCode,
                                                                         resultCode, data);
            Uri uri = result != null ? result.getUri() : null;
            if (uri != null) {
                int[] screen = getScreenSize();
                Bitmap bitmap = AppUtils.decodeSampledBitmap(getContentResolver(), uri, screen[0],
                                                             screen[1]);
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    canvas.setBackground(drawable);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (popup != null)
            dismissPopup();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            // Send flattens the background and strokes, writes them as a JPEG to a new file, and
            // adds that file to the gallery. It then returns the file's URI as result data and
            // finishes.
            Bitmap bitmap = canvas.getPictureBitmap();
            File imageFile = AppUtils.createImageFile(this,
                                                      getResources().getString(R.string.app_name));
            AppUtils.saveBitmapAsJpeg(bitmap, imageFile.getPath());
            AppUtils.insertImageToGallery(app.getContentResolver(), imageFile);
            Intent intent = new Intent();
            intent.setData(app.getFileUri(imageFile));
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == backgroundButton) {
            // The activity is the dialog's listener, so the chosen source comes back in
            // onClick(DialogInterface, int).
            App.getPhotoChooser().showPhotoSourceDialog(this, this);
        } else if (view == clearButton) {
            // Eraser mode stays on until a brush or color is picked from a popup; changing the
            // size keeps it on.
            canvas.setClearMode(true);
        } else if (view == brushButton) {
            // Each tap inflates a fresh popup view and binds the long-lived listener to its
            // buttons.
            View popupView = getLayoutInflater().inflate(R.layout.draw_brushes, null, false);
            brushListener.bind(popupView);
            Popup newPopup = new Popup(popupView);
            newPopup.setStyle(R.style.clickable_toast);
            showPopup(newPopup, brushButton);
        } else if (view == colorButton) {
            View popupView = getLayoutInflater().inflate(R.layout.draw_colors, null, false);
            colorListener.bind(popupView);
            Popup newPopup = new Popup(popupView);
            newPopup.setStyle(R.style.clickable_toast);
            showPopup(newPopup, colorButton);
        } else if (view == sizeButton) {
            View popupView = getLayoutInflater().inflate(R.layout.draw_sizes, null, false);
            sizeListener.bind(popupView);
            Popup newPopup = new Popup(popupView);
            newPopup.setStyle(R.style.clickable_toast);
            showPopup(newPopup, sizeButton);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.draw_picture_activity);

        canvas = ViewFinder.find(this, R.id.canvas);
        canvas.setOnClickListener(this);

        brushButton = ViewFinder.find(this, R.id.brush_btn);
        brushButton.setOnClickListener(this);

        colorButton = ViewFinder.find(this, R.id.color_btn);
        colorButton.setOnClickListener(this);

        sizeButton = ViewFinder.find(this, R.id.size_btn);
        sizeButton.setOnClickListener(this);

        clearButton = ViewFinder.find(this, R.id.clear_btn);
        clearButton.setOnClickListener(this);

        backgroundButton = ViewFinder.find(this, R.id.bg_btn);
        backgroundButton.setOnClickListener(this);

        sendButton = ViewFinder.find(this, R.id.send_btn);
        sendButton.setOnClickListener(this);

        brushListener = new BrushListener();
        colorListener = new ColorListener();
        sizeListener = new SizeListener();

        // The starting brush is the draw_1 color at scale 1, which means line mode with a stroke
        // width of 15.
        canvas.setBrushColor(getResources().getColor(R.color.draw_1));
        canvas.setBrushSize(1f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the permission request with code 124 is granted, the camera is started through the
        // photo chooser. A denial or an empty result does nothing.
        if (requestCode == 124
                        && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            App.getPhotoChooser().startCamera(this);
        }
    }

    @Override
    protected void onStop() {
        // Closes the popup on stop, so it does not stay attached after the screen is hidden.
        if (popup != null)
            dismissPopup();
        super.onStop();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The selected dialog item index goes to the photo chooser, and any picked image returns
        // through onActivityResult.
        App.getPhotoChooser().handlePhotoChoice(this, which);
    }
}
