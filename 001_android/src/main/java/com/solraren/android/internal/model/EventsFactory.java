/*
 * Maps an event type constant to a new builder for that event, so callers get a builder whose
 * class matches the type they pass. Any value outside the known constants still yields a builder:
 * a crash builder pre-filled to describe the bad call, so the method never returns null.
 */
package com.solraren.android.internal.model;

import android.support.annotation.NonNull;

import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.model.data.AppExitEvent;
import com.solraren.android.internal.model.data.AppHideEvent;
import com.solraren.android.internal.model.data.AppShowEvent;
import com.solraren.android.internal.model.data.AppStartEvent;
import com.solraren.android.internal.model.data.CrashEvent;
import com.solraren.android.internal.model.data.DoubleTapEvent;
import com.solraren.android.internal.model.data.DragEvent;
import com.solraren.android.internal.model.data.FlickEvent;
import com.solraren.android.internal.model.data.LongPressEvent;
import com.solraren.android.internal.model.data.PageViewEvent;
import com.solraren.android.internal.model.data.TapEvent;

/**
 * Creates the event builder matching a given event type.
 */
public class EventsFactory {

    @NonNull
    public <T extends ActionEvent.Builder> T produceEvent(final int type) {
        switch (type) {
            case ActionEvent.APP_START:
                return (T) new AppStartEvent.AppStartEventBuilder();
            case ActionEvent.APP_SHOW:
                return (T) new AppShowEvent.AppShowEventBuilder();
            case ActionEvent.APP_HIDE:
                return (T) new AppHideEvent.AppHideEventBuilder();
            case ActionEvent.APP_EXIT:
                return (T) new AppExitEvent.AppExitEventBuilder();
            case ActionEvent.PAGE_VIEW:
                return (T) new PageViewEvent.PageViewBuilder();
            case ActionEvent.TAP:
                return (T) new TapEvent.TapEventBuilder();
            case ActionEvent.DOUBLE_TAP:
                return (T) new DoubleTapEvent.DoubleTapEventBuilder();
            case ActionEvent.LONG_PRESS:
                return (T) new LongPressEvent.LongPressEventBuilder();
            case ActionEvent.DRAG:
                return (T) new DragEvent.DragEventBuilder();
            case ActionEvent.FLICK:
                return (T) new FlickEvent.FlickEventBuilder();
            case ActionEvent.CRASH:
                return (T) new CrashEvent.CrashEventBuilder();
            // The default also returns a CrashEventBuilder, so a caller expecting another builder
            // type fails with that same ClassCastException when the type is unknown.
            default:
                // An unknown type is reported as a crash event describing the misuse.
                final CrashEvent.CrashEventBuilder crashBuilder = new CrashEvent.CrashEventBuilder();
                crashBuilder.setCrashOrigin(1);
                crashBuilder
                        .setMessage("EventsFactory.produceEvent was called with an invalid type");
                return (T) crashBuilder;
        }
    }
}
