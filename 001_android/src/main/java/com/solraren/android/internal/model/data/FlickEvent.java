/*
 * A swipe event marked as a flick; the private constructor leaves its builder as the only way to
 * make one.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class FlickEvent extends SwipeEvent {

    private FlickEvent(@NonNull final FlickEventBuilder builder) {
        super(builder);
    }

    public static class FlickEventBuilder extends SwipeEventBuilder<FlickEvent> {

        public FlickEventBuilder() {
            // Preset, so callers of the builder need not name the action.
            setEventAction(ActionEvent.FLICK);
        }

        @NonNull
        @Override
        public FlickEvent build() {
            return new FlickEvent(this);
        }
    }
}
