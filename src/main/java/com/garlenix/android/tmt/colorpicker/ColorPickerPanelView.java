/*
 * Draws a colour swatch: onDraw fills the whole view grey, then paints mColor over it inset by
 * mBorderWidth on every side, leaving a thin grey frame. setColor stores the colour and
 * invalidates the view so the next draw shows it.
 */
package com.garlenix.android.tmt.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a rectangle filled with one colour inside a thin grey border. The colour picker
 * dialog shows the old and the new colour with it.
 */
public class ColorPickerPanelView extends View {
    private static final float BORDER_WIDTH_DP = 1f;

    private final Paint mBorderPaint = new Paint();
    private final Paint mColorPaint = new Paint();
    private float mBorderWidth;
    private int mColor = Color.BLACK;

    public ColorPickerPanelView(Context context) {
        this(context, null);
    }

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The 1 dp border is converted to pixels once, here.
        mBorderWidth = BORDER_WIDTH_DP * getResources().getDisplayMetrics().density;
        mBorderPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBorderPaint);
        // The colour is applied at draw time, so setColor only needs to store it.
        mColorPaint.setColor(mColor);
        canvas.drawRect(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth,
                getHeight() - mBorderWidth, mColorPaint);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }
}
