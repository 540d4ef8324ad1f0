package com.brivofen.gota.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.brivofen.gota.luckywheel.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of equal segments, one per LuckyItem, the first one centred at the top. A spin turns the
 * wheel clockwise a number of full rounds and stops with the target segment at the top, then
 * reports that segment to the listener.
 */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        /**
         * index is 1-based: 1 is the first segment given to setData.
         */
        void LuckyRoundItemSelected(int index);
    }

    private static final long SPIN_DURATION = 5000;

    private List<LuckyItem> data = new ArrayList<>();
    private int round = 10;
    private float angle = 0;
    private LuckyRoundItemSelectedListener listener;
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setData(List<LuckyItem> data) {
        this.data = data;
        invalidate();
    }

    /**
     * Full turns a spin makes before it stops.
     */
    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Spins to the 1-based segment index; the listener gets the same index when the wheel stops.
     */
    public void startLuckyWheelWithTargetIndex(final int index) {
        if (data.isEmpty()) {
            return;
        }
        float sweep = 360f / data.size();
        float from = angle % 360;
        // Turning clockwise by -(index - 1) * sweep, modulo a turn, brings the segment to the top.
        float to = round * 360 + (360 - (index - 1) * sweep) % 360;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(SPIN_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        textPaint.setTextSize(radius / 6);

        float sweep = 360f / data.size();
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < data.size(); i++) {
            // Angles run clockwise from 3 o'clock, so -90 is the top.
            float middle = -90 + i * sweep;
            segmentPaint.setColor(data.get(i).color);
            canvas.drawArc(bounds, middle - sweep / 2, sweep, true, segmentPaint);

            double rad = Math.toRadians(middle);
            float x = cx + (float) Math.cos(rad) * radius * 0.7f;
            float y = cy + (float) Math.sin(rad) * radius * 0.7f;
            canvas.save();
            canvas.rotate(middle + 90, x, y);
            canvas.drawText(String.valueOf(data.get(i).text), x, y + textPaint.getTextSize() / 3, textPaint);
            canvas.restore();
        }
        canvas.restore();
    }
}
