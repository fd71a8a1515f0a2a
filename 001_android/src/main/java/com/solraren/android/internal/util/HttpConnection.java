/*
 * Sends blocking GET and POST requests through HttpURLConnection and turns the outcome into an
 * HttpResponse holding the status code and body text. Both public methods build the request and
 * hand it to perform, which opens the connection, writes a JSON body when there is one, then reads
 * the success or error stream. An IOException, including a timeout or a malformed URL, is logged
 * and becomes status NO_RESPONSE with an empty body; the connection is disconnected on every exit
 * once it is opened.
 */
package com.solraren.android.internal.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking HTTP calls, for worker threads. They never throw: a call that gets no answer gives a
 * response with status {@link #NO_RESPONSE}.
 */
public class HttpConnection {

    public static final int NO_RESPONSE = -1;
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Logger mLogger = new Logger("HttpConnection");

    /**
     * The form data, if any, is sent as query parameters.
     */
    @NonNull
    public HttpResponse performGetWithFormdata(@NonNull String url, @Nullable Map<String, String> formData) {
        // The builder encodes each key and value and adds them after any query the URL already
        // has, in the map's iteration order.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (formData != null) {
            for (Map.Entry<String, String> field : formData.entrySet()) {
                uri.appendQueryParameter(field.getKey(), field.getValue());
            }
        }
        return perform(uri.build().toString(), "GET", null);
    }

    @NonNull
    public HttpResponse performPostWithJson(@NonNull String url, @NonNull JSONObject json) {
        return perform(url, "POST", json.toString());
    }

    @NonNull
    private HttpResponse perform(@NonNull String url, @NonNull String method, @Nullable String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            // Only a body switches the connection to output and sets the JSON content type; GET
            // passes null, so nothing is written.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream because getInputStream
            // throws for them; getErrorStream can return null when there is no body, which the
            // check below turns into an empty string.
            InputStream stream = status < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            String response = "";
            if (stream != null) {
                try (InputStream in = stream) {
                    response = Strings.read(in);
                }
            }
            return new HttpResponse(status, response);
        } catch (IOException e) {
            mLogger.w(e, "%s %s failed", method, url);
            return new HttpResponse(NO_RESPONSE, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Immutable status and body pair, built only inside this package.
     */
    public static class HttpResponse {

        private final int mStatus;
        @NonNull
        private final String mStringResponse;

        HttpResponse(int status, @NonNull String stringResponse) {
            mStatus = status;
            mStringResponse = stringResponse;
        }

        public int getStatus() {
            return mStatus;
        }

        @NonNull
        public String getStringResponse() {
            return mStringResponse;
        }

        /**
         * True for a 2xx status.
         */
        public boolean positive() {
            // With HTTP_OK at 200 and HTTP_MULT_CHOICE at 300, a 204 counts, while 304 and
            // NO_RESPONSE (-1) do not.
            return mStatus >= HttpURLConnection.HTTP_OK && mStatus < HttpURLConnection.HTTP_MULT_CHOICE;
        }
    }
}
