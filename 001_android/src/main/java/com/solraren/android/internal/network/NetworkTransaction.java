/*
 * Sends a JSON body by HTTP POST on a ThreadExecutor and reports the outcome to a listener. The
 * constructor injects the executor through the session component, so that component must exist
 * before an instance is created. scheduleSend calls listener.fail() when dispatch is refused, when
 * the runnable's rollBack runs, or when the response is not positive; it calls pass() only for a
 * positive response.
 */
package com.solraren.android.internal.network;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.solraren.android.internal.async.ThreadExecutor;
import com.solraren.android.internal.async.TransactionRunnable;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.HttpConnection;

import javax.inject.Inject;

import org.json.JSONObject;

public class NetworkTransaction {

    private final Logger mLogger = new Logger("NetworkTransaction");
    /**
     * Filled by the session component's inject call in the constructor; null before that call.
     */
    @Inject ThreadExecutor mExecutor;

    public NetworkTransaction() {
        SingletonProvider.getSessionComponent().inject(this);
    }

    /**
     * Creates a new HttpConnection for each send; tests can override it to substitute the
     * connection.
     */
    @VisibleForTesting HttpConnection getHttpConnection() {
        return new HttpConnection();
    }

    /**
     * Returns right after dispatching; the result arrives later through the listener, on whatever
     * thread the executor uses.
     */
    public void scheduleSend(@NonNull final JSONObject json, @NonNull final String endpoint,
            @NonNull final NetworkTransactionListener listener) {
        final Runnable runnable = new TransactionRunnable() {
            @Override
            public void rollBack() {
                listener.fail();
            }

            @Override
            public void run() {
                HttpConnection.HttpResponse result = getHttpConnection().performPostWithJson(endpoint, json);
                if (result.positive()) {
                    mLogger.i("Sending json to URL: %s", endpoint);
                    listener.pass();
                } else {
                    mLogger.i("Failed to send json to URL: %s", endpoint);
                    listener.fail();
                }
            }
        };
        // When dispatch returns false, fail() is called at once on the caller's thread.
        final boolean dispatchSuccessful = mExecutor.dispatch(runnable);
        if (!dispatchSuccessful) {
            mLogger.w("dispatch not successful, failing!");
            listener.fail();
        } else {
            mLogger.w("dispatch success, should exec soon!");
        }
    }
    public interface NetworkTransactionListener {
        void pass();
        void fail();
    }
}
