/*
 * Holds the project configuration the session works with as an immutable value, made through
 * Builder, which gathers the core's typed settings plus a JSON document of every key it is given.
 * build snapshots that document as a string; toJson parses it again and writes the typed values
 * over the core's keys, so each call returns a new object the caller may change. Typed values win
 * over same-named keys in the document, and keys the core does not know pass through untouched.
 * The in-sample flag exists only as a typed field.
 */
package com.solraren.android.internal.config;

import android.support.annotation.NonNull;

import com.solraren.android.internal.logging.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import static com.solraren.android.internal.ConfigurationCompositor.ANONYMIZE;
import static com.solraren.android.internal.ConfigurationCompositor.BLACKLISTED_VERSIONS;
import static com.solraren.android.internal.ConfigurationCompositor.CONFIG_VERSION;
import static com.solraren.android.internal.ConfigurationCompositor.CS_PROJECT_ID;
import static com.solraren.android.internal.ConfigurationCompositor.DEBUG_FLAG;
import static com.solraren.android.internal.ConfigurationCompositor.SAMPLE_RATE;
import static com.solraren.android.internal.ConfigurationCompositor.SCREEN_RECORD_ACTIVE;
import static com.solraren.android.internal.ConfigurationCompositor.STORAGE_MAX_ITEMS;
import static com.solraren.android.internal.ConfigurationCompositor.TRACKER_ACTIVE;
import static com.solraren.android.internal.ConfigurationCompositor.TRACKER_ENDPOINT_URL;

/**
 * The project configuration in use. The defaults track nothing until a configuration turns
 * tracking on. The document keeps every key of the JSON it was built from, so the keys that other
 * modules read are stored along with the core's own.
 */
public final class ProjectConfiguration {

    /**
     * Builder default for the max bucket size, written under STORAGE_MAX_ITEMS by toJson.
     */
    private static final int DEFAULT_BUCKET_SIZE = 100;

    private final int mCsProjectId;
    private final int mConfigVersion;
    private final boolean mTrackingEnabled;
    private final boolean mScreenShotEnabled;
    private final boolean mAnonymousEnabled;
    @NonNull
    private final String mCollectorEndpoint;
    private final float mTrackingSampleRate;
    @NonNull
    private final String mGodModeKey;
    private final int mMaxBucketSize;
    @NonNull
    private final String mBlackListedVersionsList;
    private final boolean mInSampleInterval;
    @NonNull
    private final String mDocument;

    private ProjectConfiguration(@NonNull Builder builder) {
        mCsProjectId = builder.mCsProjectId;
        mConfigVersion = builder.mVersion;
        mTrackingEnabled = builder.mTrackerEnabled;
        mScreenShotEnabled = builder.mScreenShotEnabled;
        mAnonymousEnabled = builder.mAnonymized;
        mCollectorEndpoint = builder.mCollectorEndpoint;
        mTrackingSampleRate = builder.mSampleRate;
        mGodModeKey = builder.mDebugFlag;
        mMaxBucketSize = builder.mMaxBucketSize;
        mBlackListedVersionsList = builder.mBlackListedVersionsList;
        mInSampleInterval = builder.mInSamplingInterval;
        // Snapshot as a string, so later document calls on the same builder cannot change this
        // configuration.
        mDocument = builder.mDocument.toString();
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public int getCsProjectId() {
        return mCsProjectId;
    }

    public int getConfigVersion() {
        return mConfigVersion;
    }

    public boolean isTrackingEnabled() {
        return mTrackingEnabled;
    }

    public boolean isScreenShotEnabled() {
        return mScreenShotEnabled;
    }

    public boolean isAnonymousEnabled() {
        return mAnonymousEnabled;
    }

    @NonNull
    public String getCollectorEndpoint() {
        return mCollectorEndpoint;
    }

    public float getTrackingSampleRate() {
        return mTrackingSampleRate;
    }

    @NonNull
    public String getGodModeKey() {
        return mGodModeKey;
    }

    public int getMaxBucketSize() {
        return mMaxBucketSize;
    }

    @NonNull
    public String getBlackListedVersionsList() {
        return mBlackListedVersionsList;
    }

    public boolean isInSampleInterval() {
        return mInSampleInterval;
    }

    /**
     * The document with the core's keys set to this configuration's values, in the form that
     * ConfigurationCompositor reads back. The in-sample flag is not written: it is recomputed.
     */
    @NonNull
    public JSONObject toJson() {
        // Kept if parsing the stored text fails, so the result is then an empty object; if a later
        // put fails, the parsed document with only the keys put so far is returned.
        JSONObject json = new JSONObject();
        try {
            // Parsed again on each call, so callers never share or alter the stored text.
            json = new JSONObject(mDocument);
            // The typed values overwrite any same-named keys from the document.
            json.put(CS_PROJECT_ID, mCsProjectId);
            json.put(CONFIG_VERSION, mConfigVersion);
            json.put(TRACKER_ACTIVE, mTrackingEnabled);
            json.put(ANONYMIZE, mAnonymousEnabled);
            json.put(TRACKER_ENDPOINT_URL, mCollectorEndpoint);
            json.put(STORAGE_MAX_ITEMS, mMaxBucketSize);
            json.put(DEBUG_FLAG, mGodModeKey);
            json.put(SCREEN_RECORD_ACTIVE, mScreenShotEnabled);
            json.put(BLACKLISTED_VERSIONS, mBlackListedVersionsList);
            // The float widens to double, so 0.1f is written as 0.10000000149011612; a NaN or
            // infinite rate makes put throw, which the catch below handles.
            json.put(SAMPLE_RATE, mTrackingSampleRate);
        } catch (JSONException e) {
            new Logger("ProjectConfiguration").w(e, "Incomplete configuration JSON");
        }
        return json;
    }

    public static final class Builder {

        private int mCsProjectId = 0;
        private int mVersion = 0;
        private boolean mTrackerEnabled = false;
        private boolean mScreenShotEnabled = false;
        private boolean mAnonymized = false;
        @NonNull
        private String mCollectorEndpoint = "";
        private float mSampleRate = 1f;
        @NonNull
        private String mDebugFlag = "";
        private int mMaxBucketSize = DEFAULT_BUCKET_SIZE;
        @NonNull
        private String mBlackListedVersionsList = "";
        /**
         * Kept only in the typed field, since toJson never writes it.
         */
        private boolean mInSamplingInterval = false;
        @NonNull
        private final JSONObject mDocument = new JSONObject();

        private Builder() {
        }

        @NonNull
        public Builder csProjectId(int csProjectId) {
            mCsProjectId = csProjectId;
            return this;
        }

        @NonNull
        public Builder configVersion(int version) {
            mVersion = version;
            return this;
        }

        @NonNull
        public Builder trackingEnabled(boolean trackingEnabled) {
            mTrackerEnabled = trackingEnabled;
            return this;
        }

        @NonNull
        public Builder screenShotsEnabled(boolean screenShotsEnabled) {
            mScreenShotEnabled = screenShotsEnabled;
            return this;
        }

        @NonNull
        public Builder anonymize(boolean anonymize) {
            mAnonymized = anonymize;
            return this;
        }

        @NonNull
        public Builder collectorEndpoint(@NonNull String collectorEndpoint) {
            mCollectorEndpoint = collectorEndpoint;
            return this;
        }

        @NonNull
        public Builder samplingRate(float samplingRate) {
            mSampleRate = samplingRate;
            return this;
        }

        @NonNull
        public Builder debugFlag(@NonNull String debugFlag) {
            mDebugFlag = debugFlag;
            return this;
        }

        @NonNull
        public Builder maxBucketSize(int maxBucketSize) {
            mMaxBucketSize = maxBucketSize;
            return this;
        }

        @NonNull
        public Builder blackListedVersionsList(@NonNull String blackListedVersionsList) {
            mBlackListedVersionsList = blackListedVersionsList;
            return this;
        }

        @NonNull
        public Builder inSamplingInterval(boolean inSamplingInterval) {
            mInSamplingInterval = inSamplingInterval;
            return this;
        }

        /**
         * Copies every key of the JSON into the document; a later JSON replaces earlier values.
         */
        @NonNull
        public Builder document(@NonNull JSONObject json) {
            // Shallow copy: nested objects and arrays stay shared with the caller's JSON until
            // build turns them into text.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    // Replaces an earlier value under the same key, so giving {"a":1} and then
                    // {"a":2} leaves a as 2.
                    mDocument.put(key, json.get(key));
                } catch (JSONException e) {
                    // A key whose put fails is skipped, and the remaining keys are still copied.
                    new Logger("ProjectConfiguration").w(e, "Key %s left out", key);
                }
            }
            return this;
        }

        public int getCsProjectId() {
            return mCsProjectId;
        }

        public int getVersion() {
            return mVersion;
        }

        public boolean isTrackerEnabled() {
            return mTrackerEnabled;
        }

        public boolean isAnonymized() {
            return mAnonymized;
        }

        @NonNull
        public String getCollectorEndpoint() {
            return mCollectorEndpoint;
        }

        public float getSampleRateValue() {
            return mSampleRate;
        }

        public int getMaxBucketSize() {
            return mMaxBucketSize;
        }

        @NonNull
        public String getDebugFlag() {
            return mDebugFlag;
        }

        public boolean isScreenShotEnabled() {
            return mScreenShotEnabled;
        }

        @NonNull
        public String getBlackListedVersionsList() {
            return mBlackListedVersionsList;
        }

        @NonNull
        public ProjectConfiguration build() {
            // Each build snapshots the current state; the builder stays usable for further
            // settings and another build.
            return new ProjectConfiguration(this);
        }
    }
}
