package com.solraren.android;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.solraren.android.core.communication.StartableModule;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.dagger.application.ApplicationComponent;
import com.solraren.android.internal.dagger.application.ApplicationModule;
import com.solraren.android.internal.dagger.application.DaggerApplicationComponent;
import com.solraren.android.internal.dagger.session.DaggerSessionComponent;
import com.solraren.android.internal.dagger.session.SessionModule;
import com.solraren.android.internal.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the SDK. {@link com.solraren.android.internal.AutoStart} calls it each time the
 * app comes to the foreground; an app may call it too.
 */
public final class SolraRen {

    /**
     * Modules started with the SDK when the app ships them. The core cannot depend on them at
     * compile time, so they are found by name.
     */
    private static final String[] MODULES = {"com.solraren.android.survey.SurveyModule"};

    private static final Logger LOGGER = new Logger("SolraRen");

    private static final List<StartableModule> sStartedModules = new ArrayList<>();

    private SolraRen() {
    }

    /**
     * Builds the SDK's object graphs on the first call only, then starts a session and the modules.
     * Must run on the main thread.
     */
    public static synchronized void startWithProjectId(@NonNull Context context, @NonNull String projectId) {
        if (SingletonProvider.getSessionComponent() == null) {
            Logger.init();
            ApplicationComponent appComponent = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule((Application) context.getApplicationContext()))
                    .build();
            // Published before the session graph, whose objects inject themselves from it.
            SingletonProvider.setAppComponent(appComponent);
            SingletonProvider.setSessionComponent(DaggerSessionComponent.builder()
                    .applicationComponent(appComponent)
                    .sessionModule(new SessionModule(projectId))
                    .build());
        }
        SingletonProvider.getSessionComponent().getSession().startSession();
        startModules(context);
    }

    /**
     * Each module is started once until the session stops it.
     */
    private static void startModules(@NonNull Context context) {
        if (!sStartedModules.isEmpty()) {
            return;
        }
        for (String name : MODULES) {
            try {
                StartableModule module = (StartableModule) Class.forName(name).getMethod("getInstance").invoke(null);
                module.start(context);
                sStartedModules.add(module);
            } catch (ReflectiveOperationException e) {
                LOGGER.d("Module %s is not available: %s", name, e);
            }
        }
    }

    /**
     * Called when the session stops.
     */
    public static synchronized void stopModules(@NonNull Context context) {
        for (StartableModule module : sStartedModules) {
            module.stop(context);
        }
        sStartedModules.clear();
    }
}
