/*
 * Each method parses a base URL, appends path segments with Uri.Builder and returns the text.
 * Configuration URLs start from the server that DeviceInfo reports, while events and screenshots
 * URLs start from the endpoint the caller passes.
 */
package com.solraren.android.internal.util;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.solraren.android.internal.DeviceInfo;

/**
 * Builds the SDK's URLs: configurations under the configuration server that the host app names,
 * events and screenshots under the collector endpoint of the project configuration.
 */
public class UriBuilder {

    @NonNull
    private final DeviceInfo mDeviceInfo;

    public UriBuilder(@NonNull DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    @NonNull
    public String buildProjectConfigUrl(@NonNull String projectId) {
        return configServer().appendPath(projectId).toString();
    }

    @NonNull
    public String buildProjectConfigUrlForDebug(@NonNull String projectId) {
        return configServer().appendPath("debug").appendPath(projectId).toString();
    }

    @NonNull
    public String godModeConfigEndpoint() {
        return configServer().appendPath("godmode").toString();
    }

    @NonNull
    public String buildEventsUrl(@NonNull String endpoint) {
        return Uri.parse(endpoint).buildUpon().appendPath("events").toString();
    }

    @NonNull
    public String buildScreenshotsUrl(@NonNull String endpoint) {
        return Uri.parse(endpoint).buildUpon().appendPath("screenshots").toString();
    }

    @NonNull
    private Uri.Builder configServer() {
        // A fresh builder per call keeps segments appended by one method out of the URLs of later
        // calls.
        return Uri.parse(mDeviceInfo.getConfigServerUrl()).buildUpon();
    }
}
