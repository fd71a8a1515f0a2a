/*
 * Supplies the application-wide objects for ApplicationComponent, each marked @Singleton so the
 * component creates it at most once. Everything derives from the Application given to the
 * constructor: PrefsHelper, AssetManager and TasksFactory take its base context, while DeviceInfo
 * takes the Application itself. Some providers depend on others through their parameters, so the
 * graph resolves them in order. DeviceInfo feeds UriBuilder, which together with the Application
 * feeds TasksFactory, and PrefsHelper feeds the ConfigurationCompositor.
 */
package com.solraren.android.internal.dagger.application;

import android.app.Application;
import android.support.annotation.NonNull;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.DateTimeUtil;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.util.ViewUtil;
import com.solraren.android.internal.validator.InSampleIntervalValidator;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {

    private final Application mApplication;

    /**
     * The module must be built with the Application before the component is created, because every
     * provider below reads it.
     */
    public ApplicationModule(@NonNull Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    @NonNull
    public Application provideApplication() {
        return mApplication;
    }

    @Provides
    @Singleton
    @NonNull
    public PrefsHelper providePreferencesHelper() {
        return new PrefsHelper(mApplication.getBaseContext());
    }

    @Provides
    @Singleton
    @NonNull
    public ConfigurationCompositor provideCompositor(@NonNull PrefsHelper prefsHelper) {
        // The InSampleIntervalValidator is built here rather than injected, with its own Logger
        // tagged by the validator's name. It shares the singleton PrefsHelper, but the validator
        // itself is not available from the graph.
        return new ConfigurationCompositor(new InSampleIntervalValidator(prefsHelper, new Logger("InSampleIntervalValidator")));
    }

    @Provides
    @Singleton
    @NonNull
    public DeviceInfo provideDeviceInfo() {
        return new DeviceInfo(mApplication);
    }

    @Provides
    @Singleton
    @NonNull
    public AssetManager provideAssetManager() {
        return new AssetManager(mApplication.getBaseContext());
    }

    @Provides
    @Singleton
    @NonNull
    public TasksFactory providesTasksFactoryInstance(@NonNull UriBuilder uriBuilder, @NonNull Application application) {
        // Receives the Application through the graph rather than the field, but both refer to the
        // instance passed to the constructor.
        return new TasksFactory(uriBuilder, application.getBaseContext());
    }

    @Provides
    @Singleton
    @NonNull
    public UriBuilder provideUriBuilder(DeviceInfo deviceInfo) {
        return new UriBuilder(deviceInfo);
    }


    @Provides
    @Singleton
    @NonNull
    public ViewUtil provideViewUtil() {
        return new ViewUtil();
    }

    @Provides
    @Singleton
    @NonNull
    public DateTimeUtil provideDateTimeUtil() {
        return new DateTimeUtil();
    }
}
