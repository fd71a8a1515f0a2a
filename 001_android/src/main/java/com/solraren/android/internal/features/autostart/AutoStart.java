/*
 * Boots the SDK without any app code calling it: the platform creates this provider during app
 * startup, and onCreate registers a process lifecycle listener on the application. When the
 * process starts, that listener initializes the SDK and the session manager, then clears the
 * forget-me preference. The provider's data methods return no data.
 */
package com.solraren.android.internal.features.autostart;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.solraren.android.sdk.ActionWrapper;
import com.solraren.android.sdk.ApplicationContextHolder;
import com.solraren.android.sdk.Logger;
import com.solraren.android.sdk.PreferenceKey;
import com.solraren.android.sdk.ProcessLifecycleMonitor;
import com.solraren.android.sdk.Sdk;
import com.solraren.android.sdk.SessionManager;

/**
 * A {@link ContentProvider} that is used to automatically initialize the SDK.
 */
public class AutoStart extends ContentProvider {
  /**
   * Holds the context the platform supplies. If it is null when onCreate runs, no lifecycle
   * monitoring is set up at all.
   */
  @Nullable public Context context;

  @Override
  public boolean onCreate() {
    context = getContext();
    if (context != null) {
      Context appContext = context.getApplicationContext();

      ProcessLifecycleMonitor processLifecycleMonitor = createProcessLifecycleMonitor();
      processLifecycleMonitor.addListener(new ProcessLifecycleListener(appContext));
      // The cast assumes the application context is the Application instance. The listener is
      // added before attach, so it is already registered when the monitor starts reporting.
      processLifecycleMonitor.attach((Application) appContext);
    }
    // Returns true even when no context was available, so provider creation never fails here.
    return true;
  }

  /**
   * Kept as a separate factory so a test can supply its own monitor.
   */
  @VisibleForTesting
  public ProcessLifecycleMonitor createProcessLifecycleMonitor() {
    return new ProcessLifecycleMonitor();
  }

  /**
   * All data operations are stubs: query and getType yield null, insert yields null, and delete
   * and update report zero affected rows.
   */
  @Nullable
  @Override
  public Cursor query(
      @NonNull Uri uri,
      @Nullable String[] projection,
      @Nullable String selection,
      @Nullable String[] selectionArgs,
      @Nullable String sortOrder) {
    return null;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(
      @NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(
      @NonNull Uri uri,
      @Nullable ContentValues values,
      @Nullable String selection,
      @Nullable String[] selectionArgs) {
    return 0;
  }

  public static class ProcessLifecycleListener implements ProcessLifecycleMonitor.ProcessLifecycleListener {
    @NonNull public final Context context;
    public final Logger logger = new Logger("ProcessLifecycleMonitorCallback");

    public ProcessLifecycleListener(@NonNull Context context) {
      this.context = context;
    }

    @Override
    public void onProcessCreated() {
      logger.debug("Process created...");
    }

    @Override
    public void onProcessStarted() {
      logger.info("Process started. Context not null \\o/ we are good to go...");
      // Sdk.init receives the context wrapper first; getInstance, SessionManager.initialize and
      // setForgetMe then all work with the SDK instance for this same context.
      Sdk.init(new ActionWrapper(new ApplicationContextHolder(context)));
      Sdk.getInstance(context);
      SessionManager.initialize(context);
      setForgetMe(context);
    }

    @Override
    public void onProcessResumed() {
      logger.debug("Process resumed...");
    }

    @Override
    public void onProcessPaused() {
      logger.debug("Process paused...");
    }

    @Override
    public void onProcessStopped() {
      logger.debug("Process stopped...");
    }

    /**
     * Writes false under FORGET_ME through the SDK instance's preference store on every process
     * start.
     */
    public final void setForgetMe(@NonNull Context context) {
      Sdk.getInstance(context).getPreferencesStore().putBoolean(PreferenceKey.FORGET_ME, false);
    }
  }
}
