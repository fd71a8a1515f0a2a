/*
 * Gathers the device, app and network facts that the SDK reports, reading each from the
 * Application given at construction when asked; only the app version is read once, in the
 * constructor. Battery readings come from the sticky battery broadcast, connection and carrier
 * from system services, and the configuration server URL from the host app's manifest meta-data,
 * with BuildConfig's default as the fallback. Failed platform lookups become neutral values such
 * as 0, "", OFFLINE, CONNECTIVITY_ERROR or a null version, not exceptions.
 */
package com.solraren.android.internal;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.solraren.android.BuildConfig;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.util.MathUtil;
import com.solraren.android.internal.util.Strings;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK reports about the device, the app and the host app's settings.
 */
public class DeviceInfo {

    /**
     * Manifest meta-data with which the host app names the configuration server.
     */
    public static final String CONFIG_SERVER_URL = "com.solraren.android.CONFIG_URL";

    /**
     * Divisor that turns the byte counts from Runtime into kilobytes.
     */
    private static final int BYTES_PER_KB = 1024;
    /**
     * Percent scale: the default for a missing EXTRA_SCALE and the upper bound of the clamp.
     */
    private static final int BATTERY_FULL = 100;

    private final Logger mLogger = new Logger("DeviceInfo");

    @NonNull
    private final Application mApplication;

    @Nullable
    private final String mAppVersion;

    public DeviceInfo(@NonNull Application application) {
        mApplication = application;
        // If the package lookup fails, the version stays null for the object's lifetime.
        mAppVersion = appVersion(application);
    }

    /**
     * Free heap in KB: what the VM may still allocate.
     */
    public int getCurrentAvailableFreeHeapMemory(@NonNull Runtime runtime) {
        // Used heap is the reserved heap minus the free part of it: total 64 MB with 16 MB free
        // gives 48 MB used.
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Headroom is the max heap minus used: 256 MB max with 48 MB used gives 208 MB, or 212992
        // KB, narrowed to int by MathUtil.safeLongToInt.
        return MathUtil.safeLongToInt((runtime.maxMemory() - used) / BYTES_PER_KB);
    }

    public int getBatteryLevelNow() {
        Intent battery = batteryStatus();
        // With no battery broadcast, the level reads as 0 percent.
        if (battery == null) {
            return 0;
        }
        // Floored at 1 so a reported scale of 0 cannot divide by zero.
        int scale = Math.max(1, battery.getIntExtra(BatteryManager.EXTRA_SCALE, BATTERY_FULL));
        // Converts to percent with truncating division: level 150 on scale 200 gives 150 * 100 /
        // 200 = 75.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * BATTERY_FULL / scale;
        // Clamped to 0..100, so a level of -1 reports 0.
        return Math.max(0, Math.min(BATTERY_FULL, level));
    }

    public boolean isDeviceCharging() {
        Intent battery = batteryStatus();
        // EXTRA_PLUGGED is 0 on battery and nonzero for any power source, so every plugged type
        // counts as charging, while a missing broadcast counts as not charging.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    private Intent batteryStatus() {
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without keeping any registration; the result may be null.
        return mApplication.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @NonNull
    public String getCarrierName() {
        TelephonyManager telephony = (TelephonyManager) mApplication.getSystemService(Application.TELEPHONY_SERVICE);
        // A missing service or a null operator name both give "".
        return telephony == null ? "" : Strings.nullToEmpty(telephony.getNetworkOperatorName());
    }

    @ActionEvent.ConnectionType
    public int getActiveConnectionType() {
        ConnectivityManager connectivity = (ConnectivityManager) mApplication.getSystemService(Application.CONNECTIVITY_SERVICE);
        try {
            // A missing connectivity service is treated like having no active network.
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return ActionEvent.OFFLINE;
            }
            // Any non-mobile network type, not only Wi-Fi, is reported as WIFI.
            if (network.getType() != ConnectivityManager.TYPE_MOBILE) {
                return ActionEvent.WIFI;
            }
            // Among mobile subtypes only LTE maps to LTE and the four HSPA variants to HSPA; every
            // other subtype falls through to EDGE.
            switch (network.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return ActionEvent.LTE;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return ActionEvent.HSPA;
                default:
                    return ActionEvent.EDGE;
            }
        } catch (SecurityException e) {
            // Reading network state without the needed permission throws, and this reports it as
            // its own type.
            return ActionEvent.CONNECTIVITY_ERROR;
        }
    }

    @ActionEvent.OrientationType
    public int getScreenOrientation() {
        // Every orientation other than landscape, undefined included, is reported as portrait.
        return mApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActionEvent.ORIENTATION_LANDSCAPE : ActionEvent.ORIENTATION_PORTRAIT;
    }

    /**
     * Versions of the SDK, the OS and the app.
     */
    @NonNull
    public JSONObject getVersionOrigin() {
        JSONObject versions = new JSONObject();
        try {
            versions.put("sdk", BuildConfig.VERSION_NAME);
            versions.put("os", Build.VERSION.RELEASE);
            // When the version is null, put removes the key, so "app" is absent from the object.
            versions.put("app", mAppVersion);
        } catch (JSONException e) {
            // Keys put before the failure stay in, so the returned object can be partial.
            mLogger.w(e, "Incomplete version origin");
        }
        return versions;
    }

    @Nullable
    private static String appVersion(@NonNull Application application) {
        try {
            // Flags 0 suffice because only versionName is read.
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @NonNull
    public String getDeviceType() {
        return Build.MODEL;
    }

    @NonNull
    public String getOsName() {
        return "android";
    }

    @NonNull
    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @NonNull
    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Events come from a native app rather than a web page.
     */
    @NonNull
    public String getTypeOrigin() {
        return "app";
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    @NonNull
    public String getDeviceResolution() {
        DisplayMetrics metrics = mApplication.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The host app's {@link #CONFIG_SERVER_URL} meta-data, or the SDK's default server.
     */
    @NonNull
    public String getConfigServerUrl() {
        try {
            // GET_META_DATA is needed, or metaData comes back null.
            Bundle metaData = mApplication.getPackageManager()
                    .getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A value that is not a string reads as null here and falls back to the default; an
            // empty string is returned as given.
            if (metaData != null && metaData.getString(CONFIG_SERVER_URL) != null) {
                return metaData.getString(CONFIG_SERVER_URL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.w(e, "No application info");
        }
        // Reached when the meta-data is absent or the application info lookup fails.
        return BuildConfig.PROJECT_CONFIG_URL;
    }
}
