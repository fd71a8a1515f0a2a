package com.solraren.android.internal.util;

/**
 * Returns the wall-clock time in milliseconds through an instance method that can be overridden.
 */
public class DateTimeUtil {

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
