/*
 * Session-scoped Dagger module: it adds the project id from its constructor to bindings from the
 * graph and provides Session, ScreenRecorder and PathGenerator. All three are @UserScope, so each
 * session component builds each of them once and reuses it. ScreenRecorder takes the Session
 * provided here, which Dagger therefore builds first.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;
import android.support.annotation.NonNull;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.UserScope;
import com.solraren.android.internal.events.processing.EventsProcessor;
import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.model.EventsFactory;
import com.solraren.android.internal.model.JsonProxy;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.screengraph.PathGenerator;
import com.solraren.android.internal.ui.glasspane.IGlassPane;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.ScreenRecorder;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.util.ViewUtil;

import dagger.Module;
import dagger.Provides;

/**
 * Carries the project id, which the session needs and no other binding gives.
 */
@Module
public class SessionModule {

    /**
     * SolraRen sets this only when it first builds the session graph, so a later
     * startWithProjectId call with another id never reaches it.
     */
    @NonNull
    private final String mProjectId;

    public SessionModule(@NonNull String projectId) {
        mProjectId = projectId;
    }

    @Provides
    @UserScope
    @NonNull
    public Session provideSession(@NonNull Application application,
                                  @NonNull PrefsHelper prefsHelper,
                                  @NonNull IGlassPane glassPane,
                                  @NonNull EventsProcessor eventsProcessor,
                                  @NonNull AssetManager assets,
                                  @NonNull DeviceInfo deviceInfo,
                                  @NonNull ConfigurationCompositor compositor,
                                  @NonNull TasksFactory tasksFactory,
                                  @NonNull EventsFactory eventsFactory,
                                  @NonNull JsonProxy jsonProxy) {
        // Only the project id comes from this module; Dagger resolves every other argument from
        // the application graph or this module.
        return new Session(application, mProjectId, prefsHelper, glassPane, eventsProcessor, assets,
                deviceInfo, compositor, tasksFactory, eventsFactory, jsonProxy);
    }

    /**
     * The recorder needs no device info.
     */
    @Provides
    @UserScope
    @NonNull
    public ScreenRecorder provideScreenRecorder(@NonNull DeviceInfo deviceInfo,
                                                @NonNull Session session,
                                                @NonNull UriBuilder uriBuilder,
                                                @NonNull ViewUtil viewUtil) {
        // The session passed in is the scoped instance above, so the recorder shares it with the
        // rest of the session graph.
        return new ScreenRecorder(session, uriBuilder, viewUtil);
    }

    @Provides
    @UserScope
    @NonNull
    public PathGenerator providePathGenerator(@NonNull Application application, @NonNull ViewUtil viewUtil) {
        // Built once per session component because of @UserScope.
        return new PathGenerator(application, viewUtil);
    }
}
