/*
 * Implements Dagger's MembersInjector for TreeTraverser. The injector holds one provider for each
 * dependency, and injectMembers assigns a value from each provider to the traverser's mDeviceInfo,
 * mApplication and mViewUtil fields. Those fields are written directly, so they must stay
 * accessible from this package. The static inject methods each set a single field from a provider
 * the caller passes in, without building an injector.
 */
package com.solraren.android.internal.screengraph;

import android.app.Application;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.util.ViewUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TreeTraverser_MembersInjector implements MembersInjector<TreeTraverser> {
	private final Provider<DeviceInfo> mDeviceInfoProvider;
	private final Provider<Application> mApplicationProvider;
	private final Provider<ViewUtil> mViewUtilProvider;

	public TreeTraverser_MembersInjector(
			Provider<DeviceInfo> mDeviceInfoProvider,
			Provider<Application> mApplicationProvider,
			Provider<ViewUtil> mViewUtilProvider) {  
		// These asserts only run when assertions are enabled. Otherwise a null provider is stored
		// here and only fails with a NullPointerException when injection calls get on it.
		assert mDeviceInfoProvider != null;
		this.mDeviceInfoProvider = mDeviceInfoProvider;
		assert mApplicationProvider != null;
		this.mApplicationProvider = mApplicationProvider;
		assert mViewUtilProvider != null;
		this.mViewUtilProvider = mViewUtilProvider;
	}

	public static MembersInjector<TreeTraverser> create(
			Provider<DeviceInfo> mDeviceInfoProvider,
			Provider<Application> mApplicationProvider,
			Provider<ViewUtil> mViewUtilProvider) {  
		return new TreeTraverser_MembersInjector(mDeviceInfoProvider, mApplicationProvider, mViewUtilProvider);
	}

	@Override
	public void injectMembers(TreeTraverser instance) {  
		// An explicit check gives a clear message before any field is touched.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Each injectMembers call asks the providers again, so whether repeated injections share
		// instances depends on how each provider is scoped.
		instance.mDeviceInfo = mDeviceInfoProvider.get();
		instance.mApplication = mApplicationProvider.get();
		instance.mViewUtil = mViewUtilProvider.get();
	}

	public static void injectMDeviceInfo(
			TreeTraverser instance, Provider<DeviceInfo> mDeviceInfoProvider) {
		instance.mDeviceInfo = mDeviceInfoProvider.get();
	}

	public static void injectMApplication(
			TreeTraverser instance, Provider<Application> mApplicationProvider) {
		instance.mApplication = mApplicationProvider.get();
	}

	public static void injectMViewUtil(
			TreeTraverser instance, Provider<ViewUtil> mViewUtilProvider) {
		instance.mViewUtil = mViewUtilProvider.get();
	}
}
