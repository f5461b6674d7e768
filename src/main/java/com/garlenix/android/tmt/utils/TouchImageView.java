package com.garlenix.android.tmt.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view, zooms it with a pinch or with zoomIn/zoomOut
 * (from the fitted size up to the maximum zoom) and pans the zoomed image with a drag. The image
 * never moves past its edges, and while it is smaller than the view it stays centred.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float ZOOM_STEP = 1.5f;

    private final Matrix mMatrix = new Matrix();
    private final PointF mLastTouch = new PointF();
    private final ScaleGestureDetector mScaleDetector;
    /** Zoom relative to the fitted image: 1 is fitted, mMaxZoom the closest. */
    private float mZoom = MIN_ZOOM;
    private float mMaxZoom = 3f;
    private boolean mDragging = false;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Sets the largest zoom, as a multiple of the fitted size. A current zoom above it is reduced.
     */
    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
        if (mZoom > mMaxZoom) {
            zoomBy(mMaxZoom / mZoom, getWidth() / 2f, getHeight() / 2f);
        }
    }

    /** Zooms in one step around the centre of the view. */
    public void zoomIn() {
        zoomBy(ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
    }

    /** Zooms out one step around the centre of the view, down to the fitted size. */
    public void zoomOut() {
        zoomBy(1f / ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning while a pinch is in progress.
                if (mDragging && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
                    keepImageInView();
                    setImageMatrix(mMatrix);
                }
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on from the finger that stays down, so the image doesn't jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }

    /**
     * Scales the image to fit the view, centres it and resets the zoom. Does nothing before the
     * view has a size or without an image (the super constructor may already call in here).
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (mMatrix == null || drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }

        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - scale * imageWidth) / 2f, (viewHeight - scale * imageHeight) / 2f);
        mZoom = MIN_ZOOM;
        setImageMatrix(mMatrix);
    }

    /**
     * Multiplies the zoom by factor around the focus point, kept between the fitted size and
     * mMaxZoom.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(mZoom * factor, mMaxZoom));
        factor = newZoom / mZoom;
        mZoom = newZoom;

        mMatrix.postScale(factor, factor, focusX, focusY);
        keepImageInView();
        setImageMatrix(mMatrix);
    }

    /**
     * Moves the image back so that no gap shows at an edge; along an axis where the image is
     * smaller than the view, it is centred.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
    }

    private static float correction(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
