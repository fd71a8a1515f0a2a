/*
 * Application-wide @Singleton component built from ApplicationModule, so each scoped binding is
 * created once per component instance. Its getters expose the module's objects to code that cannot
 * be constructor-injected. The two inject methods fill the injectable members of a
 * ConfigurationHelper or GlassPaneLayout that was created outside the graph.
 */
package com.solraren.android.internal.dagger.application;

import android.app.Application;
import android.support.annotation.NonNull;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.ui.glasspane.GlassPaneLayout;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.ConfigurationHelper;
import com.solraren.android.internal.util.DateTimeUtil;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.util.ViewUtil;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    Application getApplication();

    DeviceInfo getDeviceInfo();

    PrefsHelper getPrefsHelper();

    ConfigurationCompositor getConfigurationCompositor();

    AssetManager getAssetManager();

    TasksFactory getTasksFactory();

    UriBuilder getUriBuilder();

    ViewUtil getViewUtil();

    DateTimeUtil getDateTimeUtil();

    /**
     * Fills an existing instance rather than creating one; the caller must pass an already
     * constructed helper.
     */
    void inject(@NonNull ConfigurationHelper configurationHelper);

    void inject(@NonNull GlassPaneLayout glassPaneLayout);
}
