package com.solraren.android.core.communication;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A module that the core starts with the SDK and stops when the SDK's session stops.
 */
public interface StartableModule {

    void start(@NonNull Context context);

    void stop(@NonNull Context context);
}
