/*
 * Turns event objects and event bundles into org.json JSONObjects keyed by the short labels
 * declared below. serializeSuper writes the fields that every event shares; each typed overload
 * starts from its result and adds its own event's fields, while the ActionEvent overload picks the
 * typed overload by runtime class. The bundle overload builds a separate envelope of device,
 * project and user data and stores the payload under its own key. Every public entry point catches
 * JSONException, logs a warning and returns null instead, so callers must handle a null result.
 */
package com.solraren.android.internal.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.solraren.android.BuildConfig;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.model.data.ActionEvent;
import com.solraren.android.internal.model.data.AppExitEvent;
import com.solraren.android.internal.model.data.AppHideEvent;
import com.solraren.android.internal.model.data.AppShowEvent;
import com.solraren.android.internal.model.data.AppStartEvent;
import com.solraren.android.internal.model.data.CrashEvent;
import com.solraren.android.internal.model.data.DoubleTapEvent;
import com.solraren.android.internal.model.data.DragEvent;
import com.solraren.android.internal.model.data.EventsBundle;
import com.solraren.android.internal.model.data.FlickEvent;
import com.solraren.android.internal.model.data.LongPressEvent;
import com.solraren.android.internal.model.data.LowMemoryEvent;
import com.solraren.android.internal.model.data.PageViewEvent;
import com.solraren.android.internal.model.data.TapEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes events and event bundles to Json using short keys.
 */
public class JsonProxy {

    // Keys used inside the event object ================================
    public static final String LABEL_EVENT_UUID = "euid";
    public static final String LABEL_EVENT_ACTION = "ea";
    public static final String LABEL_URL = "url";
    final static String LABEL_SCREEN_NUMBER = "scn";
    final static String LABEL_CONNECTION_TYPE = "c";
    final static String LABEL_CARRIER_ID = "ci";
    final static String LABEL_BATTERY = "b";
    final static String LABEL_BATTERY_CHARGING = "bc";
    final static String LABEL_ORIENTATION = "o";
    final static String LABEL_VERSION_ORIGIN = "vo";
    final static String LABEL_SESSION_NUMBER = "sn";
    private static final String LABEL_TIMESTAMP = "t";

    // Keys for PageViewEvent ============================================
    final static String LABEL_PAGE_SCREEN_TITLE = "st";
    final static String LABEL_PAGE_LOAD_TIME = "sl";

    // Keys for CrashEvent ===============================================
    final static String LABEL_CRASH_MESSAGE = "m";
    final static String LABEL_CRASH_ORIGIN = "co";
    final static String LABEL_CRASH_FATAL = "cf";

    // Keys for TouchEvent ===============================================
    final static String LABEL_TAP_PATH = "tvp";
    final static String LABEL_TAP_LABEL = "tvt";
    final static String LABEL_TAP_VIEWID = "tvid";
    final static String LABEL_TAP_ACS_LABEL = "tvac";

    // Keys for FlickEvent, DragEvent ====================================
    final static String LABEL_FINGER_DIRECTION = "fd";
    final static String LABEL_TARGET_VIEW_DISTANCE_DRAGGED = "tvd";
    final static String LABEL_TARGET_VIEW_VELOCITY = "tvv";

    // Keys for TapEvent ================================================
    public static final String LABEL_TAP_UNRESPONSIVE = "ur";

    // Keys for memory events :
    public static final String LABEL_HEAP_MEMORY_LEVEL = "am";

    // Keys used for technical data ======================================
    final static String BATCH_PROJECT_ID = "pid";
    final static String BATCH_USER_ID = "uid";
    final static String BATCH_DEVICE_TYPE = "dt";
    private static final String BATCH_OS_NAME = "os";
    final static String BATCH_LANGUAGE = "l";
    final static String BATCH_ANONYMIZER = "a";
    final static String BATCH_TIMEZONE = "tz";
    private static final String BATCH_TYPE_ORIGIN = "to";
    public static final String BATCH_APP_NAME = "an";
    /**
     * Has the same text, "st", as the page-title key; the two only clash if both are put into one
     * JSON object, where the second put would replace the first.
     */
    public static final String BATCH_SDK_TYPE = "st";
    public static final String BATCH_SDK_FLAVOR = "sf";
    private static final String BATCH_DISPLAY_RESOLUTION = "r";
    public static final String BATCH_PAYLOAD = "pl";
    /**
     * Goes through Logger's shared switch, so the serialization warnings below appear only while
     * logging is enabled.
     */
    private final Logger mLog = new Logger("JsonProxy");

    @NonNull
    @VisibleForTesting
    JSONObject serializeSuper(@NonNull final ActionEvent event) throws JSONException {
        // serializeSuper does not catch JSONException; the exception reaches the typed overload,
        // which discards the partly filled object and returns null.
        final JSONObject result = new JSONObject();
        result.put(LABEL_EVENT_UUID, event.getUuid());
        result.put(LABEL_EVENT_ACTION, event.getEventAction());
        // org.json's put with a null value removes the key instead of storing JSON null, so a null
        // object-valued field is simply missing from the output.
        result.put(LABEL_URL, event.getUrl());
        result.put(LABEL_SCREEN_NUMBER, event.getScreenCount());
        result.put(LABEL_CONNECTION_TYPE, event.getConnectionType());
        result.put(LABEL_CARRIER_ID, event.getCarrierId());
        // If any value put here is a NaN or infinite double, put throws JSONException and the
        // caller returns null for the whole event.
        result.put(LABEL_BATTERY, event.getBatteryLevel());
        result.put(LABEL_BATTERY_CHARGING, event.isBatteryCharging());
        result.put(LABEL_ORIENTATION, event.getOrientation());
        result.put(LABEL_VERSION_ORIGIN, event.getOriginVersion());
        result.put(LABEL_SESSION_NUMBER, event.getSessionNumber());
        result.put(LABEL_TIMESTAMP, event.getTimestamp());

        return result;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final PageViewEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            // Page views add the title and load time to the same object serializeSuper created; no
            // copy is made.
            obj.put(LABEL_PAGE_SCREEN_TITLE, event.getTitle());
            obj.put(LABEL_PAGE_LOAD_TIME, event.getLoadTime());
            return obj;
        } catch (final JSONException e) {
            // After the warning, control falls out of the catch to the null return below.
            mLog.w(e, "[PageViewEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    JSONObject serializeToJson(@NonNull final CrashEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            obj.put(LABEL_CRASH_MESSAGE, event.getMessage());
            obj.put(LABEL_CRASH_ORIGIN, event.getCrashOrigin());
            obj.put(LABEL_CRASH_FATAL, event.isFatal());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[CrashEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    JSONObject serializeToJson(@NonNull final TapEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            obj.put(LABEL_TAP_PATH, event.getTouchPath());
            obj.put(LABEL_TAP_LABEL, event.getViewLabel());
            obj.put(LABEL_TAP_VIEWID, event.getViewId());
            obj.put(LABEL_TAP_ACS_LABEL, event.getViewAccessibilityLabel());
            // Only single taps record the unresponsive flag; double taps and long presses write
            // the same four view keys without it.
            obj.put(LABEL_TAP_UNRESPONSIVE, event.isTouchUnresponsive());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[TapEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    JSONObject serializeToJson(@NonNull final DoubleTapEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            obj.put(LABEL_TAP_PATH, event.getTouchPath());
            obj.put(LABEL_TAP_LABEL, event.getViewLabel());
            obj.put(LABEL_TAP_VIEWID, event.getViewId());
            obj.put(LABEL_TAP_ACS_LABEL, event.getViewAccessibilityLabel());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[DoubleTapEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    JSONObject serializeToJson(@NonNull final LongPressEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            obj.put(LABEL_TAP_PATH, event.getTouchPath());
            obj.put(LABEL_TAP_LABEL, event.getViewLabel());
            obj.put(LABEL_TAP_VIEWID, event.getViewId());
            obj.put(LABEL_TAP_ACS_LABEL, event.getViewAccessibilityLabel());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[LongPressEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    JSONObject serializeToJson(@NonNull final FlickEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            obj.put(LABEL_TAP_PATH, event.getTouchPath());
            obj.put(LABEL_TAP_LABEL, event.getViewLabel());
            obj.put(LABEL_TAP_VIEWID, event.getViewId());
            obj.put(LABEL_TAP_ACS_LABEL, event.getViewAccessibilityLabel());
            // Flick and drag events write an identical key set here, so only the shared fields
            // from serializeSuper can tell the two apart.
            obj.put(LABEL_FINGER_DIRECTION, event.getFingerDirection());
            obj.put(LABEL_TARGET_VIEW_DISTANCE_DRAGGED, event.getTargetViewDistanceDragged());
            obj.put(LABEL_TARGET_VIEW_VELOCITY, event.getTargetViewVelocity());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[FlickEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final DragEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            obj.put(LABEL_TAP_PATH, event.getTouchPath());
            obj.put(LABEL_TAP_LABEL, event.getViewLabel());
            obj.put(LABEL_TAP_VIEWID, event.getViewId());
            obj.put(LABEL_TAP_ACS_LABEL, event.getViewAccessibilityLabel());
            obj.put(LABEL_FINGER_DIRECTION, event.getFingerDirection());
            obj.put(LABEL_TARGET_VIEW_DISTANCE_DRAGGED, event.getTargetViewDistanceDragged());
            obj.put(LABEL_TARGET_VIEW_VELOCITY, event.getTargetViewVelocity());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[DragEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final LowMemoryEvent event) {
        try {
            final JSONObject obj = serializeSuper(event);
            // The available-memory value under "am" is the only field this event adds to the
            // shared ones.
            obj.put(LABEL_HEAP_MEMORY_LEVEL, event.getCurrentAvailableMemory());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[LowMemoryEvent] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final EventsBundle events) {
        try {
            // The bundle does not go through serializeSuper because it has none of the per-event
            // fields, only the envelope keys.
            final JSONObject obj = new JSONObject();
            obj.put(BATCH_PROJECT_ID, events.getProjectId());
            obj.put(BATCH_USER_ID, events.getUserId());
            obj.put(BATCH_DEVICE_TYPE, events.getDeviceType());
            obj.put(BATCH_OS_NAME, events.getOsName());
            obj.put(BATCH_LANGUAGE, events.getDeviceLanguage());
            obj.put(BATCH_ANONYMIZER, events.isAnonymizerEnabled());
            obj.put(BATCH_TIMEZONE, events.getTimezone());
            obj.put(BATCH_TYPE_ORIGIN, events.getTypeOrigin());
            obj.put(BATCH_DISPLAY_RESOLUTION, events.getDeviceResolution());
            // Whatever getPayload returns is stored as is; this method does not serialize the
            // events inside it.
            obj.put(BATCH_PAYLOAD, events.getPayload());
            return obj;
        } catch (final JSONException e) {
            mLog.w(e, "[EventsBundle] Error in json proxy : %s", e.getMessage());
        }
        return null;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final AppStartEvent event) {
        // Lifecycle events add nothing beyond the shared fields. obj starts as null and is
        // replaced only on success, so these overloads return null after a JSONException, just
        // like the try-return form above.
        JSONObject obj = null;
        try {
            obj = serializeSuper(event);
        } catch (final JSONException e) {
            mLog.w(e, "[AppStartEvent] Error in json proxy : %s", e.getMessage());
        }
        return obj;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final AppShowEvent event) {
        JSONObject obj = null;
        try {
            obj = serializeSuper(event);
        } catch (final JSONException e) {
            mLog.w(e, "[AppShowEvent] Error in json proxy : %s", e.getMessage());
        }
        return obj;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final AppHideEvent event) {
        JSONObject obj = null;
        try {
            obj = serializeSuper(event);
        } catch (final JSONException e) {
            mLog.w(e, "[AppHideEvent] Error in json proxy : %s", e.getMessage());
        }
        return obj;
    }

    @Nullable
    public JSONObject serializeToJson(@NonNull final AppExitEvent event) {
        JSONObject obj = null;
        try {
            obj = serializeSuper(event);
        } catch (final JSONException e) {
            mLog.w(e, "[AppExitEvent] Error in json proxy : %s", e.getMessage());
        }
        return obj;
    }

    @Nullable
    public JSONObject serializeToJson(@Nullable final ActionEvent event) {
        // Unlike the typed overloads, this one accepts null and returns null for it without
        // logging.
        if (event == null) {
            return null;
        }
        // The first matching instanceof wins, so if one event class extends another, the subclass
        // check must come first or the parent's serializer would leave out the extra fields.
        if (event instanceof PageViewEvent) {
            // The cast is to the exact class just checked, so the call resolves to that class's
            // overload instead of coming back here.
            return serializeToJson((PageViewEvent) event);
        }
        if (event instanceof TapEvent) {
            return serializeToJson((TapEvent) event);
        }
        if (event instanceof DoubleTapEvent) {
            return serializeToJson((DoubleTapEvent) event);
        }
        if (event instanceof LongPressEvent) {
            return serializeToJson((LongPressEvent) event);
        }
        if (event instanceof DragEvent) {
            return serializeToJson((DragEvent) event);
        }
        if (event instanceof FlickEvent) {
            return serializeToJson((FlickEvent) event);
        }
        if (event instanceof CrashEvent) {
            return serializeToJson((CrashEvent) event);
        }
        if (event instanceof AppStartEvent) {
            return serializeToJson((AppStartEvent) event);
        }
        if (event instanceof AppShowEvent) {
            return serializeToJson((AppShowEvent) event);
        }
        if (event instanceof AppHideEvent) {
            return serializeToJson((AppHideEvent) event);
        }
        if (event instanceof AppExitEvent) {
            return serializeToJson((AppExitEvent) event);
        }
        if (event instanceof LowMemoryEvent) {
            return serializeToJson((LowMemoryEvent) event);
        }
        // An event class with no branch above falls through to null; the error is logged only in
        // debug builds, and through Logger only while logging is enabled.
        if (BuildConfig.DEBUG) {
            mLog.e("!!Wrong event type sent! returning null.");
        }
        return null;
    }

}
