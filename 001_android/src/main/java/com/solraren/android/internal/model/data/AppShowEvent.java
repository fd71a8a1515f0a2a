/*
 * Builds app-show events that carry only the base values. The builder sets APP_SHOW as the action
 * code, and build() calls the private constructor, so the builder is the only way to create one.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class AppShowEvent extends ActionEvent {

    private AppShowEvent(AppShowEventBuilder builder) {
        super(builder);
    }

    public static class AppShowEventBuilder extends ActionEvent.Builder<AppShowEvent> {


        /**
         * Runs after the base constructor has taken its snapshot, and overrides the CRASH default
         * action.
         */
        public AppShowEventBuilder() {
            setEventAction(ActionEvent.APP_SHOW);
        }

        @NonNull
        @Override
        public AppShowEvent build() {
            return new AppShowEvent(this);
        }
    }
}
