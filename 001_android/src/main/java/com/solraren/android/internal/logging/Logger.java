/*
 * Wraps android.util.Log behind one static switch, so that every logging call, whether static or
 * through an instance, does nothing while the switch is off. The switch starts off. init turns it
 * on only in debug builds, and overrideLogging can set it either way at any time. Instances hold a
 * fixed tag and format their messages with String.format, then pass them to the static per-level
 * helpers, which make the actual Log call.
 */
package com.solraren.android.internal.logging;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.solraren.android.BuildConfig;

/**
 * Encapsulate Android's log system to be able to disable it on releases.
 */
@SuppressLint("all")
public class Logger {

    /**
     * Shared by all Logger instances and false until init or overrideLogging changes it, so any
     * message logged before then is dropped.
     */
    @VisibleForTesting
    static boolean sLogEnabled = false;
    private final String mTag;

    public Logger(final String name) {
        mTag = name;
    }

    @VisibleForTesting
    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    static void setLogEnabled(final boolean enableLogs) {
        sLogEnabled = enableLogs;
    }

    /** Enables logging if BuildConfig.DEBUG is true */
    public static void init() {
        // This call goes to Log directly, so it is written even while the switch is off.
        Log.e("cs", "LoggingFacility enabled : " + BuildConfig.DEBUG);
        // In a release build the switch is left as it was, so an earlier overrideLogging(true)
        // still stands.
        if (BuildConfig.DEBUG) {
            setLogEnabled(true);
        }
    }

    /**
     * Enables or disables logging.
     *
     * @param shouldLog if true, logging will be enabled.
     */
    public static void overrideLogging(final boolean shouldLog) {
        setLogEnabled(shouldLog);
    }

    /**
     * Each static helper returns what Log returns when enabled and -1 when disabled, so a caller
     * can tell a dropped message from a written one.
     */
    static int v(final String tag, final String msg) {
        return sLogEnabled ? Log.v(tag, msg) : -1;
    }

    static int v(final String tag, final String msg, final Throwable tr) {
        return sLogEnabled ? Log.v(tag, msg, tr) : -1;
    }

    static int d(final String tag, final String msg) {
        return sLogEnabled ? Log.d(tag, msg) : -1;
    }

    static int d(final String tag, final String msg, final Throwable tr) {
        return sLogEnabled ? Log.d(tag, msg, tr) : -1;
    }

    static int i(final String tag, final String msg) {
        return sLogEnabled ? Log.i(tag, msg) : -1;
    }

    static int i(final String tag, final String msg, final Throwable tr) {
        return sLogEnabled ? Log.i(tag, msg, tr) : -1;
    }

    static int w(final String tag, final String msg) {
        return sLogEnabled ? Log.w(tag, msg) : -1;
    }

    static int w(final String tag, final String msg, final Throwable tr) {
        return sLogEnabled ? Log.w(tag, msg, tr) : -1;
    }

    /**
     * Passes an empty message, so the throwable's stack trace carries all the content.
     */
    static int w(final String tag, final Throwable tr) {
        return sLogEnabled ? Log.w(tag, "", tr) : -1;
    }

    static int e(final String tag, final String msg) {
        return sLogEnabled ? Log.e(tag, msg) : -1;
    }

    static int e(final String tag, final String msg, final Throwable tr) {
        return sLogEnabled ? Log.e(tag, msg, tr) : -1;
    }

    public void d(@NonNull final String message, final Object... parameters) {
        // The flag is checked before String.format, so disabled logging skips the formatting cost;
        // because the message is a format string, a literal percent sign must be written as %%.
        if (sLogEnabled) {
            // With two String arguments, Java picks the fixed-arity static d(String, String) over
            // this varargs method because it tries non-varargs overloads first, which keeps the
            // call from recursing.
            d(mTag, String.format(message, parameters));
        }
    }

    public void d(final Throwable t, @NonNull final String message, final Object... parameters) {
        if (sLogEnabled) {
            d(mTag, String.format(message, parameters), t);
        }
    }

    public void i(@NonNull final String message, final Object... parameters) {
        if (sLogEnabled) {
            i(mTag, String.format(message, parameters));
        }
    }

    public void i(final Throwable t, @NonNull final String message, final Object... parameters) {
        if (sLogEnabled) {
            i(mTag, String.format(message, parameters), t);
        }
    }

    public void w(@NonNull final String message, final Object... parameters) {
        if (sLogEnabled) {
            w(mTag, String.format(message, parameters));
        }
    }

    public void w(final Throwable t, @NonNull final String message, final Object... parameters) {
        if (sLogEnabled) {
            w(mTag, String.format(message, parameters), t);
        }
    }

    public void e(@NonNull final String message, final Object... parameters) {
        if (sLogEnabled) {
            e(mTag, String.format(message, parameters));
        }
    }

    public void e(final Throwable t, @NonNull final String message, final Object... parameters) {
        if (sLogEnabled) {
            e(mTag, String.format(message, parameters), t);
        }
    }
}
