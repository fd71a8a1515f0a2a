/*
 * Sends one bucket of events as a JSON POST on a background executor and reports the outcome, by
 * its random id, to the session's EventsProcessor. The constructor has mExecutor injected through
 * the session component. execute dispatches a TransactionRunnable that wraps the bucket in an
 * EventsBundle, serializes it and posts it to the events URL built from the collector endpoint. A
 * positive response calls pass; a refused dispatch, a null serialization, a rollback or a
 * non-positive response calls fail. pass uses mBatch to choose between plain cleanup and cleanup
 * followed by a sweep of unsent buckets.
 */
package com.solraren.android.internal.events.processing;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.solraren.android.internal.Session;
import com.solraren.android.internal.async.ThreadExecutor;
import com.solraren.android.internal.async.TransactionRunnable;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.model.JsonProxy;
import com.solraren.android.internal.model.data.EventsBundle;
import com.solraren.android.internal.util.HttpConnection;
import com.solraren.android.internal.util.UriBuilder;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONObject;

public class NetworkTransaction {
    private final Session mSession;
    /**
     * UUID string used as the key in the processor's in-process map.
     */
    private final String mId;

    @Inject
    ThreadExecutor mExecutor;

    @VisibleForTesting
    boolean mBatch = false;

    private final List<JSONObject> mBucket;
    private final Logger mLogger = new Logger("NetworkTransaction");
    @NonNull
    private final UriBuilder mUriBuilder;

    NetworkTransaction(@NonNull final Session session, @NonNull List<JSONObject> bucket, final boolean isBatch, @NonNull UriBuilder uriBuilder) {
        mUriBuilder = uriBuilder;
        SingletonProvider.getSessionComponent().inject(this);

        mId = UUID.randomUUID().toString();
        mLogger.d("New Transaction created. Uid : %s", mId);

        this.mBucket = bucket;
        this.mBatch = isBatch;
        mSession = session;
    }

    public String getId() {
        return mId;
    }

    public void execute() {
        scheduleSend();
    }

    @VisibleForTesting
    void scheduleSend() {
        final Runnable runnable = new TransactionRunnable() {

            @Override
            public void rollBack() {
                // A rolled-back runnable is reported exactly like a failed request.
                NetworkTransaction.this.fail();
            }

            @Override
            public void run() {
                mLogger.i("Calling HTTP request for bucket of %d items", mBucket.size());

                final JsonProxy proxy = mSession.getJsonProxy();
                final JSONObject jsonData = proxy.serializeToJson(getBundle());

                // A null serialization is reported as a failure without sending any request.
                if (jsonData == null) {
                    fail();
                    return;
                }

                final String endpoint = mSession.getRunConfiguration().getCollectorEndpoint();
                final HttpConnection.HttpResponse result = getHttpConnection().performPostWithJson(mUriBuilder.buildEventsUrl(endpoint), jsonData);

                if (result.positive()) {
                    NetworkTransaction.this.pass();
                } else {
                    // After any non-positive response the bucket file stays on disk for a later
                    // retry.
                    NetworkTransaction.this.fail();
                }
            }
        };

        // When the executor does not accept the runnable, the failure is reported at once on the
        // calling thread.
        final boolean dispatchSuccessful = mExecutor.dispatch(runnable);
        if (!dispatchSuccessful) {
            mLogger.w("dispatch not successful, failing!");
            fail();
        } else {
            mLogger.w("dispatch success, should exec soon!");
        }
    }

    @NonNull
    EventsBundle getBundle() {
        return new EventsBundle.BundleBuilder()
                .setPayload(mBucket)
                .build();
    }

    @VisibleForTesting
    HttpConnection getHttpConnection() {
        // A new connection on each call; tests can override this method.
        return new HttpConnection();
    }

    @VisibleForTesting
    void fail() {
        mLogger.w("dispatching runnable was unscuccessful, failing this transaction.");
        // The processor drops its in-process entry for this id; the bucket file is left on disk.
        mSession.getEventsProcessor().failTransaction(mId);
    }

    @VisibleForTesting
    void pass() {
        if (mBatch) {
            // this was a secondaryBatch, no need to trigger another one
            mLogger.w("SencondaryBatch Transaction passed, triggering cleanup in events processor");
            mSession.getEventsProcessor().passTransaction(mId);

        } else {
            // this was a main Bucket, need to process secondary Bucket on pass
            mLogger.w("PrimaryBatch Transaction passed, triggering cleanup in events processor");
            mSession.getEventsProcessor().passTransactionAndGotoNextBatch(mId);

        }
    }

    public List<JSONObject> getData() {
        return mBucket;
    }
}
