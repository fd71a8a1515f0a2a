/*
 * Groups incoming events into stored buckets and sends each full bucket through a
 * NetworkTransaction. processEvent appends to the active bucket of mSessionId, and once the bucket
 * reaches mMaxBucketSize it is sent and the next bucket starts. Each transaction sits in
 * mInProcessBuckets under its id until it calls back through failTransaction, passTransaction or
 * passTransactionAndGotoNextBatch. A pass deletes the bucket file; a fail only drops the entry, so
 * the file stays on disk to be resent. When a main bucket passes, the remaining stored buckets are
 * sent as secondary batches, skipping the active bucket and any bucket still in flight.
 */
package com.solraren.android.internal.events.processing;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;

import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is the api provided to manage Events
 * it's responsible to :
 * - process : from adding events to their storage, to deleting them after they've been passed and finally fail them when needed
 * - parameters : set parameters like Bucket size as well have information about them (max size, current size ...)
 */
public class EventsProcessor {
    /**
     * Default number of events per bucket before it is sent.
     */
    private static final int DEFAULT_SIZE = 100;
    private final Logger mLogger = new Logger("EventsProcessor");
    private final EventStorageManager mEventStorage;

    @VisibleForTesting
    int mMaxBucketSize = DEFAULT_SIZE;

    @VisibleForTesting
    Map<String, Pair<Integer, Integer>> mInProcessBuckets = new HashMap<>();
    /**
     * Stays 0 until setSessionId is called.
     */
    private int mSessionId;

    public EventsProcessor(@NonNull final EventStorageManager eventStorage) {
        this.mEventStorage = eventStorage;
    }

    /**
     * Add an event to current bucket with current session
     *
     * @param event event info
     */
    public void processEvent(@Nullable final JSONObject event) {
        mLogger.i("[new format] Event received Bucket size =%d  max size = %d", mEventStorage.getActiveBucketSize(), mMaxBucketSize);
        if (event == null) {
            mLogger.d("Event is null exiting");
            return;
        }
        mLogger.d("processing event: %s", event.toString());

        mEventStorage.addToActiveBucket(mSessionId, event);

        // With a maximum of 100, the 100th event triggers the send; if the maximum is lowered
        // below the current count, the next event triggers it.
        if (mEventStorage.getActiveBucketSize() >= mMaxBucketSize) {
            processMainBucket();
        }
    }

    @VisibleForTesting
    void processMainBucket() {
        mLogger.i("MAIN bucket: bucket reached maxSize, processing events and creating a new bucket");
        // false marks this as a main batch, so a pass then sweeps the unsent buckets.
        processBucket(mSessionId, mEventStorage.getActiveBucketId(), false);
        // Rotation comes after the transaction is built; createTransaction has already read the
        // file contents, so the new bucket number does not affect what is sent.
        mEventStorage.resetActiveBucket();
    }

    public void flushPendingEvents() {
        // Sends and rotates the active bucket however many events it holds.
        processMainBucket();
    }

    @VisibleForTesting
    void processBucket(final int sessionId, final int activeBucketId, final boolean processInBatch) {
        mLogger.w("processing received session %d, bucket of %d .", sessionId, activeBucketId);

        final NetworkTransaction transaction = createTransaction(sessionId, activeBucketId, processInBatch);
        // The entry must exist before execute, because a refused dispatch calls fail
        // synchronously; if put ran afterwards, it would leave a stale entry behind.
        moveToInprocess(transaction, sessionId, activeBucketId);
        transaction.execute();
    }

    private void moveToInprocess(final NetworkTransaction transaction, final int sessionId, final int activeBucketId) {
        mInProcessBuckets.put(transaction.getId(), new Pair<>(sessionId, activeBucketId));
    }

    @NonNull
    @VisibleForTesting
    NetworkTransaction createTransaction(@IntRange(from = 0) final int sessionId, @IntRange(from = 0) final int activeBucketId, final boolean secondaryBatch) {
        // The bucket contents are read into memory here, when the transaction is created.
        final List<JSONObject> bucket = mEventStorage.getBucketContent(sessionId, activeBucketId);

        final Session session = SingletonProvider.getSessionComponent().getSession();
        return new NetworkTransaction(session, bucket, secondaryBatch, SingletonProvider.getAppComponent().getUriBuilder());
    }

    void failTransaction(final String id) {
        mLogger.i("Received a failed transaction with id : %s, moving to unsent data", id);
        // The bucket file is not deleted, so getAllUnsentData lists it again and a later sweep
        // resends it.
        mInProcessBuckets.remove(id);
    }

    void passTransaction(@NonNull final String id) {
        processSentBuckets(id);
    }

    void passTransactionAndGotoNextBatch(@NonNull final String id) {
        processSentBuckets(id);
        mLogger.i("starting to process unsent buckets, current bucket : %s", id);
        // Only main-batch passes reach this point, so secondary batches never start another sweep.
        processUnsentBuckets();
    }

    private void processUnsentBuckets() {
        mLogger.i("processing unsent buckets");
        final List<Pair<Integer, Integer>> batchesToProcess = mEventStorage.getAllUnsentData();

        for (final Pair<Integer, Integer> pair : batchesToProcess) {

            final int active = mEventStorage.getActiveBucketId();
            final int session = mSessionId;
            // Skips the bucket still being filled for the current session.
            if (pair.first == session && pair.second == active) {
                mLogger.i("Active buckets skipped session: %d - filename: %d ", session, active);
            } else if (mInProcessBuckets.containsValue(pair)) {
                // Still being sent by an earlier transaction that has not answered yet.
                mLogger.i("Bucket in process skipped session: %d - filename: %d ", pair.first, pair.second);
            } else {
                // true marks a secondary batch, whose pass only deletes its bucket.
                processBucket(pair.first, pair.second, true);
            }
        }
    }

    public void setBucketSize(final int storageMaxItems) {
        mLogger.d("setting bucket size to %d", storageMaxItems);

        // Checked on the next processEvent; a value of 0 or less makes every event trigger a send.
        mMaxBucketSize = storageMaxItems;
    }

    int getMaxBucketSize() {
        return mMaxBucketSize;
    }

    @VisibleForTesting
    int getActiveBucketSize() {
        return mEventStorage.getActiveBucketSize();
    }

    public void setSessionId(@IntRange(from = 0) final int sessionId) {
        mSessionId = sessionId;
    }

    private void processSentBuckets(@NonNull final String id) {
        mLogger.i("Passed transaction with id : %s, processing to unsent data", id);

        // Looks up which bucket this id was sending, stops tracking it, then deletes that bucket's
        // file and cleans up the folder.
        final Pair<Integer, Integer> item = mInProcessBuckets.get(id);
        mInProcessBuckets.remove(id);
        mEventStorage.deleteBucket(item.first, item.second);
    }
}
