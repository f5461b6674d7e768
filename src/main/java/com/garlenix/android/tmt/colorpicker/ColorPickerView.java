/*
 * Draws a saturation/value square and a hue bar side by side, and turns touches into an HSV colour
 * held in three floats. onSizeChanged lays out both rectangles from the padding and builds the
 * fixed hue gradient. onDraw rebuilds the square's shader from the current hue on every frame and
 * places both trackers from the HSV state. onTouchEvent ties a gesture to the panel it went down
 * in, updates that panel's components, redraws and reports getColor; setColor writes the same
 * state without reporting.
 */
package com.garlenix.android.tmt.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks an opaque colour by touch: a square for saturation (left to right) and value (top to
 * bottom) and, beside it, a bar for the hue (top to bottom). Each change is reported to the
 * listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final float PANEL_SPACING_DP = 10f;
    private static final float HUE_PANEL_WIDTH_DP = 30f;
    private static final float SAT_VAL_PANEL_SIZE_DP = 200f;
    private static final float TRACKER_RADIUS_DP = 5f;

    private final float mDensity;
    private final Paint mSatValPaint = new Paint();
    private final Paint mHuePaint = new Paint();
    private final Paint mTrackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mSatValRect = new RectF();
    private final RectF mHueRect = new RectF();

    /**
     * Hue is kept in degrees from 0 to 360, while saturation and value are fractions from 0 to 1.
     */
    private float mHue = 0f;
    private float mSat = 1f;
    private float mVal = 1f;

    /** The panel the current touch started in: 0 none, 1 saturation/value, 2 hue. */
    private int mTouchPanel = 0;

    private OnColorChangedListener mListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        mTrackerPaint.setStyle(Paint.Style.STROKE);
        mTrackerPaint.setStrokeWidth(2f * mDensity);
        mTrackerPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the preferred size is (200 + 10 + 30) * 2 = 480 by 400 pixels plus padding;
        // resolveSize lets the parent's measure spec cap or override it.
        int width = (int) ((SAT_VAL_PANEL_SIZE_DP + PANEL_SPACING_DP + HUE_PANEL_WIDTH_DP) * mDensity)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (SAT_VAL_PANEL_SIZE_DP * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        float hueWidth = HUE_PANEL_WIDTH_DP * mDensity;
        mHueRect.set(right - hueWidth, top, right, bottom);
        // The square gets whatever width is left of the hue bar and its spacing, so a narrow view
        // can leave it with zero or negative width, which onDraw checks for.
        mSatValRect.set(left, top, mHueRect.left - PANEL_SPACING_DP * mDensity, bottom);

        // Seven stops at 0, 60, … 360 degrees; the last one repeats red, so the bar runs the full
        // hue circle in the same top-to-bottom mapping used when drawing and touching.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        mHuePaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, hues, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSatValRect.width() <= 0 || mSatValRect.height() <= 0) {
            return;
        }
        // saturation from white to the pure hue, darkened towards black at the bottom
        Shader valShader = new LinearGradient(0, mSatValRect.top, 0, mSatValRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(mSatValRect.left, 0, mSatValRect.right, 0,
                Color.WHITE, Color.HSVToColor(new float[]{mHue, 1f, 1f}), Shader.TileMode.CLAMP);
        // Multiplying the vertical white-to-black gradient by the horizontal white-to-hue gradient
        // gives the white-to-hue blend on the top row and pure black along the bottom edge.
        mSatValPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(mSatValRect, mSatValPaint);
        // The y position uses 1 - mVal because value 1 sits at the top of the square.
        canvas.drawCircle(mSatValRect.left + mSat * mSatValRect.width(),
                mSatValRect.top + (1f - mVal) * mSatValRect.height(),
                TRACKER_RADIUS_DP * mDensity, mTrackerPaint);

        canvas.drawRect(mHueRect, mHuePaint);
        float hueY = mHueRect.top + mHue / 360f * mHueRect.height();
        // The hue tracker is a band 2 * density pixels tall, centred on the current hue.
        canvas.drawRect(mHueRect.left, hueY - mDensity, mHueRect.right, hueY + mDensity, mTrackerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside both panels stores 0, so the rest of that gesture is passed to
                // the superclass.
                mTouchPanel = mSatValRect.contains(x, y) ? 1 : (mHueRect.contains(x, y) ? 2 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                // Any other action, such as a cancel, ends the gesture without changing the
                // colour.
                mTouchPanel = 0;
                return super.onTouchEvent(event);
        }
        if (mTouchPanel == 1) {
            // Points dragged past the edges are clamped; for example, a touch 50 pixels left of
            // the square gives saturation 0.
            mSat = clamp((x - mSatValRect.left) / mSatValRect.width());
            mVal = 1f - clamp((y - mSatValRect.top) / mSatValRect.height());
        } else if (mTouchPanel == 2) {
            // A touch three quarters of the way down the bar gives 0.75 * 360 = 270 degrees.
            mHue = clamp((y - mHueRect.top) / mHueRect.height()) * 360f;
        } else {
            return super.onTouchEvent(event);
        }
        // The reset comes after the up position has been applied, so the lift-off point still sets
        // the colour.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mTouchPanel = 0;
        }
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(getColor());
        }
        return true;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the given colour; the listener is not called. Alpha is ignored.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        mSat = hsv[1];
        mVal = hsv[2];
        invalidate();
    }

    public int getColor() {
        // HSVToColor with no alpha argument returns full alpha, so the colour reported here is
        // always opaque.
        return Color.HSVToColor(new float[]{mHue, mSat, mVal});
    }
}
