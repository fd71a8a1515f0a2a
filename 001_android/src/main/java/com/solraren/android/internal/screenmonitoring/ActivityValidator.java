/*
 * Decides whether an activity can report its fragments, by checking that it is a support-library
 * FragmentActivity; any other activity fails the check.
 */
package com.solraren.android.internal.screenmonitoring;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

class ActivityValidator {

    /**
     * Support-library activities report their fragments' lifecycle.
     */
    boolean isValidFragmentActivity(@NonNull Activity activity) {
        return activity instanceof FragmentActivity;
    }
}
