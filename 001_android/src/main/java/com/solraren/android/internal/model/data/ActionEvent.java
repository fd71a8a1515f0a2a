/*
 * Builds immutable records of one app or user action, together with the device and session state
 * at the moment it happened. The nested Builder's constructor reads battery, carrier, connection,
 * orientation and origin version from DeviceInfo, and screen count, session id, current screen URL
 * and the current time from the Session. So a builder can only be created once SingletonProvider
 * can hand out both the app and the session component. A subclass builder sets the action code,
 * and its build() passes the builder to the ActionEvent constructor, which copies every value and
 * adds a random UUID.
 */
package com.solraren.android.internal.model.data;

import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.util.Strings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Abstract, with a package-private constructor, so events exist only as subclasses created from
 * this package through a Builder.
 */
public abstract class ActionEvent {

    /**
     * NO_EVENT (-1) is a sentinel outside the 0..18 range of real actions; it is accepted by both
     * EventAction and FingerAction.
     */
    public static final int NO_EVENT = -1;
    public static final int APP_START = 0;
    public static final int APP_SHOW = 1;
    public static final int APP_HIDE = 2;
    public static final int APP_EXIT = 3;
    public static final int PAGE_VIEW = 4;
    public static final int SCREEN_ROTATE_RESIZE = 5;
    public static final int TAP = 6;
    public static final int DOUBLE_TAP = 7;
    public static final int LONG_PRESS = 8;
    public static final int DRAG = 9;
    public static final int FLICK = 10;
    public static final int PINCH = 11;
    public static final int KEYBOARD_EVENT = 12;
    public static final int INPUT = 13;
    public static final int INSTALL_REFERRAL = 14;
    public static final int CUSTOM_EVENT = 15;
    public static final int TRANSACTION = 16;
    public static final int CRASH = 17;
    public static final int LOW_MEMORY = 18;

    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    public static final int FINGER_DIRECTION_NULL = 0;
    public static final int FINGER_DIRECTION_UP = 1;
    public static final int FINGER_DIRECTION_DOWN = 2;
    public static final int FINGER_DIRECTION_LEFT = 3;
    public static final int FINGER_DIRECTION_RIGHT = 4;
    public static final int FINGER_DIRECTION_COMPLEX_PATTERN = 5;

    /**
     * CONNECTIVITY_ERROR (0) is also the Builder's default, which the Builder constructor replaces
     * with the device's active connection type.
     */
    public static final int CONNECTIVITY_ERROR = 0;
    public static final int OFFLINE = 1;
    public static final int WIFI = 2;
    public static final int EDGE = 3;
    public static final int HSPA = 4;
    public static final int LTE = 5;

    /**
     * SOURCE retention means these IntDef annotations exist only for lint and IDE checks; at
     * runtime any int can still be stored in an annotated field.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NO_EVENT,
            APP_START,
            APP_SHOW,
            APP_HIDE,
            APP_EXIT,
            PAGE_VIEW,
            SCREEN_ROTATE_RESIZE,
            TAP,
            DOUBLE_TAP,
            LONG_PRESS,
            DRAG,
            FLICK,
            PINCH,
            KEYBOARD_EVENT,
            INPUT,
            INSTALL_REFERRAL,
            CUSTOM_EVENT,
            TRANSACTION,
            CRASH,
            LOW_MEMORY
    })
    public @interface EventAction {
    }
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FINGER_DIRECTION_NULL,
            FINGER_DIRECTION_UP,
            FINGER_DIRECTION_DOWN,
            FINGER_DIRECTION_LEFT,
            FINGER_DIRECTION_RIGHT,
            FINGER_DIRECTION_COMPLEX_PATTERN
    })
    public @interface FingerDirection {
    }
    /**
     * FingerAction limits gesture fields to NO_EVENT plus the codes 6..12, from TAP through
     * KEYBOARD_EVENT.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NO_EVENT,
            TAP,
            DOUBLE_TAP,
            LONG_PRESS,
            DRAG,
            FLICK,
            PINCH,
            KEYBOARD_EVENT
    })
    public @interface FingerAction {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ CONNECTIVITY_ERROR, OFFLINE, WIFI, EDGE, HSPA, LTE })
    public @interface ConnectionType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE})
    public @interface OrientationType {
    }

    /**
     * Upper bound for the battery IntRange annotations; like the annotations, it is a lint hint,
     * and setBatteryLevel stores out-of-range values unchanged.
     */
    private static final int BATTERY_FULL = 100;
    @EventAction
    private final int mEventAction;
    /**
     * Generated in the constructor, so two events built from the same builder still get different
     * UUIDs.
     */
    private final String mUuid;
    @NonNull private final String mUrl;
    @ConnectionType
    private final int mConnectionType;
    /**
     * Epoch milliseconds taken when the builder was created, not when build() ran, unless
     * setTimestamp replaced it.
     */
    private final long mTimestamp;
    @NonNull private final String mCarrierId;
    @IntRange(from = 0, to = BATTERY_FULL)
    private final int mBatteryLevel;
    private final boolean mBatteryCharging;
    @OrientationType
    private final int mOrientation;
    /**
     * Kept by reference: the constructor stores the builder's JSONObject itself, so later changes
     * made through either side show up in both.
     */
    @NonNull private final JSONObject mOriginVersion;
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    private final int mSessionNumber;
    @IntRange(from = 0, to = Integer.MAX_VALUE)
    private final int mScreenCount;

    /**
     * Copies the builder's current values one by one; setters called on the builder after build()
     * do not affect an event that already exists.
     */
    ActionEvent(@NonNull final Builder builder) {
        mUuid = UUID.randomUUID().toString();
        mEventAction = builder.getEventAction();
        mUrl = builder.getUrl();
        mScreenCount = builder.getScreenCount();
        mConnectionType = builder.getConnectionType();
        mCarrierId = builder.getCarrierId();
        mBatteryLevel = builder.getBatteryLevel();
        mBatteryCharging = builder.isBatteryCharging();
        mOrientation = builder.getOrientation();
        mOriginVersion = builder.getOriginVersion();
        mSessionNumber = builder.getSessionNumber();
        mTimestamp = builder.getTimestamp();
    }

    public String getUuid() {
        return mUuid;
    }

    @EventAction
    public int getEventAction() {
        return mEventAction;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    public int getScreenCount() {
        return mScreenCount;
    }

    @ConnectionType
    public int getConnectionType() {
        return mConnectionType;
    }

    @NonNull
    public String getCarrierId() {
        return mCarrierId;
    }

    @IntRange(from = 0, to = BATTERY_FULL)
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean isBatteryCharging() {
        return mBatteryCharging;
    }

    @OrientationType
    public int getOrientation() {
        return mOrientation;
    }

    @NonNull
    public JSONObject getOriginVersion() {
        return mOriginVersion;
    }

    @IntRange(from = 0, to = Integer.MAX_VALUE)
    public int getSessionNumber() {
        return mSessionNumber;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * T is the concrete event type that build() returns; each subclass builder binds it to its own
     * event class.
     */
    public static abstract class Builder<T extends ActionEvent> {
        /**
         * Defaults to CRASH; each subclass builder shown replaces it in its constructor through
         * setEventAction.
         */
        @EventAction
        private int mEventAction = ActionEvent.CRASH;
        private long mTimestamp;
        /**
         * Stays "" when the session reports no current screen URL, which keeps the event's URL
         * non-null.
         */
        @NonNull private String mUrl = "";
        @IntRange(from = 0, to = Integer.MAX_VALUE)
        private int mScreenCount = 0;
        @ConnectionType
        private int mConnectionType = CONNECTIVITY_ERROR;
        @NonNull private String mCarrierId = "";
        @IntRange(from = 0, to = BATTERY_FULL)
        private int mBatteryLevel;
        private boolean mBatteryCharging;
        @OrientationType
        private int mOrientation;
        @NonNull private JSONObject mOriginVersion = new JSONObject();
        @IntRange(from = 0, to = Integer.MAX_VALUE)
        private int mSessionNumber;

        /**
         * Package-private and run before any subclass builder constructor, so every builder starts
         * from a snapshot of device and session state. Values set later by the subclass, such as
         * the action code, override the defaults taken here.
         */
        Builder() {
            final DeviceInfo deviceInfo = SingletonProvider.getAppComponent().getDeviceInfo();
            setBatteryLevel(deviceInfo.getBatteryLevelNow());
            setBatteryCharging(deviceInfo.isDeviceCharging());
            setCarrierId(deviceInfo.getCarrierName());
            setConnectionType(deviceInfo.getActiveConnectionType());
            setOrientation(deviceInfo.getScreenOrientation());
            setOriginVersion(deviceInfo.getVersionOrigin());
            final Session session = SingletonProvider.getSessionComponent().getSession();
            setScreenCount(session.getScreenCount());
            // The session's id becomes the event's session number.
            setSessionNumber(session.getSessionId());
            // Each builder's timestamp comes from its own creation time; two builders created a
            // moment apart get different times even if built together.
            setTimestamp(System.currentTimeMillis());
            final String currentScreenUrl = session.getGlass().getCurrentScreenUrl();
            // Only a non-null, non-empty URL overwrites the "" default. For example, a null URL
            // from the session leaves mUrl as "".
            if (!Strings.isNullOrEmpty(currentScreenUrl)){
                setUrl(currentScreenUrl);
            }
        }

        @EventAction
        public int getEventAction() {
            return mEventAction;
        }

        /**
         * Unlike the other setters, this one returns void and cannot be chained.
         */
        public void setEventAction(@EventAction int actionType) {
            mEventAction = actionType;
        }

        @Nullable
        public String getUrl() {
            return mUrl;
        }

        @NonNull
        public Builder setUrl(@NonNull final String url) {
            mUrl = url;
            return this;
        }

        public int getScreenCount() {
            return mScreenCount;
        }

        @NonNull
        public Builder setScreenCount(int screenCount) {
            mScreenCount = screenCount;
            return this;
        }

        @ConnectionType
        public int getConnectionType() {
            return mConnectionType;
        }

        @NonNull
        public Builder setConnectionType(@ConnectionType int connectionType) {
            mConnectionType = connectionType;
            return this;
        }

        @NonNull
        public String getCarrierId() {
            return mCarrierId;
        }

        @NonNull
        public Builder setCarrierId(@NonNull String carrierId) {
            mCarrierId = carrierId;
            return this;
        }

        @IntRange(from = 0, to = BATTERY_FULL)
        public int getBatteryLevel() {
            return mBatteryLevel;
        }

        /**
         * Stores the value as given; a reading of 150 would be kept, since only lint checks the
         * 0..100 range.
         */
        @NonNull
        public Builder setBatteryLevel(@IntRange(from = 0, to = BATTERY_FULL) int batteryLevel) {
            mBatteryLevel = batteryLevel;
            return this;
        }

        public boolean isBatteryCharging() {
            return mBatteryCharging;
        }

        @NonNull
        public Builder setBatteryCharging(boolean batteryCharging) {
            mBatteryCharging = batteryCharging;
            return this;
        }

        @OrientationType
        public int getOrientation() {
            return mOrientation;
        }

        @NonNull
        public Builder setOrientation(@OrientationType int orientation) {
            mOrientation = orientation;
            return this;
        }

        @NonNull
        public JSONObject getOriginVersion() {
            return mOriginVersion;
        }

        @NonNull
        public Builder setOriginVersion(@NonNull JSONObject originVersion) {
            // Stores the caller's object itself, and build() passes that same object on to the
            // event.
            mOriginVersion = originVersion;
            return this;
        }

        @IntRange(from = 0, to = Integer.MAX_VALUE)
        public int getSessionNumber() {
            return mSessionNumber;
        }

        @NonNull
        public Builder setSessionNumber(@IntRange(from = 0, to = Integer.MAX_VALUE) int sessionNumber) {
            mSessionNumber = sessionNumber;
            return this;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        @NonNull
        public Builder setTimestamp(long timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        /**
         * Each subclass implements this by handing this builder to its private event constructor.
         */
        @NonNull
        public abstract T build();
    }
}
