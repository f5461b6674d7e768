/*
 * Draws elevation and/or speed against x as a chart that can be zoomed and dragged. addDataPoints
 * and reset change chartData under its own lock, and drawChart copies it under that lock, so each
 * frame is drawn from a snapshot. Zooming widens the drawn chart to plotWidth times zoomLevel, the
 * view's scrollX picks the visible window, and clampScroll keeps that window inside the chart.
 * Everything is sized from effectiveWidth and effectiveHeight, so nothing is drawn until
 * onSizeChanged or a caller has set them.
 */
package com.garlenix.android.tmt.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garlenix.android.tmt.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Draws the elevation and speed of a track over distance or time. Every data point is
 * {x, segment end (0.0 or 1.0), elevation, speed}; x is the distance (km, mi or nmi) or the time
 * since the start in milliseconds. Zoomed in, the chart scrolls sideways by dragging. It also
 * draws without being attached (drawBitmap), at the size given to
 * updateEffectiveDimensionsIfChanged.
 */
public class ChartView extends View {
    /**
     * Values of seriesType; they decide which series and y axes are drawn and how wide the right
     * margin is.
     */
    public static final int SERIES_ELEVATION = 0;
    public static final int SERIES_SPEED = 1;
    public static final int SERIES_COMBINED = 2;

    private static final int MIN_ZOOM_LEVEL = 1;
    private static final int MAX_ZOOM_LEVEL = 10;

    /**
     * Positions inside each double[] data point.
     */
    private static final int X_INDEX = 0;
    private static final int SEGMENT_END_INDEX = 1;
    private static final int ELEVATION_INDEX = 2;
    private static final int SPEED_INDEX = 3;

    /**
     * Intervals on each y axis; the x axis gets GRID_LINES times zoomLevel intervals over the
     * widened chart, so the visible window always spans five.
     */
    private static final int GRID_LINES = 5;

    /**
     * Filled by addDataPoints, emptied by reset and read by drawChart, each of them holding this
     * list's lock.
     */
    private final ArrayList<double[]> chartData = new ArrayList<double[]>();

    private int seriesType = SERIES_COMBINED;
    /**
     * 0 to 3 as listed at setUnits; only the unit labels depend on it, the values are drawn as
     * they are given.
     */
    private int units = 0;
    private boolean chartByDistance = true;
    private int zoomLevel = MIN_ZOOM_LEVEL;

    /**
     * Zero until set, and drawChart draws nothing while the plot area they leave is empty.
     */
    private int effectiveWidth;
    private int effectiveHeight;

    private final float density;
    private final Paint gridPaint = new Paint();
    private final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint elevationFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint elevationLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * x of the previous touch event, so each move scrolls by the distance the finger went since
     * then.
     */
    private float lastTouchX;

    public ChartView(Context context) {
        super(context);
        // Margins, stroke widths and text size are given in dp and multiplied by this to get
        // pixels.
        density = context.getResources().getDisplayMetrics().density;

        gridPaint.setColor(ContextCompat.getColor(context, R.color.chart_grid));
        gridPaint.setStrokeWidth(1);

        axisTextPaint.setColor(ContextCompat.getColor(context, R.color.chart_text));
        axisTextPaint.setTextSize(12 * density);

        elevationFillPaint.setColor(ContextCompat.getColor(context, R.color.chart_elevation_fill));
        elevationFillPaint.setStyle(Paint.Style.FILL);

        elevationLinePaint.setColor(ContextCompat.getColor(context, R.color.chart_elevation));
        elevationLinePaint.setStyle(Paint.Style.STROKE);
        elevationLinePaint.setStrokeWidth(2 * density);

        speedLinePaint.setColor(ContextCompat.getColor(context, R.color.chart_speed));
        speedLinePaint.setStyle(Paint.Style.STROKE);
        speedLinePaint.setStrokeWidth(2 * density);

        setBackgroundColor(Color.WHITE);
    }

    /** 0 elevation, 1 speed, 2 both. */
    public void changeSeriesType(int seriesType) {
        this.seriesType = seriesType;
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    public void addDataPoints(ArrayList<double[]> dataPoints) {
        synchronized (chartData) {
            // Points are appended to those already held; reset starts the chart over.
            chartData.addAll(dataPoints);
        }
        postInvalidate();
    }

    /** 0 metric, 1 and 2 miles and feet, 3 nautical miles and feet. */
    public void setUnits(int units) {
        this.units = units;
        postInvalidate();
    }

    public void setChartByDistance(boolean chartByDistance) {
        this.chartByDistance = chartByDistance;
        postInvalidate();
    }

    /** Drops every data point and zooms out fully. */
    public void reset() {
        synchronized (chartData) {
            chartData.clear();
        }
        zoomLevel = MIN_ZOOM_LEVEL;
        postInvalidate();
    }

    public void resetScroll() {
        // drawChart reads this offset back through getScrollX.
        scrollTo(0, 0);
    }

    public boolean canZoomIn() {
        return zoomLevel < MAX_ZOOM_LEVEL;
    }

    public boolean canZoomOut() {
        return zoomLevel > MIN_ZOOM_LEVEL;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    /** Keeps the middle of the visible part in the middle while zooming. */
    private void setZoomLevel(int newZoomLevel) {
        // Example: plotWidth 200, scroll 100, zoom 2 to 3: the centre 200 becomes 300, the new
        // scroll 200, within the maximum 200 * 2 = 400.
        int plotWidth = getPlotWidth();
        float center = getScrollX() + plotWidth / 2f;
        float newCenter = center * newZoomLevel / zoomLevel;
        zoomLevel = newZoomLevel;
        scrollTo(clampScroll((int) (newCenter - plotWidth / 2f)), 0);
        invalidate();
    }

    /** Sets the size the chart is drawn at; a laid-out view sets it from its own size. */
    public void updateEffectiveDimensionsIfChanged(int width, int height) {
        // Only a real change re-clamps the scroll, which matters because a narrower width lowers
        // the largest allowed scroll.
        if (effectiveWidth != width || effectiveHeight != height) {
            effectiveWidth = width;
            effectiveHeight = height;
            scrollTo(clampScroll(getScrollX()), 0);
            postInvalidate();
        }
    }

    /** Draws the visible part of the chart into canvas, whether the view is attached or not. */
    public void drawBitmap(Canvas canvas) {
        // The view's own white background is not drawn on this canvas, so it is painted here
        // first.
        canvas.drawColor(Color.WHITE);
        canvas.save();
        // onDraw receives a canvas already shifted by the view's scroll; this canvas is shifted by
        // hand so drawChart's scroll-relative coordinates land the same way.
        canvas.translate(-getScrollX(), 0);
        drawChart(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateEffectiveDimensionsIfChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // zoomed in, a sideways drag scrolls the chart instead of paging the tabs
                if (zoomLevel > MIN_ZOOM_LEVEL && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx and scrolls toward larger x; at zoom 1
                // clampScroll keeps the scroll at 0.
                int dx = (int) (lastTouchX - event.getX());
                lastTouchX = event.getX();
                scrollTo(clampScroll(getScrollX() + dx), 0);
                return true;
            default:
                // Up, cancel and other actions get View's default handling.
                return super.onTouchEvent(event);
        }
    }

    private int getLeftMargin() {
        return (int) (48 * density);
    }

    private int getRightMargin() {
        // With both series the speed axis labels sit on the right and need the wider margin.
        return (int) ((seriesType == SERIES_COMBINED ? 48 : 16) * density);
    }

    private int getTopMargin() {
        return (int) (24 * density);
    }

    private int getBottomMargin() {
        return (int) (40 * density);
    }

    private int getPlotWidth() {
        // A width smaller than both margins gives 0, and drawChart then returns at once.
        return Math.max(0, effectiveWidth - getLeftMargin() - getRightMargin());
    }

    private int clampScroll(int scrollX) {
        // Example: plotWidth 300 at zoom 3 gives a 900-pixel chart and a maximum scroll of 600,
        // where the window shows its last third.
        int maxScroll = getPlotWidth() * (zoomLevel - 1);
        return Math.max(0, Math.min(scrollX, maxScroll));
    }

    /**
     * Draws on a canvas whose origin is moved left by the scroll offset: the plot moves with it,
     * the axes are drawn at the scroll offset so they stay in place.
     */
    private void drawChart(Canvas canvas) {
        int plotWidth = getPlotWidth();
        int plotHeight = effectiveHeight - getTopMargin() - getBottomMargin();
        if (plotWidth <= 0 || plotHeight <= 0) {
            return;
        }

        ArrayList<double[]> data;
        synchronized (chartData) {
            // Points added while the frame is drawn neither change it nor break the loops below.
            data = new ArrayList<double[]>(chartData);
        }

        boolean showElevation = seriesType == SERIES_ELEVATION || seriesType == SERIES_COMBINED;
        boolean showSpeed = seriesType == SERIES_SPEED || seriesType == SERIES_COMBINED;

        // Starting at the extremes lets the first valid point set both bounds.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minElevation = Double.MAX_VALUE, maxElevation = -Double.MAX_VALUE;
        // Starting at 0 means the speed axis always begins at 0, whatever the data.
        double maxSpeed = 0;
        for (double[] point : data) {
            if (!isValid(point[X_INDEX])) continue;
            minX = Math.min(minX, point[X_INDEX]);
            maxX = Math.max(maxX, point[X_INDEX]);
            if (isValid(point[ELEVATION_INDEX])) {
                minElevation = Math.min(minElevation, point[ELEVATION_INDEX]);
                maxElevation = Math.max(maxElevation, point[ELEVATION_INDEX]);
            }
            if (isValid(point[SPEED_INDEX])) {
                maxSpeed = Math.max(maxSpeed, point[SPEED_INDEX]);
            }
        }
        // No valid x leaves minX above maxX and gets a range of 0 to 1; a single x value gets a
        // width of one, so the x mapping never divides by zero.
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        } else if (maxX - minX <= 0) {
            maxX = minX + 1;
        }
        // No valid elevation at all gives an axis of 0 to 100.
        if (minElevation > maxElevation) {
            minElevation = 0;
            maxElevation = 100;
        }
        double[] elevationAxis = niceRange(minElevation, maxElevation);
        // Without any positive speed the axis runs from 0 to 10.
        double[] speedAxis = niceRange(0, maxSpeed > 0 ? maxSpeed : 10);

        int left = getLeftMargin();
        int top = getTopMargin();
        int bottom = top + plotHeight;
        // x positions are computed over this full width; the scroll then chooses which part is
        // visible.
        float chartWidth = plotWidth * zoomLevel;
        int scrollX = getScrollX();

        // horizontal grid lines
        for (int i = 0; i <= GRID_LINES; i++) {
            float y = bottom - plotHeight * i / (float) GRID_LINES;
            canvas.drawLine(scrollX + left, y, scrollX + left + plotWidth, y, gridPaint);
        }

        // vertical grid lines with the x labels, only those in the visible part
        int xLines = GRID_LINES * zoomLevel;
        axisTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= xLines; i++) {
            // Lines more than a pixel outside the visible window are skipped together with their
            // labels.
            float x = left + chartWidth * i / xLines;
            if (x < scrollX + left - 1 || x > scrollX + left + plotWidth + 1) continue;
            canvas.drawLine(x, top, x, bottom, gridPaint);
            // For a time chart this is milliseconds since the start, which formatX turns into
            // elapsed time.
            double value = minX + (maxX - minX) * i / xLines;
            canvas.drawText(formatX(value), x, bottom + axisTextPaint.getTextSize() + 4 * density, axisTextPaint);
        }

        canvas.save();
        // Parts of the series outside the plot window are cut off so they don't run over the axis
        // labels in the margins.
        canvas.clipRect(scrollX + left, 0, scrollX + left + plotWidth, effectiveHeight);

        // the series, each segment its own line
        if (showElevation) {
            Path fill = new Path();
            Path line = new Path();
            buildPaths(data, ELEVATION_INDEX, minX, maxX, elevationAxis, left, bottom, chartWidth, plotHeight, line, fill);
            canvas.drawPath(fill, elevationFillPaint);
            canvas.drawPath(line, elevationLinePaint);
        }
        if (showSpeed) {
            Path line = new Path();
            buildPaths(data, SPEED_INDEX, minX, maxX, speedAxis, left, bottom, chartWidth, plotHeight, line, null);
            canvas.drawPath(line, speedLinePaint);
        }
        canvas.restore();

        // y axes and their labels, fixed at the sides
        float textOffset = axisTextPaint.getTextSize() / 3;
        if (showElevation) {
            axisTextPaint.setTextAlign(Paint.Align.RIGHT);
            axisTextPaint.setColor(elevationLinePaint.getColor());
            for (int i = 0; i <= GRID_LINES; i++) {
                double value = elevationAxis[0] + (elevationAxis[1] - elevationAxis[0]) * i / GRID_LINES;
                canvas.drawText(formatValue(value), scrollX + left - 4 * density,
                        bottom - plotHeight * i / (float) GRID_LINES + textOffset, axisTextPaint);
            }
            axisTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(getContext().getString(R.string.chart_elevation) + " (" + getElevationUnit() + ")",
                    scrollX + 4 * density, top - 8 * density, axisTextPaint);
        }
        if (showSpeed) {
            // Beside elevation, speed takes the right axis; on its own it uses the left one.
            boolean onRight = seriesType == SERIES_COMBINED;
            axisTextPaint.setTextAlign(onRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
            axisTextPaint.setColor(speedLinePaint.getColor());
            float x = onRight ? scrollX + left + plotWidth + 4 * density : scrollX + left - 4 * density;
            for (int i = 0; i <= GRID_LINES; i++) {
                double value = speedAxis[0] + (speedAxis[1] - speedAxis[0]) * i / GRID_LINES;
                canvas.drawText(formatValue(value), x,
                        bottom - plotHeight * i / (float) GRID_LINES + textOffset, axisTextPaint);
            }
            String title = getContext().getString(R.string.chart_speed) + " (" + getSpeedUnit() + ")";
            if (onRight) {
                axisTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(title, scrollX + effectiveWidth - 4 * density, top - 8 * density, axisTextPaint);
            } else {
                axisTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(title, scrollX + 4 * density, top - 8 * density, axisTextPaint);
            }
        }
        // The axis loops recoloured the shared paint, so the text colour is put back for the x
        // unit and the next frame.
        axisTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_text));

        // the unit of the x axis, below the labels
        axisTextPaint.setTextAlign(Paint.Align.RIGHT);
        // The x unit sits one text line below the x labels, at the right end of the visible
        // window.
        canvas.drawText(getXUnit(), scrollX + left + plotWidth,
                bottom + 2 * axisTextPaint.getTextSize() + 6 * density, axisTextPaint);
    }

    /**
     * Adds a line (and, when fill is given, the area under it) for the values at index. A
     * segment end starts a new line; points without a value are skipped.
     */
    private void buildPaths(ArrayList<double[]> data, int index, double minX, double maxX, double[] axis,
                            int left, int bottom, float chartWidth, int plotHeight, Path line, Path fill) {
        boolean newLine = true;
        float firstX = 0, lastX = 0;
        for (double[] point : data) {
            if (isValid(point[X_INDEX]) && isValid(point[index])) {
                // Example: minX 0, maxX 10, a point at x 5, chartWidth 600 and left 48 give x =
                // 348.
                float x = (float) (left + (point[X_INDEX] - minX) / (maxX - minX) * chartWidth);
                float y = (float) (bottom - (point[index] - axis[0]) / (axis[1] - axis[0]) * plotHeight);
                if (newLine) {
                    line.moveTo(x, y);
                    if (fill != null) {
                        fill.moveTo(x, bottom);
                        fill.lineTo(x, y);
                    }
                    firstX = x;
                    newLine = false;
                } else {
                    line.lineTo(x, y);
                    if (fill != null) {
                        fill.lineTo(x, y);
                    }
                }
                lastX = x;
            }
            // Checked even for points without a value, so a segment end there still breaks the
            // line; !newLine keeps an empty segment from being closed.
            if (point[SEGMENT_END_INDEX] == 1.0 && !newLine) {
                closeFill(fill, firstX, lastX, bottom);
                newLine = true;
            }
        }
        // The last segment has no segment end after it and is closed here.
        if (!newLine) {
            closeFill(fill, firstX, lastX, bottom);
        }
    }

    private void closeFill(Path fill, float firstX, float lastX, int bottom) {
        if (fill != null) {
            // Runs the fill down to the bottom below the last point and back to below the first,
            // so it encloses the area under the line.
            fill.lineTo(lastX, bottom);
            fill.lineTo(firstX, bottom);
            fill.close();
        }
    }

    private static boolean isValid(double value) {
        // NaN, infinity and -Long.MAX_VALUE all count as a missing value.
        return !Double.isNaN(value) && !Double.isInfinite(value) && value != -Long.MAX_VALUE;
    }

    /**
     * Widens min..max to multiples of a round step (1, 2 or 5 times a power of ten) so that the
     * grid lines fall on round values.
     */
    private static double[] niceRange(double min, double max) {
        // Equal bounds are widened by one on each side so the step below is above zero.
        if (max - min <= 0) {
            min -= 1;
            max += 1;
        }
        double rawStep = (max - min) / GRID_LINES;
        // Example: 0 to 37 gives rawStep 7.4, magnitude 1, step 10 and the axis 0 to 50.
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double step;
        if (rawStep <= magnitude) {
            step = magnitude;
        } else if (rawStep <= 2 * magnitude) {
            step = 2 * magnitude;
        } else if (rawStep <= 5 * magnitude) {
            step = 5 * magnitude;
        } else {
            step = 10 * magnitude;
        }
        double niceMin = Math.floor(min / step) * step;
        double niceMax = niceMin + step * GRID_LINES;
        // a range that does not fit into GRID_LINES steps from niceMin takes the next step size
        while (niceMax < max) {
            step = step * 2;
            niceMin = Math.floor(min / step) * step;
            niceMax = niceMin + step * GRID_LINES;
        }
        return new double[] { niceMin, niceMax };
    }

    private String formatX(double value) {
        if (chartByDistance) {
            return formatValue(value);
        }
        // Milliseconds are cut to whole seconds and shown as elapsed time such as 12:05.
        return DateUtils.formatElapsedTime((long) (value / 1000));
    }

    private static String formatValue(double value) {
        // Example: 150.4 becomes "150" and 12.0 "12", while 12.5 stays "12.5".
        if (Math.abs(value) >= 100 || value == Math.rint(value)) {
            return String.format(Locale.getDefault(), "%.0f", value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    private String getXUnit() {
        if (!chartByDistance) {
            // A time axis has no unit label, as its labels are elapsed times.
            return "";
        }
        switch (units) {
            case 1:
            case 2:
                return getContext().getString(R.string.distance_miles);
            case 3:
                return getContext().getString(R.string.distance_nauticalmiles);
            default:
                return getContext().getString(R.string.distance_kilometer);
        }
    }

    private String getElevationUnit() {
        // Every unit setting other than 0 gives elevation in feet.
        return getContext().getString(units == 0 ? R.string.distance_meter : R.string.distance_feet);
    }

    private String getSpeedUnit() {
        switch (units) {
            case 1:
            case 2:
                return getContext().getString(R.string.unit_speed_mph);
            case 3:
                return getContext().getString(R.string.unit_speed_knots);
            default:
                return getContext().getString(R.string.unit_speed_km_h);
        }
    }
}
