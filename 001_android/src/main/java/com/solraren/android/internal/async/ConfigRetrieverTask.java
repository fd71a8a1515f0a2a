/*
 * Loads a project configuration in two stages and hands each result to a ConfigProviderCallback.
 * Before the background work, onPreExecute builds a default configuration and passes it straight
 * to onPostExecute, so the callback first gets that default paired with an empty
 * GodModeConfiguration. The default comes from the cached last client config or, when none is
 * cached, from the base config asset. doInBackground then decides whether a god mode configuration
 * applies and picks the debug or regular project config URL. It downloads that config, merges it
 * over the default through ConfigurationCompositor, saves the merged JSON and returns it, or
 * returns an invalid answer if the download failed. The default is kept in mDefaultConfig: it is
 * written on the UI thread and read on the worker thread, and AsyncTask runs onPreExecute before
 * doInBackground.
 */
package com.solraren.android.internal.async;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.config.GodModeConfiguration;
import com.solraren.android.internal.config.ProjectConfiguration;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.ConfigurationHelper;
import com.solraren.android.internal.util.HttpConnection;
import com.solraren.android.internal.util.Strings;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.validator.GodModeClipboardValidator;
import com.solraren.android.internal.validator.GodModeConfigValidator;

import java.net.HttpURLConnection;

/**
 * Task used to retrieve the configuration from the Project Configuration API.
 */
public class ConfigRetrieverTask extends AsyncTask<String, Void, ConfigRetrieverTask.ConfigProviderAnswer> {

    public static final String TAG = "ConfigRetrieverTask";

    /**
     * Receives each answer the task produces. The first comes synchronously from onPreExecute with
     * the default config. The second comes after doInBackground, unless the task was cancelled.
     */
    public interface ConfigProviderCallback {
        void processAnswer(@NonNull ConfigProviderAnswer answer);
    }

    @NonNull
    private final HttpConnection mHttpConnection;
    @NonNull
    private final ConfigProviderCallback mCallback;
    @NonNull
    private final Logger mLogger;
    @NonNull
    private final AssetManager mAssetsManager;
    @NonNull
    private final ConfigurationCompositor mConfigurationCompositor;
    @NonNull
    private final ConfigurationHelper mHelper;
    @NonNull
    private final UriBuilder mUriBuilder;
    @NonNull
    private final GodModeClipboardValidator mGodModeClipboardValidator;
    @NonNull
    private final GodModeConfigValidator mGodModeConfigValidator;
    /**
     * Set in onPreExecute because it is only known once the task is about to run. doInBackground
     * reads its god mode key and uses it as the base that the downloaded JSON is merged onto.
     */
    private ProjectConfiguration mDefaultConfig;

    public ConfigRetrieverTask(@NonNull ConfigProviderCallback callback,
                               @NonNull HttpConnection httpConnection,
                               @NonNull AssetManager assetManager,
                               @NonNull ConfigurationCompositor configurationCompositor,
                               @NonNull ConfigurationHelper helper,
                               @NonNull UriBuilder uriBuilder,
                               @NonNull GodModeClipboardValidator godModeClipboardValidator,
                               @NonNull GodModeConfigValidator godModeConfigValidator,
                               @NonNull Logger logger) {
        mCallback = callback;
        mHttpConnection = httpConnection;
        mAssetsManager = assetManager;
        mConfigurationCompositor = configurationCompositor;
        mHelper = helper;
        mUriBuilder = uriBuilder;
        mGodModeClipboardValidator = godModeClipboardValidator;
        mGodModeConfigValidator = godModeConfigValidator;
        mLogger = logger;
    }

    /**
     * Runs on the UI thread before doInBackground and must assign mDefaultConfig first, since the
     * background step dereferences it. Clipboard data is fetched here, before godModeConfiguration
     * checks the key on the worker thread. Calling onPostExecute directly gives the callback a
     * valid answer before any network call, and that early call also goes through the isCancelled
     * check.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Load the cached config, or the base config from assets if none is cached
        mDefaultConfig = fetchDefaultConfig();

        // Retrieve god mode clipboard data
        mGodModeClipboardValidator.fetchClipboardData();

        // Callback!
        onPostExecute(new ConfigProviderAnswer(mDefaultConfig, new GodModeConfiguration()));
    }

    /**
     * Runs on a worker thread and only reads the first argument, so an empty argument array makes
     * projectIds[0] throw. A god mode configuration is replaced by an empty one unless the
     * validator accepts it for this project id, so the result never carries an unaccepted one.
     * Only an accepted configuration that asks for the debug config switches the URL to the debug
     * endpoint.
     */
    @Override
    protected ConfigProviderAnswer doInBackground(String... projectIds) {
        String projectId = projectIds[0];
        GodModeConfiguration godModeConfiguration = godModeConfiguration();
        boolean godModeValid = mGodModeConfigValidator.isGodModeValidFor(projectId, godModeConfiguration);
        if (!godModeValid) {
            godModeConfiguration = new GodModeConfiguration();
        }
        // There is 2 cases, we choose to use the debug config, or we use the project config
        String projectConfigUrl = godModeValid && godModeConfiguration.shouldUseDebugConfig() ? mUriBuilder.buildProjectConfigUrlForDebug(projectId) :
                mUriBuilder.buildProjectConfigUrl(projectId);

        // A null body (non-200 status or empty response) ends the task with an invalid answer. In
        // that case nothing is saved, and the default delivered from onPreExecute stays the only
        // valid answer the callback gets.
        String jsonString = fetchConfig(projectConfigUrl);
        if (jsonString == null) {
            return ConfigProviderAnswer.invalid();
        }

        // Update the run config from the retrieved config
        ProjectConfiguration projectConfiguration = mConfigurationCompositor.updateRunConfigurationFromConfig(mDefaultConfig, jsonString);
        // Saved on the worker thread before returning, so the save is done by the time the
        // callback sees the merged configuration.
        mHelper.setLastConfig(projectConfiguration.toJson().toString());
        return new ConfigProviderAnswer(projectConfiguration, godModeConfiguration);
    }

    /**
     * Reached twice per run: directly from onPreExecute, and by AsyncTask after doInBackground. A
     * cancelled task notifies nobody, and a null result is dropped, though doInBackground itself
     * never returns null.
     */
    @Override
    protected void onPostExecute(ConfigProviderAnswer result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        // We can notify now
        if (null != result) {
            mCallback.processAnswer(result);
        }
    }

    /**
     * Retrieves the god mode configuration when the god mode key is verified.
     *
     * @return the loaded god mode configuration
     */
    @NonNull
    private GodModeConfiguration godModeConfiguration() {
        // The key from the default config is checked by the validator that fetched clipboard data
        // in onPreExecute. Only a verified key triggers the extra request to the god mode
        // endpoint. If that request fails, fetchConfig returns null and load receives null, the
        // same input as the unverified branch.
        if (mGodModeClipboardValidator.isGodModeKeyVerified(mDefaultConfig.getGodModeKey())) {
            String godModeConfig = fetchConfig(mUriBuilder.godModeConfigEndpoint());
            return GodModeConfiguration.load(godModeConfig);
        } else {
            return GodModeConfiguration.load(null);
        }
    }

    /**
     * Performs a GET with no form data and returns the body only for status 200 with a non-empty
     * body. Every other case logs and returns null.
     */
    @Nullable
    private String fetchConfig(@NonNull String path) {
        HttpConnection.HttpResponse projectResult = mHttpConnection.performGetWithFormdata(path, null);
        // When the request succeed
        if (projectResult.getStatus() == HttpURLConnection.HTTP_OK) {
            mLogger.d("Got HTTP_OK for path: [%s]", path);
            // Get the String Response
            String stringResponse = projectResult.getStringResponse();
            if (!TextUtils.isEmpty(stringResponse)) {
                return stringResponse;
            }
        }
        // Otherwise we display a log according to the error in case it's something more
        // important (like a 404 error)
        if (projectResult.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
            mLogger.e("Got HTTP_NOT_FOUND for path [%s]", path);
        }
        // Any status above 200 counts here, so a 500 writes this line and then the generic
        // message, and a 404 writes both the line above and this one. A 200 with an empty body
        // skips both status checks and logs only the generic message.
        if (projectResult.getStatus() > HttpURLConnection.HTTP_OK) {
            mLogger.e("Got HTTP Status: [%d] for path: [%s]", projectResult.getStatus(), path);
        }
        String errorMsg = "Invalid ProjectId provided. Please verify the project ID you" +
                " provided when making the call to the SolraRenSDK. \n" +
                " SolraRen Exiting...";
        Log.e("SolraRen", errorMsg);
        return null;
    }

    /**
     * A null or empty cached string counts as no cache, so the base asset config is used instead.
     * Either string is turned into a run configuration by the compositor.
     */
    @NonNull
    private ProjectConfiguration fetchDefaultConfig() {
        String configs;
        if (hasCachedConfig()) {
            mLogger.d("has configuration saved");
            configs = mHelper.getLastClientConfig();
        } else {
            mLogger.d("No configuration saved - Loading Base Config");
            configs = mAssetsManager.loadBaseConfigFromAsset();
        }
        return mConfigurationCompositor.getRunConfiguration(configs);
    }

    private boolean hasCachedConfig() {
        return !Strings.isNullOrEmpty(mHelper.getLastClientConfig());
    }

    /**
     * Result of one retrieval stage. The two-argument constructor always marks an answer valid,
     * while invalid() leaves both configurations null, so callers should check isValid before
     * reading them.
     */
    public static class ConfigProviderAnswer {

        @Nullable
        private final ProjectConfiguration mProjectConfiguration;
        @Nullable
        private final GodModeConfiguration mGodModeConfiguration;
        private final boolean mIsValid;

        ConfigProviderAnswer(@NonNull ProjectConfiguration projectConfiguration,
                             @Nullable GodModeConfiguration godModeConfiguration) {
            this(projectConfiguration, godModeConfiguration, true);
        }

        ConfigProviderAnswer(@Nullable ProjectConfiguration projectConfiguration,
                             @Nullable GodModeConfiguration godModeConfiguration, boolean isValid) {
            mProjectConfiguration = projectConfiguration;
            mGodModeConfiguration = godModeConfiguration;
            mIsValid = isValid;
        }

        @NonNull
        static ConfigProviderAnswer invalid() {
            return new ConfigProviderAnswer(null, null, false);
        }

        @Nullable
        public GodModeConfiguration godModeConfiguration() {
            return mGodModeConfiguration;
        }

        @Nullable
        public ProjectConfiguration projectConfiguration() {
            return mProjectConfiguration;
        }

        public boolean isValid() {
            return mIsValid;
        }
    }
}
