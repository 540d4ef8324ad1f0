/*
 * Builder collects context, anchor, text and gravity; the constructor wraps the text in a
 * focusable PopupWindow, and show() measures it to offset it above the anchor.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the SimpleTooltip library (not served): show() puts the text in a popup below the
 * anchor view, or above it for Gravity.TOP. A tap on it or outside it dismisses it. Not animated,
 * no overlay.
 */
public class SimpleTooltip {

    private final PopupWindow popup;
    private final View anchorView;
    private final int gravity;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        TextView textView = new TextView(builder.context);
        int padding = Math.round(8 * builder.context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.rgb(33, 33, 33));
        textView.setTextColor(Color.WHITE);
        textView.setText(builder.text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    public void show() {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(content.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int yOffset = gravity == Gravity.TOP ? -(anchorView.getHeight() + content.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchorView, 0, yOffset);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Gravity.TOP shows it above the anchor, anything else below. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Not animated either way. */
        public Builder animated(boolean animated) {
            return this;
        }

        /** No overlay either way. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        /**
         * Unlike the library, which throws IllegalArgumentException when no anchor view is set,
         * this stub builds without any check.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
