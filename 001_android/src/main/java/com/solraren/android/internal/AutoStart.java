/*
 * Starts the SDK when the app process launches, through a content provider that Android creates at
 * process startup with no call from app code. onCreate takes the application context, builds a
 * ProcessLifecycleMonitor, registers ProcessLifecycleCallback on it and starts monitoring the
 * Application. When the monitor reports the process started, the callback starts SolraRen with the
 * package name as project id. The provider's data methods serve nothing.
 */
package com.solraren.android.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.SolraRen;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.sdk.ProcessLifecycleMonitor;

/**
 * Content provider that starts the SDK automatically once the application process is started.
 */
public class AutoStart extends ContentProvider {

  private final Logger logger = new Logger("AutoStart");

  @Override
  public boolean onCreate() {
    Context context = getContext();

    // the context may be null here, in which case the SDK is not started
    if (context != null) {
      // Built through createMonitor so a subclass in this package can supply another monitor.
      ProcessLifecycleMonitor monitor = createMonitor();

      // register an app callback lifecycle
      context = context.getApplicationContext();
      // Holds the application context rather than the provider's own, the same object cast to
      // Application below.
      ProcessLifecycleMonitor.Callback processLifecycleCallback = new ProcessLifecycleCallback(context);
      // Registered before startMonitoring so the callback is in place once events can arrive.
      monitor.registerCallback(processLifecycleCallback);
      monitor.startMonitoring((Application) context);
    } else {
      logger.w("Context is null on the AutoStart ContentProvider.");
    }

    // True tells Android the provider loaded, even when the SDK was not started.
    return true;
  }

  /**
   * @return a new instance of the process lifecycle monitor
   */
  ProcessLifecycleMonitor createMonitor() {
    return new ProcessLifecycleMonitor();
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    // No data is exposed; this and the other data methods return null or 0.
    return null;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  static class ProcessLifecycleCallback implements ProcessLifecycleMonitor.Callback {

    @NonNull
    private final Context context;
    private final Logger logger = new Logger("ProcessLifecycleMonitorCallback");

    ProcessLifecycleCallback(@NonNull Context context) {
      this.context = context;
    }

    @Override
    public void onCreated() {
      logger.d("Process created...");
    }

    @Override
    public void onPaused() {
      logger.d("Process paused...");
    }

    @Override
    public void onResumed() {
      logger.d("Process resumed...");
    }

    @Override
    public void onStarted() {
      logger.i("Process started. Context not null \\o/ we are good to go...");
      // For a package named com.example.app the project id is "com.example.app".
      String projectId = context.getPackageName();
      // Only this event starts the SDK; the other callbacks just log.
      SolraRen.startWithProjectId(context, projectId);
    }

    @Override
    public void onStopped() {
      logger.d("Process stopped...");
    }
  }
}
