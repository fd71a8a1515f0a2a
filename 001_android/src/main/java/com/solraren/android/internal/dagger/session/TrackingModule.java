/*
 * Dagger module supplying per-user tracking helpers: a glass pane, an events processor, an events
 * factory and a JSON proxy. Each method is marked @UserScope, so a component with that scope keeps
 * one instance of each for its lifetime rather than calling these methods on every injection.
 */
package com.solraren.android.internal.dagger.session;

import android.app.Application;
import android.support.annotation.NonNull;

import com.solraren.android.internal.dagger.UserScope;
import com.solraren.android.internal.events.processing.EventStorageManager;
import com.solraren.android.internal.events.processing.EventsProcessor;
import com.solraren.android.internal.model.EventsFactory;
import com.solraren.android.internal.model.JsonProxy;
import com.solraren.android.internal.ui.glasspane.GlassPane;
import com.solraren.android.internal.ui.glasspane.IGlassPane;

import dagger.Module;
import dagger.Provides;

/**
 * Module used to provide helpers required per session.
 */
@Module
public class TrackingModule {

  @Provides
  @UserScope
  @NonNull
  public IGlassPane provideGlass(@NonNull Application context) {
    return new GlassPane(context);
  }

  @Provides
  @UserScope
  @NonNull
  EventsProcessor provideProcessor(@NonNull Application context) {
    // The storage manager receives the application context, not the Application passed in. A new
    // storage manager is built for each processor this method creates.
    return new EventsProcessor(new EventStorageManager(context.getApplicationContext()));
  }

  @Provides
  @UserScope
  @NonNull
  EventsFactory provideEventsFactory() {
    return new EventsFactory();
  }

  @Provides
  @UserScope
  @NonNull
  JsonProxy provideProxy() {
    return new JsonProxy();
  }
}
