package com.solraren.android.internal.dagger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.dagger.application.ApplicationComponent;
import com.solraren.android.internal.dagger.session.SessionComponent;

/**
 * Holds the process's application component and session component once the SDK has built them.
 * Both are null until the SDK starts.
 */
public final class SingletonProvider {

    @Nullable
    private static volatile ApplicationComponent sAppComponent;
    @Nullable
    private static volatile SessionComponent sSessionComponent;

    private SingletonProvider() {
    }

    public static ApplicationComponent getAppComponent() {
        return sAppComponent;
    }

    public static SessionComponent getSessionComponent() {
        return sSessionComponent;
    }

    public static void setAppComponent(@NonNull ApplicationComponent appComponent) {
        sAppComponent = appComponent;
    }

    public static void setSessionComponent(@NonNull SessionComponent sessionComponent) {
        sSessionComponent = sessionComponent;
    }
}
