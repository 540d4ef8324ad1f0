package com.brivofen.gota.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.yy.mobile.rollingtextview.RollingTextView;

public class GeneralUtils {

    public static int convertDipToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Shortens a name to maxLength characters, the last one an ellipsis. Null gives "".
     */
    public static String concatName(String name, int maxLength) {
        if (name == null) {
            return "";
        }
        if (name.length() <= maxLength) {
            return name;
        }
        return name.substring(0, maxLength - 1) + "\u2026";
    }

    public static void setRollingTextBehviour(RollingTextView rollingTextView) {
        rollingTextView.setAnimationDuration(1000L);
    }

    /**
     * Shows how a value changed since the last snapshot: "+5" in green for a gain, "-5" in red for
     * a loss, nothing when it did not change. For a rank lower is better, so a rank falling from 10
     * to 5 shows "+5". formatNumber writes the change with thousands separators.
     */
    public static void updateChange(long now, long before, TextView tvChange, boolean lowerIsBetter, boolean formatNumber) {
        long change = lowerIsBetter ? before - now : now - before;
        if (change == 0) {
            tvChange.setText("");
            return;
        }
        String amount = formatNumber ? DateUtils.getCommaSeperatedNumber(Math.abs(change)) : String.valueOf(Math.abs(change));
        tvChange.setText((change > 0 ? "+" : "-") + amount);
        tvChange.setTextColor(change > 0 ? Color.rgb(42, 226, 17) : Color.rgb(233, 30, 30));
    }
}
