/*
 * A swipe event whose builder fixes the action to drag; direction, distance and velocity come from
 * the swipe event builder.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.NonNull;

public final class DragEvent extends SwipeEvent {

    private DragEvent(@NonNull final DragEventBuilder builder) {
        super(builder);
    }

    public static class DragEventBuilder extends SwipeEventBuilder<DragEvent> {

        public DragEventBuilder() {
            setEventAction(ActionEvent.DRAG);
        }

        @NonNull
        @Override
        public DragEvent build() {
            return new DragEvent(this);
        }
    }
}
