package com.yy.mobile.rollingtextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the RollingTextView library's view (not served): a TextView whose new text, once it
 * is laid out, rolls in from below over the animation duration. getText() gives the new text at once.
 */
public class RollingTextView extends TextView {

    private long animationDuration = 750;
    private ValueAnimator animator;

    public RollingTextView(Context context) {
        super(context);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence old = getText();
        super.setText(text, type);
        // TextView's constructor sets the text before this class's fields exist; nothing rolls then
        if (getWidth() > 0 && !TextUtils.equals(old, text)) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(1, 0).setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null && animator.isRunning()) {
            canvas.translate(0, getHeight() * (float) animator.getAnimatedValue());
        }
        super.onDraw(canvas);
    }
}
