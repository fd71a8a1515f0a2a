/*
 * Supplies a ScreenRecorder to a Dagger graph by resolving DeviceInfo, Session, UriBuilder and
 * ViewUtil from their providers and handing them to SessionModule.provideScreenRecorder. create
 * wraps the module and the four providers. get repeats the lookups and the module call each time
 * it runs, so any reuse of one recorder has to come from scoping applied around this factory.
 */
package com.solraren.android.internal.dagger.session;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.util.ScreenRecorder;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.util.ViewUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionModule_ProvideScreenRecorderFactory
    implements Factory<ScreenRecorder> {
  private final SessionModule module;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<Session> sessionProvider;
  private final Provider<UriBuilder> uriBuilderProvider;
  private final Provider<ViewUtil> viewUtilProvider;

  public SessionModule_ProvideScreenRecorderFactory(
      SessionModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<Session> sessionProvider,
      Provider<UriBuilder> uriBuilderProvider,
      Provider<ViewUtil> viewUtilProvider) {
    // The null checks here are Java assert statements, active only with assertions enabled.
    // Without them, a missing provider surfaces as a NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert uriBuilderProvider != null;
    this.uriBuilderProvider = uriBuilderProvider;
    assert viewUtilProvider != null;
    this.viewUtilProvider = viewUtilProvider;
  }

  @Override
  public ScreenRecorder get() {
    // Java evaluates arguments left to right, so the four providers are queried in parameter order
    // before the module runs. A null result is rejected with a NullPointerException carrying the
    // message below.
    return Preconditions.checkNotNull(
        module.provideScreenRecorder(
            deviceInfoProvider.get(),
            sessionProvider.get(),
            uriBuilderProvider.get(),
            viewUtilProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScreenRecorder> create(
      SessionModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<Session> sessionProvider,
      Provider<UriBuilder> uriBuilderProvider,
      Provider<ViewUtil> viewUtilProvider) {
    return new SessionModule_ProvideScreenRecorderFactory(
        module, deviceInfoProvider, sessionProvider, uriBuilderProvider, viewUtilProvider);
  }
}
