package com.solraren.android.internal.screengraph;

import android.app.Application;
import android.support.annotation.NonNull;

import com.solraren.android.internal.util.ViewUtil;

/**
 * Provided by the session graph; view paths are made by PathDescriptor.
 */
public class PathGenerator {

    public PathGenerator(@NonNull Application application, @NonNull ViewUtil viewUtil) {
    }
}
