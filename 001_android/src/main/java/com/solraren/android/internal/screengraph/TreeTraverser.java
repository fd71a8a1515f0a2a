package com.solraren.android.internal.screengraph;

import android.app.Application;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.util.ViewUtil;

import javax.inject.Inject;

/**
 * Filled by the session graph; view trees are walked by LayoutTraverser.
 */
public class TreeTraverser {

    @Inject
    DeviceInfo mDeviceInfo;

    @Inject
    Application mApplication;

    @Inject
    ViewUtil mViewUtil;

    public TreeTraverser() {
        SingletonProvider.getSessionComponent().inject(this);
    }
}
