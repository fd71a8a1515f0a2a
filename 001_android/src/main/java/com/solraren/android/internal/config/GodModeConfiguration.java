/*
 * Parses the god mode JSON into an immutable value of three flags and a list of project ids. load
 * builds one from JSON: a missing key reads as false or as an empty list, while any parse error
 * throws away the whole document, not just the bad entry, and yields the all-off instance.
 */
package com.solraren.android.internal.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The god mode document: whether god mode is on, what it turns on, and the projects it is for.
 * A new instance has everything off.
 */
public class GodModeConfiguration {

    /**
     * Keys that load reads; a missing boolean key reads as false through optBoolean.
     */
    static final String GOD_MODE = "god_mode";
    static final String LOGGING = "logging";
    static final String DEBUG_CONFIG = "debug_config";
    static final String PROJECTS = "projects";

    private final boolean mGodModeEnabled;
    private final boolean mLoggingEnabled;
    private final boolean mUseDebugConfig;
    @NonNull
    private final List<String> mProjectIds;

    public GodModeConfiguration() {
        this(false, false, false, Collections.<String>emptyList());
    }

    private GodModeConfiguration(boolean godModeEnabled, boolean loggingEnabled, boolean useDebugConfig,
                                 @NonNull List<String> projectIds) {
        mGodModeEnabled = godModeEnabled;
        mLoggingEnabled = loggingEnabled;
        mUseDebugConfig = useDebugConfig;
        // Stored as given: load passes a fresh ArrayList, and the no-argument constructor an
        // immutable empty list.
        mProjectIds = projectIds;
    }

    /**
     * Null, empty or invalid JSON gives a configuration with everything off.
     */
    @NonNull
    public static GodModeConfiguration load(@Nullable String json) {
        // Returns early because JSONObject would throw on empty text.
        if (Strings.isNullOrEmpty(json)) {
            return new GodModeConfiguration();
        }
        try {
            JSONObject document = new JSONObject(json);
            List<String> projectIds = new ArrayList<>();
            // Null when the key is absent or holds something other than an array, and the loop
            // condition then adds no ids.
            JSONArray projects = document.optJSONArray(PROJECTS);
            for (int i = 0; projects != null && i < projects.length(); i++) {
                // An element that getString cannot return throws, and the catch below drops the
                // flags too.
                projectIds.add(projects.getString(i));
            }
            return new GodModeConfiguration(document.optBoolean(GOD_MODE), document.optBoolean(LOGGING),
                    document.optBoolean(DEBUG_CONFIG), projectIds);
        } catch (JSONException e) {
            // Same all-off result as for null or empty input.
            return new GodModeConfiguration();
        }
    }

    public boolean isGodModeEnabled() {
        return mGodModeEnabled;
    }

    public boolean isLoggingEnabled() {
        return mLoggingEnabled;
    }

    public boolean shouldUseDebugConfig() {
        return mUseDebugConfig;
    }

    @NonNull
    public List<String> getProjectIds() {
        return mProjectIds;
    }
}
