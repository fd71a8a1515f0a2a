/*
 * Builds app-exit events that carry only the base ActionEvent values. The builder sets APP_EXIT as
 * the action code, and build() goes through the private constructor, which is the only way to
 * create one.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class AppExitEvent extends ActionEvent {

    private AppExitEvent(@NonNull final AppExitEventBuilder builder) {
        super(builder);
    }

    public static class AppExitEventBuilder extends ActionEvent.Builder<AppExitEvent> {

        /**
         * Runs after the base Builder constructor has read the device and session state, and
         * replaces its CRASH default.
         */
        public AppExitEventBuilder() {
            setEventAction(ActionEvent.APP_EXIT);
        }

        @NonNull
        @Override
        public AppExitEvent build() {
            return new AppExitEvent(this);
        }
    }
}
