/*
 * Null-tolerant string checks and a reader that drains an InputStream into a UTF-8 string.
 */
package com.solraren.android.internal.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(@Nullable String string) {
        return string == null || string.isEmpty();
    }

    @NonNull
    public static String nullToEmpty(@Nullable String string) {
        return string == null ? "" : string;
    }

    /**
     * Reads the stream to its end as UTF-8. The caller closes it.
     */
    @NonNull
    public static String read(@NonNull InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Each read reports how many bytes it filled, up to 4096, or -1 at the end; only that many
        // are copied, so a short last read adds no leftover bytes.
        for (int count = stream.read(buffer); count != -1; count = stream.read(buffer)) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }
}
