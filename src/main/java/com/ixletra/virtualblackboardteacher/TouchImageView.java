/*
 * A single Matrix holds the image transform. fitImage resets it whenever the drawable or the view
 * size changes, while the scale detector and one-finger drags post changes onto it. moved then
 * pulls the result back into view, applies it and tells the listener. The scale is read from
 * MSCALE_X, which holds because the matrix is only scaled evenly and translated, never rotated.
 */
package com.ixletra.virtualblackboardteacher;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted to the view, zooms it with two fingers (up to five
 * times the fitted size) and pans it with one, keeping it in view. After each move of the image
 * it calls its OnTouchImageViewListener.onMove().
 */
public class TouchImageView extends ImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MAX_ZOOM = 5f;
    // null while ImageView's constructor runs, which may already set a drawable.
    private Matrix matrix;
    /**
     * Scratch buffer for Matrix.getValues, reused so that currentScale allocates nothing.
     */
    private final float[] values = new float[9];
    /**
     * The last touch point in view pixels. Each one-finger ACTION_MOVE pans by the distance from
     * it.
     */
    private final PointF last = new PointF();
    /**
     * MSCALE_X right after the last fit. Pinch zoom stays between it and MAX_ZOOM times it.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener listener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = currentScale();
                        // The target scale is clamped, not the factor. E.g. with fitScale 0.5 the
                        // top is 2.5: at scale 2.4 a factor of 1.1 would give 2.64, so it is cut
                        // to 2.5 and the matrix scaled by 2.5/2.4.
                        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM,
                                scale * detector.getScaleFactor()));
                        // Scaling about the focus point keeps the spot between the fingers still.
                        matrix.postScale(target / scale, target / scale,
                                detector.getFocusX(), detector.getFocusY());
                        moved();
                        return true;
                    }
                });
        // The width is still 0 here, so this returns at once. The real fit comes from
        // onSizeChanged once the view is laid out.
        fitImage();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any new image resets zoom and pan to the fit.
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. The pan below skips moves while it reports a scale
        // in progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on panning from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning uses one finger only. After a pinch the drag goes on from the point set
                // at ACTION_POINTER_UP, so the image does not jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    moved();
                }
                // last is updated even when nothing pans, so the next pan starts from the finger's
                // current position.
                last.set(event.getX(), event.getY());
                break;
        }
        // Returning true claims the whole gesture, so this view keeps receiving its move and up
        // events.
        return true;
    }

    /**
     * Scales the image to fit the view, centred. This is the smallest zoom.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        if (matrix == null || d == null || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio. E.g. a 400x200 image in a 200x200 view gets scale 0.5 and
        // a shift of 50 pixels down.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        fitScale = currentScale();
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void moved() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The image's edges on screen after the latest change.
            matrix.mapRect(bounds);
            // The image is corrected after each change rather than the gesture being limited, so
            // it is never shown dragged out of view.
            matrix.postTranslate(inView(bounds.left, bounds.right, getWidth()),
                    inView(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
        if (listener != null) {
            listener.onMove();
        }
    }

    /**
     * The shift that centres an image side smaller than the view, or else closes any gap at its
     * edges.
     */
    private static float inView(float start, float end, float size) {
        // E.g. in a view 200 wide, an image from 30 to 130 is 100 wide and shifts by
        // (200-100)/2-30 = 20, ending at 50..150.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // An image from 20 to 320 shifts by -20, closing the gap on its left.
        if (start > 0) {
            return -start;
        }
        // An image from -150 to 150 in a view of 200 shifts by 50, closing the gap on its right.
        return end < size ? size - end : 0;
    }
}
