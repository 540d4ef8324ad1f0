package com.brivofen.gota.utils;

import java.text.DecimalFormat;
import java.util.Random;

public class MathUtils {

    private static final Random random = new Random();

    /**
     * A random number from min up to max, max excluded, so getRandom(0, list.size()) is a valid
     * index. When max is not above min, min is returned.
     */
    public static int getRandom(long min, long max) {
        if (max <= min) {
            return (int) min;
        }
        return (int) (min + (long) (random.nextDouble() * (max - min)));
    }

    /**
     * percent% of value, rounded down: getValue(10, 50) is 5.
     */
    public static int getValue(long percent, long value) {
        return (int) (value * percent / 100);
    }

    public static float getValueFloat(int percent, float value) {
        return value * percent / 100f;
    }

    /**
     * part as a rounded percentage of total; 0 when total is 0.
     */
    public static int getPercentage(long part, long total) {
        if (total == 0) {
            return 0;
        }
        return Math.round(part * 100f / total);
    }

    /**
     * The part of value that fraction (0..1) takes away, rounded: 10 units at 0.25 lose 3.
     */
    public static long substractPrecentage(int value, float fraction) {
        return Math.round(value * fraction);
    }

    public static int getZeroOrPositive(int value) {
        return Math.max(0, value);
    }

    /**
     * Up to three decimals with thousands grouping: 1234.5678 gives "1,234.568", 0.05 gives "0.05".
     */
    public static String get3DigitsString(double value) {
        return new DecimalFormat("#,##0.###").format(value);
    }
}
