/*
 * Builds app-start events that carry only the base values. The builder sets APP_START as the
 * action code, and build() calls the private constructor, so the builder is the only way to create
 * one.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class AppStartEvent extends ActionEvent {

    private AppStartEvent(@NonNull final AppStartEventBuilder builder) {
        super(builder);
    }

    public static class AppStartEventBuilder extends ActionEvent.Builder<AppStartEvent> {

        /**
         * Runs after the base constructor has taken its snapshot, and overrides the CRASH default
         * action.
         */
        public AppStartEventBuilder() {
            setEventAction(ActionEvent.APP_START);
        }

        @NonNull
        @Override
        public AppStartEvent build() {
            return new AppStartEvent(this);
        }
    }
}
