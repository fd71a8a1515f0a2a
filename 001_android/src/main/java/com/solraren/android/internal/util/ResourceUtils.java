package com.solraren.android.internal.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The entry name of the view's id, such as "checkout_button", or the default value when the
     * view has no id from the resources.
     */
    @NonNull
    public static String getResourceEntryName(@NonNull View view, @NonNull String defaultValue) {
        if (view.getId() == View.NO_ID) {
            return defaultValue;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }
}
