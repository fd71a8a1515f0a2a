/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each getter returns the
 * stored value, or the given default when the key is absent. Each put opens an editor and applies
 * a single change, so a write is visible in memory at once and reaches disk later.
 */
package com.solraren.android.internal.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;

/**
 * The SDK's one preferences file, shared by the core and its modules.
 */
public class PrefsHelper {

    /**
     * Changing this name points every reader at a new, empty file, while earlier values stay in
     * the old one.
     */
    private static final String PREFERENCES_NAME = "solraren";

    @NonNull
    private final SharedPreferences mPreferences;

    public PrefsHelper(@NonNull Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key stored under another type makes getInt throw ClassCastException.
     */
    public int getInt(@NonNull String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(@NonNull String key, int value) {
        // apply returns before the write reaches disk, so a crash right after may lose it; reads
        // in this process see the new value at once.
        mPreferences.edit().putInt(key, value).apply();
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public void putFloat(@NonNull String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so the next getString returns its default.
     */
    public void putString(@NonNull String key, @Nullable String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * The returned set must not be modified.
     */
    @Nullable
    public Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defaultValue) {
        return mPreferences.getStringSet(key, defaultValue);
    }

    public void putStringSet(@NonNull String key, @NonNull Set<String> value) {
        mPreferences.edit().putStringSet(key, value).apply();
    }
}
