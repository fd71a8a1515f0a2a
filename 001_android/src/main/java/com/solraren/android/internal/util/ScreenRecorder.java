/*
 * Captures the current screen after layout and posts it to the collector's screenshots URL.
 * recordScreen checks the session's permission, reads the current screen URL from the glass, and
 * posts work to the decor view. That work asks ScreenshotGenerator for a JSON screenshot and hands
 * it to a NetworkTransaction, whose callbacks only log the result.
 */
package com.solraren.android.internal.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.solraren.android.internal.Session;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.network.NetworkTransaction;
import com.solraren.android.internal.screengraph.ScreenshotGenerator;

import org.json.JSONObject;

/**
 * Sends a screenshot of each new screen to the collector, when the project allows screenshots
 * and god mode is on.
 */
public class ScreenRecorder {

    private final Logger mLogger = new Logger("ScreenRecorder");

    @NonNull
    private final Session mSession;
    @NonNull
    private final UriBuilder mUriBuilder;
    @NonNull
    private final ScreenshotGenerator mScreenshotGenerator;

    public ScreenRecorder(@NonNull Session session, @NonNull UriBuilder uriBuilder, @NonNull ViewUtil viewUtil) {
        mSession = session;
        mUriBuilder = uriBuilder;
        mScreenshotGenerator = new ScreenshotGenerator(viewUtil);
    }

    /**
     * The capture waits for the screen to be laid out.
     */
    public void recordScreen(@NonNull Activity activity) {
        if (!mSession.canTakeScreenShots()) {
            return;
        }
        // The URL is read now, not when the posted work runs, so the capture is labelled with the
        // screen that was current at this call; null becomes an empty string so hashCode below
        // cannot fail.
        final String url = Strings.nullToEmpty(mSession.getGlass().getCurrentScreenUrl());
        final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // The URL's hash code goes in as the third argument; a null result means there is
                // nothing to send.
                final JSONObject screenshot = mScreenshotGenerator.obtain(url, rootView, url.hashCode());
                if (screenshot == null) {
                    return;
                }
                // The endpoint is resolved when the capture runs, from the run configuration the
                // session holds at that time.
                final String endpoint = mUriBuilder.buildScreenshotsUrl(mSession.getRunConfiguration().getCollectorEndpoint());
                new NetworkTransaction().scheduleSend(screenshot, endpoint, new NetworkTransaction.NetworkTransactionListener() {
                    @Override
                    public void pass() {
                        mLogger.d("Screenshot of %s sent", url);
                    }

                    @Override
                    public void fail() {
                        mLogger.w("Screenshot of %s not sent", url);
                    }
                });
            }
        });
    }
}
