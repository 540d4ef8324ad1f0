/*
 * Draws every data set as a line scaled into the view port, labels the x axis at the first set's x
 * values, and on touch highlights the first set's entry nearest in x; unlike MPAndroidChart's
 * LineChart, it draws no y axis labels and no description, and it does no dragging or zooming.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served). A View that draws each data
 * set's entries as a line (optionally filled, with circles and value texts) scaled into the view
 * minus the view port offsets, the x axis labels and grid lines, and the legend. A touch highlights
 * the nearest entry. Dragging and zooming are not done: those switches are accepted and ignored.
 * animateX reveals the line from left to right.
 */
public class LineChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private LineData data;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private float phaseX = 1f;
    private Entry highlighted;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Ignored here; in MPAndroidChart this switch turns dragging of the chart on or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * Ignored here, unlike MPAndroidChart, where it turns zooming by gesture on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored here; in MPAndroidChart pinch zoom scales both axes together with two fingers.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /** In pixels from each edge. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * The y range uses the left axis's space settings for every data set, whereas MPAndroidChart
     * keeps a separate range for each axis and the sets tied to it.
     */
    private float[] range() {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getEntries()) {
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                r[2] = Math.min(r[2], e.getY());
                r[3] = Math.max(r[3], e.getY());
            }
        }
        float ySpan = r[3] - r[2] == 0 ? Math.max(1f, Math.abs(r[3])) : r[3] - r[2];
        r[2] -= ySpan * axisLeft.getSpaceBottom() / 100f;
        r[3] += ySpan * axisLeft.getSpaceTop() / 100f;
        if (r[1] == r[0]) {
            r[1] = r[0] + 1;
        }
        return r;
    }

    private float px(Entry e, float[] r) {
        return offsetLeft + (e.getX() - r[0]) / (r[1] - r[0]) * (getWidth() - offsetLeft - offsetRight);
    }

    private float py(float y, float[] r) {
        return getHeight() - offsetBottom - (y - r[2]) / (r[3] - r[2]) * (getHeight() - offsetTop - offsetBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSetCount() == 0 || data.getDataSetByIndex(0).getEntries().isEmpty()) {
            return;
        }
        float[] r = range();
        float top = offsetTop;
        float bottom = getHeight() - offsetBottom;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(offsetLeft, top, getWidth() - offsetRight, bottom, paint);
        }
        if (xAxis.isEnabled()) {
            drawXAxis(canvas, r, top, bottom);
        }
        paint.setTypeface(data.getValueTypeface());
        paint.setTextSize(data.getValueTextSize() * scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i), r, bottom);
        }
        if (legend.isEnabled()) {
            paint.setTypeface(legend.getTypeface());
            paint.setTextSize(legend.getTextSize() * scaledDensity);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = offsetLeft + 4 * density;
            float size = paint.getTextSize();
            for (int i = 0; i < data.getDataSetCount(); i++) {
                LineDataSet set = data.getDataSetByIndex(i);
                paint.setColor(set.getColor());
                canvas.drawRect(x, bottom - 4 * density - size, x + size, bottom - 4 * density, paint);
                paint.setColor(legend.getTextColor());
                canvas.drawText(String.valueOf(set.getLabel()), x + size * 1.5f, bottom - 4 * density - paint.descent(), paint);
                x += size * 2.5f + paint.measureText(String.valueOf(set.getLabel()));
            }
        }
    }

    private void drawXAxis(Canvas canvas, float[] r, float top, float bottom) {
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextSize(xAxis.getTextSize() * scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
        XAxis.XAxisPosition position = xAxis.getPosition();
        boolean atTop = position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE;
        boolean inside = position == XAxis.XAxisPosition.TOP_INSIDE || position == XAxis.XAxisPosition.BOTTOM_INSIDE;
        float lineY = atTop ? top : bottom;
        float textY = atTop == inside ? lineY + 2 * density - paint.ascent() : lineY - 2 * density - paint.descent();
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getTextColor());
            canvas.drawLine(offsetLeft, lineY, getWidth() - offsetRight, lineY, paint);
        }
        // Labels sit at the first set's entry x values, skipping any within the granularity or
        // overlapping the previous label; MPAndroidChart instead places labels at an interval it
        // computes for the axis.
        List<Entry> entries = data.getDataSetByIndex(0).getEntries();
        float lastRight = -Float.MAX_VALUE;
        Float lastValue = null;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (lastValue != null && Math.abs(e.getX() - lastValue) < xAxis.getGranularity()) {
                continue;
            }
            float x = px(e, r);
            if (xAxis.isCenterAxisLabelsEnabled() && i + 1 < entries.size()) {
                x = (x + px(entries.get(i + 1), r)) / 2;
            }
            String label = xAxis.getValueFormatter() == null ? String.valueOf(e.getX())
                    : xAxis.getValueFormatter().getFormattedValue(e.getX());
            float halfWidth = paint.measureText(label) / 2;
            if (x - halfWidth < lastRight) {
                continue;
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.argb(80, 128, 128, 128));
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(label, x, textY, paint);
            lastRight = x + halfWidth + 4 * density;
            lastValue = e.getX();
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float[] r, float bottom) {
        List<Entry> entries = set.getEntries();
        // animateX shows the entries up to this x
        float maxX = r[0] + (r[1] - r[0]) * phaseX;
        Path line = new Path();
        int count = 0;
        for (Entry e : entries) {
            if (e.getX() > maxX) {
                break;
            }
            if (count++ == 0) {
                line.moveTo(px(e, r), py(e.getY(), r));
            } else {
                line.lineTo(px(e, r), py(e.getY(), r));
            }
        }
        if (count == 0) {
            return;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(count - 1), r), bottom);
            fill.lineTo(px(entries.get(0), r), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            float x = px(e, r);
            float y = py(e.getY(), r);
            if (e == highlighted) {
                paint.setStrokeWidth(density);
                paint.setColor(set.getHighLightColor());
                canvas.drawLine(x, offsetTop, x, bottom, paint);
            }
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(x, y, set.getCircleHoleRadius() * density, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(data.getValueTextColor());
                float value = e.getY();
                String text = value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
                canvas.drawText(text, x, y - set.getCircleRadius() * density - 2 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getDataSetCount() == 0) {
            return false;
        }
        float[] r = range();
        Entry nearest = null;
        // Only the first data set is searched, and only by distance in x, unlike MPAndroidChart,
        // which can pick the nearest entry from any set.
        for (Entry e : data.getDataSetByIndex(0).getEntries()) {
            if (nearest == null || Math.abs(px(e, r) - event.getX()) < Math.abs(px(nearest, r) - event.getX())) {
                nearest = e;
            }
        }
        highlighted = nearest;
        invalidate();
        return true;
    }
}
