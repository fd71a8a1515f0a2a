/*
 * Builds app-hide events that carry only the base values. The builder sets APP_HIDE as the action
 * code, and build() calls the private constructor, so the builder is the only way to create one.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class AppHideEvent extends ActionEvent {

    private AppHideEvent(final AppHideEventBuilder builder) {
        super(builder);
    }

    public static class AppHideEventBuilder extends ActionEvent.Builder<AppHideEvent> {

        /**
         * Runs after the base constructor has taken its snapshot, and overrides the CRASH default
         * action.
         */
        public AppHideEventBuilder() {
            setEventAction(ActionEvent.APP_HIDE);
        }

        @NonNull
        @Override
        public AppHideEvent build() {
            return new AppHideEvent(this);
        }
    }

}
