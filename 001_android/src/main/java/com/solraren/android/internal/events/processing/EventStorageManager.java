/*
 * Stores events as JSON lines in numbered bucket files, with one folder per session id, all
 * through a FileStorageUtil helper. Adding an event first prepares the session folder and then
 * appends one line to the file named by the active bucket number, counting each event in memory.
 * Callers move to the next bucket with resetActiveBucket, read a bucket back with getBucketContent
 * and remove it with deleteBucket. getAllUnsentData lists every stored (session, bucket) pair by
 * parsing folder and file names as integers. mFilename and mActiveBucketCurrentSize are shared
 * state that every add reads and changes.
 */
package com.solraren.android.internal.events.processing;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;

import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.FileStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStorageManager {
    private final Logger mLogger = new Logger("EventStorageManager");
    @VisibleForTesting
    int mFilename = 0;
    @VisibleForTesting
    String mAppFilesLocation = null;
    @VisibleForTesting
    int mActiveBucketCurrentSize = 0;
    private final FileStorageUtil mStorageUtil;

    /**
     * Public construtor
     *
     * @param context Android context
     */
    public EventStorageManager(Context context) {
        mStorageUtil = new FileStorageUtil();
        // Absolute app files directory, passed to prepareAndReset on every add.
        mAppFilesLocation = context.getFilesDir().getAbsolutePath();
    }

    /**
     * Constructor with an injected storage helper
     *
     * @param storageUtil file storage helper
     */
    public EventStorageManager(@NonNull final FileStorageUtil storageUtil) {
        // With this constructor mAppFilesLocation stays null, and sessionPrepare passes that null
        // to prepareAndReset.
        mStorageUtil = storageUtil;
    }

    int getActiveBucketSize() {
        return mActiveBucketCurrentSize;
    }

    @VisibleForTesting
    int getUnsentBucketsSize(final int sessionId) {
        // Counts the items in the folder named by the session id.
        return mStorageUtil.getNumberOfItemsInFolder(String.valueOf(sessionId));
    }

    void addToActiveBucket(@IntRange(from = 0) final int sessionId, @NonNull final JSONObject event) {
        final String jsonString = event.toString();
        // Preparation must come first so that a reset zeroes mFilename before the append uses it
        // as the file name.
        sessionPrepare(sessionId);
        storeEventForSession(sessionId, jsonString);
    }

    int getActiveBucketId() {
        return mFilename;
    }

    private void sessionPrepare(final int sessionId) {
        final boolean resetNeeded = mStorageUtil.prepareAndReset(sessionId, mAppFilesLocation);
        if (resetNeeded) {
            mFilename = 0;
            mActiveBucketCurrentSize = 0;
        }
        // For example, session 3 with bucket 0 prepares file "0" in folder "3".
        mStorageUtil.prepareFile(String.valueOf(sessionId), String.valueOf(mFilename));
    }

    private void storeEventForSession(final int sessionId, final String jsonString) {
        mStorageUtil.appendStringToFile(String.valueOf(sessionId), String.valueOf(mFilename), jsonString);
        mActiveBucketCurrentSize++;
    }

    @VisibleForTesting
    List<JSONObject> getBucketContent(@IntRange(from = 0) final int sessionId, @IntRange(from = 0) final int activeBucketId) {
        final List<String> lines = mStorageUtil.readFileContentByLine(String.valueOf(sessionId), String.valueOf(activeBucketId));
        final List<JSONObject> result = new ArrayList<>(lines.size());
        for (String stringItem : lines) {
            try {
                JSONObject item = new JSONObject(stringItem);
                result.add(item);
            } catch (JSONException e) {
                mLogger.e(e, "DATALOSS : Failed to serialize string to JSon Object");
            }
        }
        return result;
    }

    @VisibleForTesting
    void resetActiveBucket() {
        mActiveBucketCurrentSize = 0;
        // Later events go to the next file; for example, after bucket 2 they go to "3". The old
        // file stays on disk until deleteBucket.
        mFilename++;
    }


    void deleteBucket(@IntRange(from = 0) int sessionId, @IntRange(from = 0) int filename) {
        mStorageUtil.deleteFile(String.valueOf(sessionId), String.valueOf(filename));
        // Folder cleanup runs only after the file is removed.
        mStorageUtil.cleanupFolder(String.valueOf(sessionId));
    }

    /**
     * Iterates on all buckets of all stored sessions.
     *
     * @return all unsent data to be processed
     */
    @NonNull
    public List<Pair<Integer, Integer>> getAllUnsentData() {
        List<Pair<Integer, Integer>> result = new LinkedList<>();

        final String[] sessionsLocations = listAllSessionsInStorage();

        for (String session : sessionsLocations) {
            final File sessionFolder = new File(session);

            if (isValidSession(sessionFolder)) {
                mLogger.w("Unsent session: %s - with path %s", sessionFolder.getName(), sessionFolder.getPath());

                // parseInt throws NumberFormatException if a readable folder name is not an
                // integer; bucket names at 132 are parsed the same way.
                int sessionId = Integer.parseInt(sessionFolder.getName());

                final File[] batch = getBucketBatch(sessionFolder);
                for (File bucket : batch) {
                    mLogger.w("Unsent bucket: %s - with path %s", bucket.getName(), bucket.getPath());
                    int bucketId = Integer.parseInt(bucket.getName());
                    // The list also holds the bucket still being filled, which callers have to
                    // skip.
                    result.add(new Pair<>(sessionId, bucketId));
                }
            } else {
                mLogger.e("Error : Cannot read folder! %s", sessionFolder.getAbsolutePath());
            }
        }

        return result;
    }

    @NonNull
    private String[] listAllSessionsInStorage() {
        return mStorageUtil.getMainDirectoryList();
    }

    private boolean isValidSession(File unsentSession) {
        return mStorageUtil.isDirectory(unsentSession) && mStorageUtil.readable(unsentSession);
    }

    private File[] getBucketBatch(File file) {
        return mStorageUtil.getFileList(file);
    }
}
