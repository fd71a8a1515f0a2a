/*
 * Tracks one analytics session for an Android application. startSession bumps a session counter
 * kept in preferences, hands it to the events processor, loads or creates a stored user id, and
 * starts a config retriever task for the project. When that task answers with a valid
 * configuration, startListeners checks the tracking flag and sample interval and either registers
 * activity-lifecycle and component callbacks on the application or stops the session. stopSession
 * sends app-hide and app-exit events, flushes pending events, unregisters the callbacks, detaches
 * the glass pane and cancels the retriever. Attaching, detaching, pausing and resuming all go to
 * the injected glass pane, and each attach is counted as a screen.
 */
package com.solraren.android.internal;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.solraren.android.SolraRen;
import com.solraren.android.internal.async.ConfigRetrieverTask;
import com.solraren.android.internal.config.GodModeConfiguration;
import com.solraren.android.internal.config.ProjectConfiguration;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.events.processing.EventsProcessor;
import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.listeners.CsActivityCallbacks;
import com.solraren.android.internal.listeners.CsComponentChange;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.model.EventsFactory;
import com.solraren.android.internal.model.JsonProxy;
import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.model.data.AppExitEvent;
import com.solraren.android.internal.model.data.AppHideEvent;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.ui.glasspane.IGlassPane;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.ConfigurationHelper;
import com.solraren.android.internal.util.HttpConnection;
import com.solraren.android.internal.util.Strings;

import hugo.weaving.DebugLog;

import java.util.UUID;

/**
 * Describes a solraren user session.
 * Session manages the listeners registered on the application.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Session {

    // Preferences key that holds the last session id handed out, so the counter survives between
    // sessions.
    private final static String SESSIONID = "sid";

    @NonNull
    private final String mProjectId;

    // Set to true only in startListeners once tracking passes, and reset at the end of
    // stopSession. stopSession uses it to decide whether there are events to send and callbacks to
    // unregister.
    @VisibleForTesting
    boolean mSessionIsValid = false;

    @NonNull
    @VisibleForTesting PrefsHelper mPreferences;

    @NonNull
    private final IGlassPane mGlassPane;
    @NonNull
    private final EventsProcessor mEventsProcessor;
    @NonNull
    private final AssetManager mAssets;

    // Null until startListeners registers the callbacks. Null here and in mComponentListener
    // together means nothing is registered yet, which is the check that prevents registering
    // twice.
    @Nullable
    @VisibleForTesting
    CsActivityCallbacks mActivityListener = null;

    @NonNull
    @VisibleForTesting ConfigurationHelper mHelper;

    @NonNull
    private final ConfigurationCompositor mCompositor;

    // Incremented only by attachGlassPane and never decremented, so it counts attaches, not
    // activities currently shown.
    private int mScreenCount = 0;

    @NonNull
    private final Application mApplication;

    @NonNull
    private final DeviceInfo mDeviceInfo;

    // Stays 0 until loadSessionId assigns it in startSession.
    private int mSessionId;

    @Nullable
    private String mUserId = null;

    // An empty builder's defaults apply until a valid answer arrives. shouldTrackSession,
    // canTakeScreenShots and the bucket size all read whatever is here at call time.
    @NonNull
    private ProjectConfiguration mProjectConfig = ProjectConfiguration.builder().build();

    @NonNull
    private GodModeConfiguration mGodModeConfiguration = new GodModeConfiguration();

    private CsComponentChange mComponentListener = null;

    private final Logger mLog = new Logger("Session");

    // The newest retriever is kept so that a repeated startSession or a stopSession can cancel it.
    private ConfigRetrieverTask mConfigRetrieverTask;

    private final TasksFactory mTasksFactory;
    private final EventsFactory mEventsFactory;
    private final JsonProxy mJsonProxy;

    public Session(@NonNull final Application application,
                   @NonNull String projectId,
                   @NonNull PrefsHelper preferences,
                   @NonNull IGlassPane glassPane,
                   @NonNull EventsProcessor eventsProcessor,
                   @NonNull AssetManager assetManager,
                   @NonNull DeviceInfo deviceInfo,
                   @NonNull ConfigurationCompositor configurationCompositor,
                   @NonNull TasksFactory tasksFactory,
                   @NonNull EventsFactory eventsFactory,
                   @NonNull JsonProxy jsonProxy) {
        mProjectId = projectId;
        mPreferences = preferences;
        mEventsProcessor = eventsProcessor;
        mAssets = assetManager;
        mCompositor = configurationCompositor;
        mGlassPane = glassPane;
        mApplication = application;
        mDeviceInfo = deviceInfo;
        mTasksFactory = tasksFactory;
        mEventsFactory = eventsFactory;
        mJsonProxy = jsonProxy;
        // Built here instead of injected. The field is left non-final so tests can replace it.
        mHelper = new ConfigurationHelper();
    }

    public int getSessionId() {
        return mSessionId;
    }

    @Nullable
    public String getUserId() {
        return mUserId;
    }

    @NonNull
    public EventsFactory getEventsFactory() {
        return mEventsFactory;
    }

    @NonNull
    public JsonProxy getJsonProxy() {
        return mJsonProxy;
    }

    public boolean canTakeScreenShots() {
        // Screenshots need both the project's screenshot flag and god mode. Before a valid config
        // arrives both come from defaults.
        return mProjectConfig.isScreenShotEnabled() && mGodModeConfiguration.isGodModeEnabled();
    }

    @VisibleForTesting
    void loadUserId() {
        // The last stored id is reused, so the user id persists across sessions. A new one is
        // generated only when the stored value is null or empty.
        mUserId = mHelper.getLastUserIdConfig();
        if (Strings.isNullOrEmpty(mUserId)) {
            mUserId = generateAndStoreUserId();
        }
    }

    private String generateAndStoreUserId() {
        // The new random UUID is saved through the helper, so the next loadUserId finds it and
        // does not generate another.
        final String uid = UUID.randomUUID().toString();
        mHelper.setUserIdConfig(uid);
        return uid;
    }

    @VisibleForTesting
    void loadSessionId() {
        // The default of -1 makes the very first session 0. For example, a stored value of 4 gives
        // session 5, which is written back at once.
        int previousSession = mPreferences.getInt(SESSIONID, -1);
        mSessionId = previousSession + 1;
        mPreferences.putInt(SESSIONID, mSessionId);
    }

    /**
     * Starts the session
     */
    @DebugLog
    public void startSession() {
        mLog.i("startSession Called");
        loadSessionId();
        // The id goes to the processor before any config is fetched, so events processed from now
        // on can carry the new session id.
        getEventsProcessor().setSessionId(getSessionId());
        loadUserId();
        // Cancels a retriever left from an earlier start, so only the task created just below is
        // kept running.
        disposeConfigRetrieverIfExists();
        // now trying to retrieve the config
        retrieveConfig();
    }

    private void disposeConfigRetrieverIfExists() {
        if (mConfigRetrieverTask != null) {
            mConfigRetrieverTask.cancel(true);
        }
    }

    private void retrieveConfig() {
        // The connection comes from the session component held by SingletonProvider, not from the
        // constructor.
        HttpConnection httpConnection = SingletonProvider.getSessionComponent().getHttpConnection();
        mConfigRetrieverTask = mTasksFactory.produceConfigRetrieverTask(new ConfigRetrieverTask.ConfigProviderCallback() {
            @Override
            public void processAnswer(@NonNull ConfigRetrieverTask.ConfigProviderAnswer answer) {
                // An invalid answer is ignored entirely. The previous config stays, no listeners
                // are started, and mSessionIsValid is not changed.
                if (answer.isValid()) {
                    mProjectConfig = answer.projectConfiguration();
                    mGodModeConfiguration = answer.godModeConfiguration();
                    // Runs after both configs are assigned, because shouldTrackSession reads
                    // mProjectConfig.
                    startListeners();
                    // logging is only overridden when god mode is enabled
                    if (mGodModeConfiguration.isGodModeEnabled()) {
                        // When god mode is off, the logging flag from the answer is not applied.
                        Logger.overrideLogging(mGodModeConfiguration.isLoggingEnabled());
                    }
                    // The events processor takes its bucket size from the configuration just
                    // received.
                    getEventsProcessor().setBucketSize(getRunConfiguration().getMaxBucketSize());
                }
            }
        }, httpConnection, mAssets, mCompositor, mHelper);
        // The project id is the only argument passed to the task. The callback above runs when it
        // answers.
        mConfigRetrieverTask.execute(getProjectId());
    }

    public boolean isGodModeOn() {
        return mGodModeConfiguration.isGodModeEnabled();
    }

    /**
     * @return the godmode configuration
     */
    @NonNull
    public GodModeConfiguration getGodModeConfig() {
        return mGodModeConfiguration;
    }

    @VisibleForTesting
    boolean hasConfigurationSaved() {
        // True when the helper holds a non-empty last client config.
        return !Strings.isNullOrEmpty(mHelper.getLastClientConfig());
    }

    /**
     * Start listening for live activities.
     */
    @VisibleForTesting
    void startListeners() {
        if (shouldTrackSession()) {
            mSessionIsValid = true;

            // A second valid answer, for example after another startSession, reaches this point
            // again. The null check keeps the callbacks from being registered twice.
            if (mActivityListener == null && mComponentListener == null) {
                mLog.i("the session was validated, attaching listeners");
                mActivityListener = new CsActivityCallbacks();
                mComponentListener = new CsComponentChange();
                // Registering listener
                mApplication.registerActivityLifecycleCallbacks(mActivityListener);
                mApplication.registerComponentCallbacks(mComponentListener);
            } else {
                mLog.i("the session is already active, moving along");
            }
        } else {
            mLog.i("the session Is INVALID, aborting");
            // If no earlier answer validated the session, stopSession only logs. If one did, a
            // later answer that fails tracking or falls outside the sample tears the session down.
            stopSession();
        }
    }

    @VisibleForTesting
    boolean shouldTrackSession() {
        ProjectConfiguration conf = getRunConfiguration();
        // Tracking needs both the enabled flag and the sample-interval check. The debug lines that
        // follow only log the inputs.
        boolean finalDecision = conf.isTrackingEnabled() && conf.isInSampleInterval();
        mLog.d("shouldTrackSession : mSessionIsValid:%b ", mSessionIsValid);
        mLog.d("shouldTrackSession : isTrackerEngaged:%b ", conf.isTrackingEnabled());
        mLog.d("shouldTrackSession : isInAudience:%b ", conf.isInSampleInterval());
        mLog.d("shouldTrackSession : Final:%b ", finalDecision);
        return finalDecision;
    }

    /**
     * Stops the session and unregisters the listeners.
     */
    public void stopSession() {
        mLog.i("stopSession Called");
        if (mSessionIsValid) {
            mLog.i("Stopping all listeners");
            // The glass pane is stopped before the closing events are built and sent.
            mGlassPane.stopSession();

            final AppHideEvent.AppHideEventBuilder hideBuilder = getEventsFactory().produceEvent(ActionEvent.APP_HIDE);
            final AppExitEvent.AppExitEventBuilder exitBuilder = getEventsFactory().produceEvent(ActionEvent.APP_EXIT);

            // The hide event is processed before the exit event. Both are processed before the
            // flush, so both go out with the pending events.
            getEventsProcessor().processEvent(getJsonProxy().serializeToJson(hideBuilder.build()));
            getEventsProcessor().processEvent(getJsonProxy().serializeToJson(exitBuilder.build()));

            getEventsProcessor().flushPendingEvents();

            mApplication.unregisterActivityLifecycleCallbacks(mActivityListener);
            mApplication.unregisterComponentCallbacks(mComponentListener);

            if (mActivityListener != null) {
                // Detaches the activity the callbacks currently report as live. This has to happen
                // before the reference is cleared on the next line.
                detachGlassPane(mActivityListener.getLiveActivity());
            }
            mActivityListener = null;
            mComponentListener = null;
            mSessionIsValid = false;
            // Stops the library's other modules for this application before the retriever is
            // cancelled.
            SolraRen.stopModules(mApplication);
            // get rid of the config retriever.
            disposeConfigRetrieverIfExists();
        } else {
            mLog.i("the session was INVALID, no listeners was registered.");
        }
    }

    @NonNull
    public ProjectConfiguration getRunConfiguration() {
        return mProjectConfig;
    }

    /* package */
    @NonNull
    Session setRunConfiguration(@NonNull ProjectConfiguration runConfiguration) {
        // Replaces the config without starting or stopping listeners. It returns this so calls can
        // be chained.
        mProjectConfig = runConfiguration;
        return this;
    }

    @NonNull
    public EventsProcessor getEventsProcessor() {
        return mEventsProcessor;
    }

    @NonNull
    public IGlassPane getGlass() {
        return mGlassPane;
    }

    @NonNull
    public String getProjectId() {
        return mProjectId;
    }

    @Nullable
    public CsActivityCallbacks getActivityListener() {
        return mActivityListener;
    }

    public void attachGlassPane(@NonNull Activity activity) {
        // Each attach adds to the screen count, even when the same activity is attached again.
        mGlassPane.attachGlassPane(activity);
        incrementScreenCount();
    }

    public void detachGlassPane(Activity activity) {
        mGlassPane.detachGlassPane(activity);
    }

    /**
     * paused the session. this will pause the listening for gestures and so on.
     */
    public void pauseSession() {
        // Only the glass pane's listeners are paused. The lifecycle and component callbacks stay
        // registered.
        mGlassPane.pauseListeners();
    }

    /**
     * resumes the listening for gestures and so on.
     */
    public void resumeSession() {
        mGlassPane.resumeListeners();
    }

    private void incrementScreenCount() {
        mScreenCount++;
    }

    public int getScreenCount() {
        return mScreenCount;
    }

    /**
     * @param action relative to an {@link com.solraren.android.internal.model.data.ActionEvent}
     * @param <T> the type of the builder returned by the factory
     * @return a builder corresponding to the specific action type.
     */
    public <T extends ActionEvent.Builder> T produceEventBuilder(int action) {
        // T is inferred from the caller's assignment, and nothing here checks that it matches the
        // action. stopSession, for example, pairs APP_HIDE with an AppHideEventBuilder.
        return getEventsFactory().produceEvent(action);
    }
}
