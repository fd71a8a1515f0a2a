/*
 * Builds the Session of a Dagger graph from ten collaborators: the Application, preferences
 * helper, glass pane, events processor, asset manager, device info, configuration compositor,
 * tasks factory, events factory and JSON proxy. create stores the module with one provider per
 * collaborator. get pulls each collaborator from its provider and passes them, in that order, to
 * SessionModule.provideSession. proxyProvideSession takes values that are already resolved and
 * calls the module directly, without the provider lookups or the null check that get adds.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.events.processing.EventsProcessor;
import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.model.EventsFactory;
import com.solraren.android.internal.model.JsonProxy;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.ui.glasspane.IGlassPane;
import com.solraren.android.internal.util.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionModule_ProvideSessionFactory implements Factory<Session> {
  /**
   * Module instance whose provideSession does the actual construction; this factory only gathers
   * its arguments.
   */
  private final SessionModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<PrefsHelper> prefsHelperProvider;
  private final Provider<IGlassPane> glassPaneProvider;
  private final Provider<EventsProcessor> eventsProcessorProvider;
  private final Provider<AssetManager> assetsProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<ConfigurationCompositor> compositorProvider;
  private final Provider<TasksFactory> tasksFactoryProvider;
  private final Provider<EventsFactory> eventsFactoryProvider;
  private final Provider<JsonProxy> jsonProxyProvider;

  public SessionModule_ProvideSessionFactory(
      SessionModule module,
      Provider<Application> applicationProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<IGlassPane> glassPaneProvider,
      Provider<EventsProcessor> eventsProcessorProvider,
      Provider<AssetManager> assetsProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<ConfigurationCompositor> compositorProvider,
      Provider<TasksFactory> tasksFactoryProvider,
      Provider<EventsFactory> eventsFactoryProvider,
      Provider<JsonProxy> jsonProxyProvider) {
    // Each assert guards one constructor argument, but only when Java assertions are enabled. With
    // them off, a null provider is kept, and get fails at the point where that provider is
    // dereferenced.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert prefsHelperProvider != null;
    this.prefsHelperProvider = prefsHelperProvider;
    assert glassPaneProvider != null;
    this.glassPaneProvider = glassPaneProvider;
    assert eventsProcessorProvider != null;
    this.eventsProcessorProvider = eventsProcessorProvider;
    assert assetsProvider != null;
    this.assetsProvider = assetsProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert compositorProvider != null;
    this.compositorProvider = compositorProvider;
    assert tasksFactoryProvider != null;
    this.tasksFactoryProvider = tasksFactoryProvider;
    assert eventsFactoryProvider != null;
    this.eventsFactoryProvider = eventsFactoryProvider;
    assert jsonProxyProvider != null;
    this.jsonProxyProvider = jsonProxyProvider;
  }

  @Override
  public Session get() {
    // Every call resolves all ten providers again, left to right in parameter order, and calls
    // provideSession again. Whether the same Session comes back depends on the providers and on
    // any scoping around this factory, not on this code. A null return becomes a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSession(
            applicationProvider.get(),
            prefsHelperProvider.get(),
            glassPaneProvider.get(),
            eventsProcessorProvider.get(),
            assetsProvider.get(),
            deviceInfoProvider.get(),
            compositorProvider.get(),
            tasksFactoryProvider.get(),
            eventsFactoryProvider.get(),
            jsonProxyProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Forwards its arguments unchanged to the constructor, so the same eleven-argument order applies
   * here.
   */
  public static Factory<Session> create(
      SessionModule module,
      Provider<Application> applicationProvider,
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<IGlassPane> glassPaneProvider,
      Provider<EventsProcessor> eventsProcessorProvider,
      Provider<AssetManager> assetsProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<ConfigurationCompositor> compositorProvider,
      Provider<TasksFactory> tasksFactoryProvider,
      Provider<EventsFactory> eventsFactoryProvider,
      Provider<JsonProxy> jsonProxyProvider) {
    return new SessionModule_ProvideSessionFactory(
        module,
        applicationProvider,
        prefsHelperProvider,
        glassPaneProvider,
        eventsProcessorProvider,
        assetsProvider,
        deviceInfoProvider,
        compositorProvider,
        tasksFactoryProvider,
        eventsFactoryProvider,
        jsonProxyProvider);
  }

  /**
   * Calls provideSession with values the caller already holds, for code that resolves dependencies
   * itself. Unlike get, it does not pass the result through Preconditions.checkNotNull, so a null
   * from the module is returned as is.
   */
  public static Session proxyProvideSession(
      SessionModule instance,
      Application context,
      PrefsHelper prefsHelper,
      IGlassPane glassPane,
      EventsProcessor eventsProcessor,
      AssetManager assets,
      DeviceInfo deviceInfo,
      ConfigurationCompositor compositor,
      TasksFactory tasksFactory,
      EventsFactory eventsFactory,
      JsonProxy jsonProxy) {
    return instance.provideSession(
        context,
        prefsHelper,
        glassPane,
        eventsProcessor,
        assets,
        deviceInfo,
        compositor,
        tasksFactory,
        eventsFactory,
        jsonProxy);
  }
}
