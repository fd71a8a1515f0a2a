/*
 * A touch event marked as a long press; the private constructor leaves its builder as the only way
 * to make one.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class LongPressEvent extends TouchEvent {

    private LongPressEvent(@NonNull final LongPressEventBuilder builder) {
        super(builder);
    }

    public static class LongPressEventBuilder extends TouchEventBuilder<LongPressEvent> {

        public LongPressEventBuilder() {
            // Preset, so callers need not name the action before building.
            setEventAction(ActionEvent.LONG_PRESS);
        }

        @NonNull
        @Override
        public LongPressEvent build() {
            return new LongPressEvent(this);
        }
    }
}
