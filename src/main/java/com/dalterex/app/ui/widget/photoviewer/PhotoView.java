package com.dalterex.app.ui.widget.photoviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView showing one photo that can be pinch-zoomed, panned and double-tap zoomed. The photo
 * starts centred and fitted to the view, never scaled up beyond the maximum initial scale.
 */
public class PhotoView extends AppCompatImageView {

    /** Zooming stops at this many times the initial scale. */
    private static final float MAX_SCALE_FACTOR = 4f;
    /** A double tap on the photo at its initial scale zooms in by this factor. */
    private static final float DOUBLE_TAP_SCALE_FACTOR = 2f;
    /** Tolerance, in pixels, for deciding that the photo edge touches the view edge. */
    private static final float EDGE_SLOP = 1f;

    private final Matrix photoMatrix = new Matrix();
    private final RectF photoRect = new RectF();
    private final float[] matrixValues = new float[9];

    private Bitmap photo;
    private boolean isTransformsEnabled;
    private float maxInitialScale = Float.MAX_VALUE;
    private float minScale = 1f;
    private float maxScale = MAX_SCALE_FACTOR;
    private boolean isMultiTouch;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                float target = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                float factor = target / scale;
                photoMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                photoMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getCurrentScale() > minScale * 1.01f) {
                    resetTransformations();
                } else {
                    float target = Math.min(maxScale, minScale * DOUBLE_TAP_SCALE_FACTOR);
                    float factor = target / getCurrentScale();
                    photoMatrix.postScale(factor, factor, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Shows the bitmap at its initial scale. The view does not recycle it: the owner does, after
     * reading it back with getPhoto and before calling clear.
     */
    public void bindPhoto(Bitmap bitmap) {
        this.photo = bitmap;
        setImageBitmap(bitmap);
        resetTransformations();
    }

    /**
     * @return the bitmap set with bindPhoto, or null
     */
    public Bitmap getPhoto() {
        if (photo != null) {
            return photo;
        }
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Drops the photo and the transformation.
     */
    public void clear() {
        photo = null;
        isMultiTouch = false;
        setImageDrawable(null);
        photoMatrix.reset();
        setImageMatrix(photoMatrix);
    }

    /**
     * @param enable true lets the user zoom and pan; false puts the photo back at its initial
     *               scale and keeps it there
     */
    public void enableImageTransforms(boolean enable) {
        this.isTransformsEnabled = enable;
        if (!enable) {
            resetTransformations();
        }
    }

    /**
     * @param scale the largest scale used when the photo is first shown; 1 keeps small photos at
     *              their pixel size instead of stretching them to the view
     */
    public void setMaxInitialScale(float scale) {
        this.maxInitialScale = scale;
        resetTransformations();
    }

    /**
     * Puts the photo back at its initial scale, centred in the view.
     */
    public void resetTransformations() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        photoMatrix.reset();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(photoMatrix);
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float fitScale = Math.min(viewWidth / dw, viewHeight / dh);
        minScale = Math.min(fitScale, maxInitialScale);
        maxScale = minScale * MAX_SCALE_FACTOR;
        photoMatrix.setScale(minScale, minScale);
        photoMatrix.postTranslate((viewWidth - dw * minScale) / 2f, (viewHeight - dh * minScale) / 2f);
        setImageMatrix(photoMatrix);
    }

    /**
     * @return true when the photo is wider than the view and its left edge is off-screen, or while
     * two fingers are down: the photo then wants moves that reveal its left side
     */
    public boolean interceptMoveLeft(float x, float y) {
        if (!isTransformsEnabled || !mapPhotoRect()) {
            return false;
        }
        return isMultiTouch || (photoRect.width() > getWidth() && photoRect.left < -EDGE_SLOP);
    }

    /**
     * @return true when the photo is wider than the view and its right edge is off-screen, or
     * while two fingers are down: the photo then wants moves that reveal its right side
     */
    public boolean interceptMoveRight(float x, float y) {
        if (!isTransformsEnabled || !mapPhotoRect()) {
            return false;
        }
        return isMultiTouch || (photoRect.width() > getWidth() && photoRect.right > getWidth() + EDGE_SLOP);
    }

    /**
     * Lets a parent ViewPager leave drags to the photo while it can still pan that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (direction < 0) {
            return interceptMoveLeft(0, 0);
        }
        return interceptMoveRight(0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTransformsEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch belongs to the photo, whatever the pager would do with the drag.
                isMultiTouch = true;
                requestParentDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMultiTouch = false;
                requestParentDisallowIntercept(false);
                break;
            default:
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetTransformations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap cannot be drawn; the owner recycles it just before clear().
        Bitmap bitmap = getPhoto();
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float getCurrentScale() {
        photoMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Fills photoRect with the photo bounds in view coordinates.
     *
     * @return false when there is no photo
     */
    private boolean mapPhotoRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        photoRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        photoMatrix.mapRect(photoRect);
        return true;
    }

    /**
     * Keeps the photo on screen (centred on an axis where it is smaller than the view, edges
     * clamped where it is larger) and shows the result.
     */
    private void applyMatrix() {
        if (mapPhotoRect()) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            float dx = 0;
            float dy = 0;
            if (photoRect.width() <= viewWidth) {
                dx = (viewWidth - photoRect.width()) / 2f - photoRect.left;
            } else if (photoRect.left > 0) {
                dx = -photoRect.left;
            } else if (photoRect.right < viewWidth) {
                dx = viewWidth - photoRect.right;
            }
            if (photoRect.height() <= viewHeight) {
                dy = (viewHeight - photoRect.height()) / 2f - photoRect.top;
            } else if (photoRect.top > 0) {
                dy = -photoRect.top;
            } else if (photoRect.bottom < viewHeight) {
                dy = viewHeight - photoRect.bottom;
            }
            photoMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(photoMatrix);
    }
}
