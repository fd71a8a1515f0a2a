/*
 * Builds configuration retriever tasks by joining the parts a caller passes in with the URI
 * builder and context held since construction. Each call also makes new validators and a new
 * logger for its task, so no two tasks share them.
 */
package com.solraren.android.internal.factories;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraren.android.internal.ConfigurationCompositor;
import com.solraren.android.internal.async.ConfigRetrieverTask;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.AssetManager;
import com.solraren.android.internal.util.ConfigurationHelper;
import com.solraren.android.internal.util.HttpConnection;
import com.solraren.android.internal.util.UriBuilder;
import com.solraren.android.internal.validator.GodModeClipboardValidator;
import com.solraren.android.internal.validator.GodModeConfigValidator;

/**
 * Creates the tasks of a session, with the parts that the session does not hold.
 */
public class TasksFactory {

    /**
     * Handed unchanged to every task this factory produces.
     */
    @NonNull
    private final UriBuilder mUriBuilder;
    /**
     * Used only to give each clipboard validator its context; the tasks themselves never receive
     * it.
     */
    @NonNull
    private final Context mContext;

    public TasksFactory(@NonNull UriBuilder uriBuilder, @NonNull Context context) {
        mUriBuilder = uriBuilder;
        mContext = context;
    }

    /**
     * A new task on each call, since an AsyncTask runs only once.
     */
    @NonNull
    public ConfigRetrieverTask produceConfigRetrieverTask(@NonNull ConfigRetrieverTask.ConfigProviderCallback callback,
                                                          @NonNull HttpConnection httpConnection,
                                                          @NonNull AssetManager assetManager,
                                                          @NonNull ConfigurationCompositor compositor,
                                                          @NonNull ConfigurationHelper helper) {
        // The logger is tagged with the task's own TAG, so its lines are grouped under the task
        // rather than under this factory.
        return new ConfigRetrieverTask(callback, httpConnection, assetManager, compositor, helper, mUriBuilder,
                new GodModeClipboardValidator(mContext), new GodModeConfigValidator(),
                new Logger(ConfigRetrieverTask.TAG));
    }
}
