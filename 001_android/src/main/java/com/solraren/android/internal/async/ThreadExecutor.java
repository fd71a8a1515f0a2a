/*
 * Runs dispatched runnables one at a time on a single background thread, in dispatch order. A
 * runtime failure in one task is logged and, for a TransactionRunnable, rolled back, and the
 * worker then goes on to the next task.
 */
package com.solraren.android.internal.async;

import android.support.annotation.NonNull;

import com.solraren.android.internal.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs what is dispatched on one background thread, in order.
 */
public class ThreadExecutor {

    private final Logger mLogger = new Logger("ThreadExecutor");
    /**
     * With a single worker, tasks never overlap, so each one sees the effects of those dispatched
     * before it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns false when the runnable is refused. A TransactionRunnable that throws is rolled back.
     */
    public boolean dispatch(@NonNull final Runnable runnable) {
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        mLogger.e(e, "Dispatched work failed");
                        if (runnable instanceof TransactionRunnable) {
                            ((TransactionRunnable) runnable).rollBack();
                        }
                    }
                }
            });
            // True means the task was accepted, not that it has run.
            return true;
        } catch (RejectedExecutionException e) {
            // The executor throws this when it will not take the task, and the caller gets false.
            return false;
        }
    }
}
