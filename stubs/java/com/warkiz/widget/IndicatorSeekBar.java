package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the IndicatorSeekBar library's seek bar (not served). A track from min to max with a
 * thumb at the progress, tick texts under evenly spaced ticks and optional colours for the sections
 * between ticks. Touch moves the progress in whole steps and tells the listener. From XML it reads
 * android:min, android:max and android:progress (integers; defaults 0, 100, min).
 */
public class IndicatorSeekBar extends View {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Fixed colours, unlike the library, which takes track and thumb colours from its isb_
     * attributes.
     */
    private static final int TRACK_COLOR = Color.rgb(215, 215, 215);
    private static final int THUMB_COLOR = Color.rgb(0, 150, 136);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float min;
    private float max;
    private float progress;
    private String[] tickTexts = new String[0];
    private int[] sectionColors;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // The library reads its own isb_min, isb_max and isb_progress attributes, which this stub
        // ignores; here android:min, android:max and android:progress are read instead.
        min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
        max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100);
        progress = clamp(attrs == null ? min : attrs.getAttributeIntValue(ANDROID, "progress", (int) min));
    }

    public void setMin(float min) {
        this.min = min;
        progress = clamp(progress);
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        progress = clamp(progress);
        invalidate();
    }

    /** Kept within min..max. The listener is not called. */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void customTickTexts(String[] tickTexts) {
        this.tickTexts = tickTexts;
        requestLayout();
        invalidate();
    }

    /** One colour per section between the tick texts set so far (at least one section). */
    public void customSectionTrackColor(ColorCollector collector) {
        int[] colors = new int[Math.max(1, tickTexts.length - 1)];
        if (collector.collectSectionTrackColor(colors)) {
            sectionColors = colors;
            invalidate();
        }
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float thumbRadius() {
        return 9 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = getPaddingTop() + 2 * thumbRadius() + getPaddingBottom();
        if (tickTexts.length > 0) {
            height += paint.getFontSpacing() + 4 * density;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(height), heightMeasureSpec));
    }

    /**
     * The library can draw an indicator above the thumb; this stub draws none.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float width = trackWidth();
        float y = getPaddingTop() + thumbRadius();
        float thumbX = max > min ? left + (progress - min) / (max - min) * width : left;
        paint.setStrokeWidth(3 * density);
        if (sectionColors != null) {
            for (int i = 0; i < sectionColors.length; i++) {
                paint.setColor(sectionColors[i]);
                canvas.drawLine(left + width * i / sectionColors.length, y, left + width * (i + 1) / sectionColors.length, y, paint);
            }
        } else {
            paint.setColor(TRACK_COLOR);
            canvas.drawLine(left, y, left + width, y, paint);
            paint.setColor(THUMB_COLOR);
            canvas.drawLine(left, y, thumbX, y, paint);
        }
        for (int i = 0; i < tickTexts.length; i++) {
            float x = tickTexts.length == 1 ? left : left + width * i / (tickTexts.length - 1);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(x, y, 2 * density, paint);
            canvas.drawText(tickTexts[i], x, y + thumbRadius() + 4 * density - paint.ascent(), paint);
        }
        paint.setColor(isEnabled() ? THUMB_COLOR : Color.GRAY);
        canvas.drawCircle(thumbX, y, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    seekTo(event.getX());
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /** Moves the progress to the whole step under x and tells the listener if it changed. */
    private void seekTo(float x) {
        float fraction = Math.max(0, Math.min(1, (x - trackLeft()) / trackWidth()));
        // Always a whole number here; the library can keep a fractional progress when
        // isb_progress_value_float is set.
        float value = clamp(Math.round(min + fraction * (max - min)));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            // Only seekBar and progress are set; the library's SeekParams also carries
            // progressFloat, fromUser, thumbPosition and tickText.
            listener.onSeeking(new SeekParams(this, getProgress()));
        }
    }
}
