/*
 * Builds the per-session object graph on top of an existing ApplicationComponent. build() requires
 * a SessionModule and the ApplicationComponent, and creates default Tracking, Http,
 * SessionUtilities, ScreenMonitoring and Async modules when none are supplied. initialize then
 * wires the providers in dependency order. Application-level objects come through small Factory
 * adapters that call the ApplicationComponent on each get(). Session bindings such as Session, the
 * glass pane, the events processor and the screen recorder are wrapped in DoubleCheck, so one
 * instance exists per component. The getters read those providers, and the inject methods supply
 * session objects to externally created listeners, network transactions and the tree traverser.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.async.ThreadExecutor;
import com.solraren.android.internal.dagger.application.ApplicationComponent;
import com.solraren.android.internal.events.processing.EventsProcessor;
import com.solraren.android.internal.events.processing.NetworkTransaction;
import com.solraren.android.internal.events.processing.NetworkTransaction_MembersInjector;
import com.solraren.android.internal.factories.TasksFactory;
import com.solraren.android.internal.listeners.CsActivityCallbacks;
import com.solraren.android.internal.listeners.CsComponentChange;
import com.solraren.android.internal.listeners.CsComponentChange_MembersInjector;
import com.solraren.android.internal.model.EventsFactory;
import com.solraren.android.internal.model.JsonProxy;
import com.solraren.android.internal.preferences.PrefsHelper;
import com.solraren.android.internal.screengraph.PathGenerator;
import com.solraren.android.internal.screengraph.TreeTraverser;
import com.solraren.android.internal.screengraph.TreeTraverser_MembersInjector;
import com.solraren.android.internal.screenmonitoring.IScreenMonitoringService;
import com.solraren.android.internal.screenmonitoring.ScreenMonitoringModule;
import com.solraren.android.internal.screenmonitoring.ScreenMonitoringModule_ProvideScreenMonitoringServiceFactory;
import com.solraren.android.internal.ui.glasspane.IGlassPane;
import com.solraren.android.internal.ui.processor.descriptors.PathDescriptor;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.HttpConnection;
import com.solraren.android.internal.util.ScreenRecorder;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.util.ViewUtil;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSessionComponent implements SessionComponent {
  /**
   * Each get* provider forwards to the ApplicationComponent rather than caching, so whatever reuse
   * those objects have comes from the ApplicationComponent's own providers.
   */
  private Provider<Application> getApplicationProvider;

  private Provider<PrefsHelper> getPrefsHelperProvider;

  private Provider<IGlassPane> provideGlassProvider;

  private Provider<EventsProcessor> provideProcessorProvider;

  private Provider<AssetManager> getAssetManagerProvider;

  private Provider<DeviceInfo> getDeviceInfoProvider;

  private Provider<ConfigurationCompositor> getConfigurationCompositorProvider;

  private Provider<TasksFactory> getTasksFactoryProvider;

  private Provider<EventsFactory> provideEventsFactoryProvider;

  private Provider<JsonProxy> provideProxyProvider;

  private Provider<Session> provideSessionProvider;

  private Provider<HttpConnection> provideConnectorProvider;

  private Provider<ViewUtil> getViewUtilProvider;

  private Provider<PathGenerator> providePathGeneratorProvider;

  private Provider<UriBuilder> getUriBuilderProvider;

  private Provider<ScreenRecorder> provideScreenRecorderProvider;

  private Provider<PathDescriptor> providePathDescriptorProvider;

  private Provider<IScreenMonitoringService> provideScreenMonitoringServiceProvider;

  private MembersInjector<CsComponentChange> csComponentChangeMembersInjector;

  private Provider<ThreadExecutor> provideThreadPoolProvider;

  private MembersInjector<NetworkTransaction> networkTransactionMembersInjector;

  private MembersInjector<com.solraren.android.internal.network.NetworkTransaction>
      networkTransactionMembersInjector2;

  private MembersInjector<TreeTraverser> treeTraverserMembersInjector;

  /**
   * Private, and reached only from Builder.build after the required SessionModule and
   * ApplicationComponent have been checked.
   */
  private DaggerSessionComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.getApplicationProvider =
        new Factory<Application>() {
          // The component reference is copied out of the builder into this adapter. The provider
          // therefore works without the builder and is unaffected if the same builder is later
          // given another ApplicationComponent.
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Application get() {
            // A null from the ApplicationComponent becomes a NullPointerException here, instead of
            // reaching the session factories as a null dependency.
            return Preconditions.checkNotNull(
                applicationComponent.getApplication(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getPrefsHelperProvider =
        new Factory<PrefsHelper>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public PrefsHelper get() {
            return Preconditions.checkNotNull(
                applicationComponent.getPrefsHelper(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // The glass pane and the events processor are each built from the Application adapter at most
    // once per session component, because both are wrapped in DoubleCheck.
    this.provideGlassProvider =
        DoubleCheck.provider(
            TrackingModule_ProvideGlassFactory.create(builder.trackingModule, getApplicationProvider));
    this.provideProcessorProvider =
        DoubleCheck.provider(
            TrackingModule_ProvideProcessorFactory.create(
                builder.trackingModule, getApplicationProvider));
    this.getAssetManagerProvider =
        new Factory<AssetManager>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public AssetManager get() {
            return Preconditions.checkNotNull(
                applicationComponent.getAssetManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getDeviceInfoProvider =
        new Factory<DeviceInfo>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public DeviceInfo get() {
            return Preconditions.checkNotNull(
                applicationComponent.getDeviceInfo(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getConfigurationCompositorProvider =
        new Factory<ConfigurationCompositor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public ConfigurationCompositor get() {
            return Preconditions.checkNotNull(
                applicationComponent.getConfigurationCompositor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getTasksFactoryProvider =
        new Factory<TasksFactory>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public TasksFactory get() {
            return Preconditions.checkNotNull(
                applicationComponent.getTasksFactory(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.provideEventsFactoryProvider =
        DoubleCheck.provider(TrackingModule_ProvideEventsFactoryFactory.create(builder.trackingModule));
    this.provideProxyProvider =
        DoubleCheck.provider(TrackingModule_ProvideProxyFactory.create(builder.trackingModule));
    // Session combines two sources. Application, PrefsHelper, AssetManager, DeviceInfo,
    // ConfigurationCompositor and TasksFactory come from the adapters. The glass pane, processor,
    // events factory and JSON proxy come from cached TrackingModule providers. The result is
    // cached, so getSession, the screen recorder and CsComponentChange injection all see one
    // Session.
    this.provideSessionProvider =
        DoubleCheck.provider(
            SessionModule_ProvideSessionFactory.create(
                builder.sessionModule,
                getApplicationProvider,
                getPrefsHelperProvider,
                provideGlassProvider,
                provideProcessorProvider,
                getAssetManagerProvider,
                getDeviceInfoProvider,
                getConfigurationCompositorProvider,
                getTasksFactoryProvider,
                provideEventsFactoryProvider,
                provideProxyProvider));
    // Not wrapped in DoubleCheck, so each get() goes back to HttpModule. HttpModule returns the
    // HttpConnection it created in its constructor, so there is one connection per HttpModule.
    this.provideConnectorProvider =
        HttpModule_ProvideConnectorFactory.create(builder.httpModule);
    this.getViewUtilProvider =
        new Factory<ViewUtil>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public ViewUtil get() {
            return Preconditions.checkNotNull(
                applicationComponent.getViewUtil(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // PathGenerator is built from the Application and ViewUtil adapters and cached for the life of
    // this component.
    this.providePathGeneratorProvider =
        DoubleCheck.provider(
            SessionModule_ProvidePathGeneratorFactory.create(
                builder.sessionModule, getApplicationProvider, getViewUtilProvider));
    this.getUriBuilderProvider =
        new Factory<UriBuilder>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UriBuilder get() {
            return Preconditions.checkNotNull(
                applicationComponent.getUriBuilder(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // The screen recorder depends on the cached Session, so creating it first also creates the
    // Session and everything the Session needs.
    this.provideScreenRecorderProvider =
        DoubleCheck.provider(
            SessionModule_ProvideScreenRecorderFactory.create(
                builder.sessionModule,
                getDeviceInfoProvider,
                provideSessionProvider,
                getUriBuilderProvider,
                getViewUtilProvider));
    // Not cached here, so whether getPathDescriptor returns a fresh PathDescriptor on each call
    // depends on SessionUtilitiesModule.
    this.providePathDescriptorProvider =
        SessionUtilitiesModule_ProvidePathDescriptorFactory.create(builder.sessionUtilitiesModule);
    this.provideScreenMonitoringServiceProvider =
        DoubleCheck.provider(
            ScreenMonitoringModule_ProvideScreenMonitoringServiceFactory.create(
                builder.screenMonitoringModule));
    // Every CsComponentChange injected through this component receives the one cached Session.
    this.csComponentChangeMembersInjector =
        CsComponentChange_MembersInjector.create(provideSessionProvider);
    // Both NetworkTransaction injectors share this provider. It is uncached here, but AsyncModule
    // returns its stored executor, so both transaction types use one ThreadExecutor.
    this.provideThreadPoolProvider =
        AsyncModule_ProvideThreadPoolFactory.create(builder.asyncModule);
    this.networkTransactionMembersInjector =
        NetworkTransaction_MembersInjector.create(provideThreadPoolProvider);
    // This second injector serves the NetworkTransaction class in the network package, which is
    // distinct from the events.processing class of the same simple name. The inject overloads
    // choose between the two injectors by static type.
    this.networkTransactionMembersInjector2 =
        com.solraren.android.internal.network.NetworkTransaction_MembersInjector.create(
            provideThreadPoolProvider);
    // The TreeTraverser receives DeviceInfo, Application and ViewUtil through the
    // ApplicationComponent adapters, not from session-scoped bindings.
    this.treeTraverserMembersInjector =
        TreeTraverser_MembersInjector.create(
            getDeviceInfoProvider, getApplicationProvider, getViewUtilProvider);
  }

  @Override
  public Session getSession() {
    return provideSessionProvider.get();
  }

  /**
   * Returns the HttpModule's single connection; see provideConnectorProvider for why repeated
   * calls agree.
   */
  @Override
  public HttpConnection getHttpConnection() {
    return provideConnectorProvider.get();
  }

  @Override
  public PathGenerator getPathGenerator() {
    return providePathGeneratorProvider.get();
  }

  /**
   * Re-exports the ApplicationComponent's Application, with the adapter's null check applied.
   */
  @Override
  public Application getApplication() {
    return getApplicationProvider.get();
  }

  @Override
  public ScreenRecorder getScreenRecorder() {
    return provideScreenRecorderProvider.get();
  }

  @Override
  public PathDescriptor getPathDescriptor() {
    return providePathDescriptorProvider.get();
  }

  @Override
  public IScreenMonitoringService getScreenMonitoringService() {
    return provideScreenMonitoringServiceProvider.get();
  }

  @Override
  public EventsProcessor getEventsProcessor() {
    return provideProcessorProvider.get();
  }

  @Override
  public JsonProxy getJsonProxy() {
    return provideProxyProvider.get();
  }

  @Override
  public void inject(CsActivityCallbacks csActivityCallbacks) {
    // No members are bound for CsActivityCallbacks, so the object is left unchanged.
    MembersInjectors.<CsActivityCallbacks>noOp().injectMembers(csActivityCallbacks);
  }

  @Override
  public void inject(CsComponentChange csComponentChange) {
    csComponentChangeMembersInjector.injectMembers(csComponentChange);
  }

  @Override
  public void inject(NetworkTransaction networkTransaction) {
    networkTransactionMembersInjector.injectMembers(networkTransaction);
  }

  @Override
  public void inject(com.solraren.android.internal.network.NetworkTransaction networkTransaction) {
    networkTransactionMembersInjector2.injectMembers(networkTransaction);
  }

  @Override
  public void inject(TreeTraverser treeTraverser) {
    treeTraverserMembersInjector.injectMembers(treeTraverser);
  }

  @Override
  public void inject(PathGenerator pathGenerator) {
    // No members are bound for PathGenerator, so this leaves the object unchanged.
    // getPathGenerator instead returns the cached instance built by SessionModule.
    MembersInjectors.<PathGenerator>noOp().injectMembers(pathGenerator);
  }

  public static final class Builder {
    private TrackingModule trackingModule;

    private SessionModule sessionModule;

    private HttpModule httpModule;

    private SessionUtilitiesModule sessionUtilitiesModule;

    private ScreenMonitoringModule screenMonitoringModule;

    private AsyncModule asyncModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * When absent, TrackingModule, HttpModule, SessionUtilitiesModule, ScreenMonitoringModule and
     * AsyncModule are created with their no-argument constructors. SessionModule and
     * ApplicationComponent have no default, and a missing one throws IllegalStateException naming
     * the type. The defaults are stored back into the builder, so building twice from one builder
     * reuses the same HttpModule and AsyncModule, and therefore the same connection and executor.
     */
    public SessionComponent build() {
      if (trackingModule == null) {
        this.trackingModule = new TrackingModule();
      }
      if (sessionModule == null) {
        throw new IllegalStateException(SessionModule.class.getCanonicalName() + " must be set");
      }
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      if (sessionUtilitiesModule == null) {
        this.sessionUtilitiesModule = new SessionUtilitiesModule();
      }
      if (screenMonitoringModule == null) {
        this.screenMonitoringModule = new ScreenMonitoringModule();
      }
      if (asyncModule == null) {
        this.asyncModule = new AsyncModule();
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSessionComponent(this);
    }

    /**
     * Every setter rejects null at once with a NullPointerException and returns the builder for
     * chaining. The null checks in build only catch setters that were never called.
     */
    public Builder sessionModule(SessionModule sessionModule) {
      this.sessionModule = Preconditions.checkNotNull(sessionModule);
      return this;
    }

    public Builder httpModule(HttpModule httpModule) {
      this.httpModule = Preconditions.checkNotNull(httpModule);
      return this;
    }

    public Builder trackingModule(TrackingModule trackingModule) {
      this.trackingModule = Preconditions.checkNotNull(trackingModule);
      return this;
    }

    public Builder asyncModule(AsyncModule asyncModule) {
      this.asyncModule = Preconditions.checkNotNull(asyncModule);
      return this;
    }

    public Builder screenMonitoringModule(ScreenMonitoringModule screenMonitoringModule) {
      this.screenMonitoringModule = Preconditions.checkNotNull(screenMonitoringModule);
      return this;
    }

    public Builder sessionUtilitiesModule(SessionUtilitiesModule sessionUtilitiesModule) {
      this.sessionUtilitiesModule = Preconditions.checkNotNull(sessionUtilitiesModule);
      return this;
    }

    /**
     * This component supplies every application-level object to the adapters in initialize, so it
     * must already be built when passed in.
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
