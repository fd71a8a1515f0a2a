/*
 * Reports low-memory warnings from Android component callbacks and then ends the current session;
 * configuration changes are ignored. On a low-memory call, it reads the current free heap figure,
 * builds a low-memory event from it, serializes that event to JSON and hands it to the session's
 * event processor.
 */
package com.solraren.android.internal.listeners;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.Session;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.dagger.session.SessionComponent;
import com.solraren.android.internal.model.data.LowMemoryEvent;

import javax.inject.Inject;

import org.json.JSONObject;

public class CsComponentChange implements ComponentCallbacks {

    @Inject
    protected Session mSession;

    public CsComponentChange() {
        // The injected session is set here, so the session component must already be available
        // when this listener is constructed.
        SingletonProvider.getSessionComponent().inject(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        dispatchLowMemoryEvent();
        // The event is handed to the session's processor first, and only then is the session
        // stopped.
        mSession.stopSession();
    }

    private void dispatchLowMemoryEvent() {
        Runtime runtime = Runtime.getRuntime();
        DeviceInfo deviceInfo = SingletonProvider.getAppComponent().getDeviceInfo();
        SessionComponent sessionComponent = SingletonProvider.getSessionComponent();
        int currentAvailableFreeHeapMemory = deviceInfo.getCurrentAvailableFreeHeapMemory(runtime);
        LowMemoryEvent lowMemoryEvent = new LowMemoryEvent.LowMemoryEventBuilder()
                .currentAvailableMemory(currentAvailableFreeHeapMemory)
                .build();

        JSONObject jsonObject = sessionComponent.getJsonProxy().serializeToJson(lowMemoryEvent);
        // If serialization gives null, no event is sent, but the session is still stopped.
        if (jsonObject != null) {
            mSession.getEventsProcessor().processEvent(jsonObject);
        }
    }

}
