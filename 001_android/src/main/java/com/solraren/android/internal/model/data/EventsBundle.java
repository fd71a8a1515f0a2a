/*
 * Packs a list of serialized events together with the project, the user, the anonymizer setting
 * and the device details they are sent with. Only the payload is set through the builder.
 * Everything else is read from the current session and the app component when build runs. A bundle
 * therefore reflects the session at build time, not at the time its events were made. Fields are
 * final and each getter returns its field.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.util.Strings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The events of one bucket with what they share: project, user and device.
 */
public final class EventsBundle {

    @NonNull
    private final String mProjectId;
    @NonNull
    private final String mUserId;
    @NonNull
    private final String mDeviceType;
    @NonNull
    private final String mOsName;
    @NonNull
    private final String mDeviceLanguage;
    private final boolean mAnonymizerEnabled;
    @NonNull
    private final String mTimezone;
    @NonNull
    private final String mTypeOrigin;
    @NonNull
    private final String mDeviceResolution;
    @NonNull
    private final JSONArray mPayload;

    /**
     * Everything but the payload comes from the current session and the device.
     */
    private EventsBundle(@NonNull final BundleBuilder builder) {
        // The session is read when build runs, so a session component must exist then; the session
        // itself is not stored.
        final Session session = SingletonProvider.getSessionComponent().getSession();
        final DeviceInfo deviceInfo = SingletonProvider.getAppComponent().getDeviceInfo();
        mProjectId = session.getProjectId();
        // The user id goes through Strings.nullToEmpty, while the project id is taken as the
        // session gives it.
        mUserId = Strings.nullToEmpty(session.getUserId());
        // Read from the session's run configuration at build time, so a bundle built after the
        // setting changes carries the new value.
        mAnonymizerEnabled = session.getRunConfiguration().isAnonymousEnabled();
        mDeviceType = deviceInfo.getDeviceType();
        mOsName = deviceInfo.getOsName();
        mDeviceLanguage = deviceInfo.getDeviceLanguage();
        mTimezone = deviceInfo.getTimezone();
        mTypeOrigin = deviceInfo.getTypeOrigin();
        mDeviceResolution = deviceInfo.getDeviceResolution();
        // Takes the builder's array as it stands; a later setPayload on the builder replaces the
        // builder's array and leaves this one untouched.
        mPayload = builder.mPayload;
    }

    @NonNull
    public String getProjectId() {
        return mProjectId;
    }

    @NonNull
    public String getUserId() {
        return mUserId;
    }

    @NonNull
    public String getDeviceType() {
        return mDeviceType;
    }

    @NonNull
    public String getOsName() {
        return mOsName;
    }

    @NonNull
    public String getDeviceLanguage() {
        return mDeviceLanguage;
    }

    public boolean isAnonymizerEnabled() {
        return mAnonymizerEnabled;
    }

    @NonNull
    public String getTimezone() {
        return mTimezone;
    }

    @NonNull
    public String getTypeOrigin() {
        return mTypeOrigin;
    }

    @NonNull
    public String getDeviceResolution() {
        return mDeviceResolution;
    }

    @NonNull
    public JSONArray getPayload() {
        return mPayload;
    }

    public static class BundleBuilder {
        @NonNull
        private JSONArray mPayload = new JSONArray();

        @NonNull
        public BundleBuilder setPayload(@NonNull final List<JSONObject> payload) {
            // Each call replaces the whole payload: a list of three JSON objects gives an array of
            // those three, in list order.
            mPayload = new JSONArray(payload);
            return this;
        }

        @NonNull
        public EventsBundle build() {
            return new EventsBundle(this);
        }
    }
}
