package com.solraren.android.internal.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files that the SDK ships as assets.
 */
public class AssetManager {

    private static final String BASE_CONFIG = "solraren_base_config.json";

    private final Logger mLogger = new Logger("AssetManager");

    @NonNull
    private final Context mContext;

    public AssetManager(@NonNull Context context) {
        mContext = context;
    }

    /**
     * The configuration used until one is fetched, or null when it cannot be read.
     */
    @Nullable
    public String loadBaseConfigFromAsset() {
        try (InputStream stream = mContext.getAssets().open(BASE_CONFIG)) {
            return Strings.read(stream);
        } catch (IOException e) {
            mLogger.e(e, "Cannot read the asset %s", BASE_CONFIG);
            return null;
        }
    }
}
