/*
 * A touch event whose only addition is its action: the builder fixes it to double tap, and every
 * view field comes from the touch event builder.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class DoubleTapEvent extends TouchEvent {

    private DoubleTapEvent(@NonNull final DoubleTapEventBuilder builder) {
        super(builder);
    }

    public static class DoubleTapEventBuilder extends TouchEventBuilder<DoubleTapEvent> {

        public DoubleTapEventBuilder() {
            setEventAction(ActionEvent.DOUBLE_TAP);
        }

        @NonNull
        @Override
        public DoubleTapEvent build() {
            return new DoubleTapEvent(this);
        }
    }
}
