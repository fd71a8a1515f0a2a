/*
 * Builds the application-level object graph. The Builder takes an ApplicationModule, and
 * initialize wires one provider per binding. Each provider passes its module factory through
 * DoubleCheck, so the first get() creates the object and every later get() returns that same
 * instance. Dependent bindings receive the providers of what they need: UriBuilder is built from
 * DeviceInfo, and TasksFactory from the UriBuilder and Application providers. The getters only
 * read these cached providers, and the inject methods fill the members of objects constructed
 * elsewhere.
 */
package com.solraren.android.internal.dagger.application;

import android.app.Application;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.ui.glasspane.GlassPaneLayout;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.ConfigurationHelper;
import com.solraren.android.internal.util.ConfigurationHelper_MembersInjector;
import com.solraren.android.internal.util.DateTimeUtil;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.util.ViewUtil;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Application> provideApplicationProvider;

  private Provider<DeviceInfo> provideDeviceInfoProvider;

  private Provider<PrefsHelper> providePreferencesHelperProvider;

  private Provider<ConfigurationCompositor> provideCompositorProvider;

  private Provider<AssetManager> provideAssetManagerProvider;

  private Provider<UriBuilder> provideUriBuilderProvider;

  private Provider<TasksFactory> providesTasksFactoryInstanceProvider;

  private Provider<ViewUtil> provideViewUtilProvider;

  private Provider<DateTimeUtil> provideDateTimeUtilProvider;

  private MembersInjector<ConfigurationHelper> configurationHelperMembersInjector;

  /**
   * Only Builder.build reaches this constructor, and build has already rejected a missing
   * ApplicationModule, so initialize always has a module to work with.
   */
  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideApplicationProvider =
        DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));
    this.provideDeviceInfoProvider =
        DoubleCheck.provider(ApplicationModule_ProvideDeviceInfoFactory.create(builder.applicationModule));
    this.providePreferencesHelperProvider =
        DoubleCheck.provider(ApplicationModule_ProvidePreferencesHelperFactory.create(builder.applicationModule));
    this.provideCompositorProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideCompositorFactory.create(
                builder.applicationModule, providePreferencesHelperProvider));
    this.provideAssetManagerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideAssetManagerFactory.create(builder.applicationModule));
    this.provideUriBuilderProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideUriBuilderFactory.create(
                builder.applicationModule, provideDeviceInfoProvider));
    this.providesTasksFactoryInstanceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvidesTasksFactoryInstanceFactory.create(
                builder.applicationModule,
                provideUriBuilderProvider,
                provideApplicationProvider));
    this.provideViewUtilProvider =
        DoubleCheck.provider(ApplicationModule_ProvideViewUtilFactory.create(builder.applicationModule));
    this.provideDateTimeUtilProvider =
        DoubleCheck.provider(ApplicationModule_ProvideDateTimeUtilFactory.create(builder.applicationModule));
    // The members injector holds the cached PrefsHelper and ConfigurationCompositor providers, so
    // every ConfigurationHelper injected through this component receives the same two instances
    // that getPrefsHelper and getConfigurationCompositor return.
    this.configurationHelperMembersInjector =
        ConfigurationHelper_MembersInjector.create(
            providePreferencesHelperProvider, provideCompositorProvider);
  }

  @Override
  public Application getApplication() {
    return provideApplicationProvider.get();
  }

  @Override
  public DeviceInfo getDeviceInfo() {
    return provideDeviceInfoProvider.get();
  }

  @Override
  public PrefsHelper getPrefsHelper() {
    return providePreferencesHelperProvider.get();
  }

  @Override
  public ConfigurationCompositor getConfigurationCompositor() {
    return provideCompositorProvider.get();
  }

  @Override
  public AssetManager getAssetManager() {
    return provideAssetManagerProvider.get();
  }

  /**
   * The TasksFactory is built from the same cached UriBuilder and Application providers that
   * getUriBuilder and getApplication read, so those objects are shared rather than duplicated.
   */
  @Override
  public TasksFactory getTasksFactory() {
    return providesTasksFactoryInstanceProvider.get();
  }

  @Override
  public UriBuilder getUriBuilder() {
    return provideUriBuilderProvider.get();
  }

  @Override
  public ViewUtil getViewUtil() {
    return provideViewUtilProvider.get();
  }

  @Override
  public DateTimeUtil getDateTimeUtil() {
    return provideDateTimeUtilProvider.get();
  }

  @Override
  public void inject(ConfigurationHelper configurationHelper) {
    configurationHelperMembersInjector.injectMembers(configurationHelper);
  }

  @Override
  public void inject(GlassPaneLayout glassPaneLayout) {
    // No members are bound for GlassPaneLayout, so this call leaves the passed object unchanged.
    // The method still has to exist because ApplicationComponent declares it.
    MembersInjectors.<GlassPaneLayout>noOp().injectMembers(glassPaneLayout);
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    /**
     * There is no default module: if applicationModule(...) was never called, this throws an
     * IllegalStateException naming ApplicationModule by its canonical class name.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null argument fails here at once with a NullPointerException, so the check in build only
      // catches the case where this setter was never called.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
