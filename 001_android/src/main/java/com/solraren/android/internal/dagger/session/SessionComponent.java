/*
 * Declares what a session graph exposes: session objects such as Session, ScreenRecorder and the
 * events processor, plus inject methods for objects created outside the graph. Application-level
 * bindings come from the ApplicationComponent dependency. UserScope marks scoped bindings to be
 * cached once per component instance, which DaggerSessionComponent carries out by wrapping them in
 * DoubleCheck.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;
import android.support.annotation.NonNull;

import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.UserScope;
import com.solraren.android.internal.dagger.application.ApplicationComponent;
import com.solraren.android.internal.events.processing.EventsProcessor;
import com.solraren.android.internal.events.processing.NetworkTransaction;
import com.solraren.android.internal.listeners.CsActivityCallbacks;
import com.solraren.android.internal.listeners.CsComponentChange;
import com.solraren.android.internal.model.JsonProxy;
import com.solraren.android.internal.screengraph.PathGenerator;
import com.solraren.android.internal.screengraph.TreeTraverser;
import com.solraren.android.internal.screenmonitoring.IScreenMonitoringService;
import com.solraren.android.internal.screenmonitoring.ScreenMonitoringModule;
import com.solraren.android.internal.ui.processor.descriptors.PathDescriptor;
import com.solraren.android.internal.util.HttpConnection;
import com.solraren.android.internal.util.ScreenRecorder;

import dagger.Component;

@UserScope
@Component(
    dependencies = ApplicationComponent.class,
    modules = {
      SessionModule.class,
      HttpModule.class,
      TrackingModule.class,
      AsyncModule.class,
      ScreenMonitoringModule.class,
      SessionUtilitiesModule.class
    })
public interface SessionComponent {

  Session getSession();

  HttpConnection getHttpConnection();

  PathGenerator getPathGenerator();

  // Re-exported from ApplicationComponent, so callers that hold only the session component can
  // still reach the Application.
  Application getApplication();

  ScreenRecorder getScreenRecorder();

  PathDescriptor getPathDescriptor();

  IScreenMonitoringService getScreenMonitoringService();

  EventsProcessor getEventsProcessor();

  JsonProxy getJsonProxy();

  void inject(@NonNull CsActivityCallbacks callbacks);

  void inject(@NonNull CsComponentChange csComponentChange);

  // The two overloads take different NetworkTransaction classes, one from the events.processing
  // package and one from the network package. The caller's static type picks the overload.
  void inject(@NonNull NetworkTransaction async);

  void inject(@NonNull com.solraren.android.internal.network.NetworkTransaction async);

  void inject(@NonNull TreeTraverser treeTraverser);

  void inject(@NonNull PathGenerator pathGenerator);
}
