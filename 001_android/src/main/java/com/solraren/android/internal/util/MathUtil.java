package com.solraren.android.internal.util;

public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Values outside the int range are clamped to its bounds instead of overflowing.
     */
    public static int safeLongToInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }
}
