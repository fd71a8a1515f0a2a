package com.solraren.android.internal;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.config.ProjectConfiguration;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.Strings;
import com.solraren.android.internal.validator.InSampleIntervalValidator;

import hugo.weaving.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ConfigurationCompositor {

    private static final Logger LOGGER = new Logger(ConfigurationCompositor.class.getSimpleName());

    // json key fields
    public static final String CS_PROJECT_ID = "cs_project_id";
    public static final String CONFIG_VERSION = "version";
    public static final String TRACKER_ACTIVE = "enabled";
    public static final String ANONYMIZE = "anonymize";
    public static final String TRACKER_ENDPOINT_URL = "endpoint";
    public static final String SAMPLE_RATE = "sample";
    public static final String STORAGE_MAX_ITEMS = "bucket";
    public static final String SCREEN_RECORD_ACTIVE = "screenshots";
    public static final String DEBUG_FLAG = "debug_flag";
    public static final String BLACKLISTED_VERSIONS = "blacklisted";

    @NonNull
    private final InSampleIntervalValidator mInSampleValidator;

    public ConfigurationCompositor(@NonNull InSampleIntervalValidator validator) {
        mInSampleValidator = validator;
    }

    /**
     * Build a project configuration based on the passed JSON Strings.
     * This method also updates whether the run is in the sampling interval.
     * The order of the argument is corresponding to the priority.
     * Meaning each configuration overrides the values set by the ones before it.
     *
     * @param data the data set to parse. Each string is a configuration in JSON format
     * @return {@link ProjectConfiguration} the resulting project configuration
     */
    @NonNull
    public ProjectConfiguration getRunConfiguration(@Nullable String... data) {
        ProjectConfiguration.Builder builder = ProjectConfiguration.builder();

        if (data != null) {
            // Strings are applied in array order, so a later configuration overrides an earlier
            // one field by field.
            for (String dataJson : data) {
                updateBuilderBasedOnJsonConfig(dataJson, builder);
            }
        } else {
            LOGGER.d("No data passed to config");
        }

        return builder.build();
    }

    /**
     * Build a new project configuration based on the passed source configuration (in POJO)
     * and the given JSON String.
     * This method also updates whether the run is in the sampling interval.
     * <p>
     * This method will keep any property that is not explicitly overridden by the json object fields
     *
     * @param config {@link ProjectConfiguration} the source configuration
     * @param data   JSON Object String representation
     * @return {@link ProjectConfiguration} the resulting project configuration
     */
    @CheckResult
    @NonNull
    @DebugLog
    public ProjectConfiguration updateRunConfigurationFromConfig(@NonNull ProjectConfiguration config,
                                                                 @Nullable String data) {
        ProjectConfiguration.Builder builder = ProjectConfiguration.builder();
        // Every field is copied first so that keys missing from the JSON keep the source
        // configuration's values.
        builder.csProjectId(config.getCsProjectId())
                .configVersion(config.getConfigVersion())
                .trackingEnabled(config.isTrackingEnabled())
                .screenShotsEnabled(config.isScreenShotEnabled())
                .anonymize(config.isAnonymousEnabled())
                .collectorEndpoint(config.getCollectorEndpoint())
                .samplingRate(config.getTrackingSampleRate())
                .debugFlag(config.getGodModeKey())
                .maxBucketSize(config.getMaxBucketSize())
                .blackListedVersionsList(config.getBlackListedVersionsList());

        updateBuilderBasedOnJsonConfig(data, builder);

        return builder.build();
    }

    public boolean validateConfig(@NonNull String dataJson) {
        // This is a plain substring test on the raw text, so the key name appearing anywhere, even
        // inside a value, passes; the JSON is not parsed.
        return dataJson.contains(CS_PROJECT_ID);
    }

    /**
     * Parse the <data> and update <builder> if a field is found.
     * <p>
     * If the field is not found, the builder will not be updated.
     *
     * @param data    the JSON string
     * @param builder target builder to populate
     */
    private void updateBuilderBasedOnJsonConfig(@Nullable String data,
                                                @NonNull ProjectConfiguration.Builder builder) {
        LOGGER.d("updating config with : %s", Strings.nullToEmpty(data));

        // Null or empty data returns before the try block, so the in-sample flag is not recomputed
        // for it and keeps the builder's current value.
        if (Strings.isNullOrEmpty(data)) {
            return;
        }

        try {
            JSONObject dataJSON = new JSONObject(data);
            // Every key is kept in the document, including those that only modules read.
            builder.document(dataJSON);

            // Each field defaults to the builder's current value, so keys absent from this JSON
            // keep what earlier sources set; this gives later strings priority over earlier ones.
            builder.csProjectId(opt(dataJSON, CS_PROJECT_ID, builder.getCsProjectId()));
            builder.configVersion(opt(dataJSON, CONFIG_VERSION, builder.getVersion()));
            // Boolean fields are taken as given by optBoolean, with no further filtering.
            builder.trackingEnabled(dataJSON.optBoolean(TRACKER_ACTIVE, builder.isTrackerEnabled()));
            builder.anonymize(dataJSON.optBoolean(ANONYMIZE, builder.isAnonymized()));
            builder.collectorEndpoint(opt(dataJSON, TRACKER_ENDPOINT_URL,
                    builder.getCollectorEndpoint()));
            builder.samplingRate(opt(dataJSON, SAMPLE_RATE, builder.getSampleRateValue()));
            builder.maxBucketSize(opt(dataJSON, STORAGE_MAX_ITEMS, builder.getMaxBucketSize()));
            builder.debugFlag(opt(dataJSON, DEBUG_FLAG, builder.getDebugFlag()));
            builder.screenShotsEnabled(
                    dataJSON.optBoolean(SCREEN_RECORD_ACTIVE, builder.isScreenShotEnabled()));
            builder.blackListedVersionsList(
                    opt(dataJSON, BLACKLISTED_VERSIONS, builder.getBlackListedVersionsList()));

        } catch (JSONException e) {
            LOGGER.w(e, "cannot parse JSon Object. Exception thrown: ");
        } finally {
            // This runs after a parse failure as well, so the in-sample flag is always recomputed
            // from the sample rate the builder holds, whether that came from this JSON or from
            // earlier sources.
            builder.inSamplingInterval(
                    mInSampleValidator.isInSampleInterval(builder.getSampleRateValue()));
        }
    }

    /**
     * Missing, non-numeric or negative values keep the default; for example, "bucket": -5 leaves
     * the previous bucket size unchanged.
     */
    private int opt(@NonNull JSONObject dataJSON, @NonNull String tag, int def) {
        int value = dataJSON.optInt(tag, def);
        if (value < 0) {
            value = def;
        }
        return value;
    }

    private float opt(@NonNull JSONObject dataJSON, @NonNull String tag, float def) {
        float value = (float) dataJSON.optDouble(tag, def);
        // also falls back to the default for NaN
        if (!(value >= 0)) {
            value = def;
        }
        return value;
    }

    @NonNull
    private String opt(@NonNull JSONObject dataJSON, @NonNull String tag, String def) {
        String value = dataJSON.optString(tag, def);
        // An empty string counts as absent, so "endpoint": "" keeps the previous endpoint.
        if (Strings.isNullOrEmpty(value)) {
            value = def;
        }
        return value;
    }
}
