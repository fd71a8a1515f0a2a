/*
 * Builds a JSON object describing a screenshot of a view hierarchy. The root view is turned into
 * bytes and then into an encoded string by the ViewUtil, and that string is stored with the given
 * url and hash id. obtain returns null instead of throwing when the JSON cannot be built.
 */
package com.solraren.android.internal.screengraph;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.ViewUtil;

import hugo.weaving.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotGenerator {

	/**
	 * These are the keys of the JSON object that obtain returns; tests read them through package
	 * visibility.
	 */
	@VisibleForTesting static final String URL = "url";
	@VisibleForTesting static final String PNG = "png";
	@VisibleForTesting static final String HASH_ID = "hash_id";

	private final ViewUtil mViewUtil;

	public ScreenshotGenerator(@NonNull ViewUtil viewUtil) {
		mViewUtil = viewUtil;
	}

	@Nullable
	@DebugLog
	public JSONObject obtain(@Nullable String url, @NonNull ViewGroup rootView, int hashId) {
		Logger logger = new Logger("ScreenshotGenerator");
		String serializedScreenshot = getSerializedScreenshot(rootView);
		JSONObject screenshot = new JSONObject();
		try {
			// Under org.json put semantics, a null url removes the key instead of storing a null,
			// so the result may have no url entry.
			screenshot.put(URL, url);
			screenshot.put(PNG, serializedScreenshot);
			screenshot.put(HASH_ID, hashId);
		} catch (JSONException e) {
			// The failure is logged and null is returned, so callers must handle a missing
			// screenshot.
			logger.w(e, "Failed to create the screenshot's JSON");
			return null;
		}
		return screenshot;
	}

	@NonNull
	@VisibleForTesting
	String getSerializedScreenshot(@NonNull ViewGroup rootView) {
		// Capture and encoding are both delegated to ViewUtil: the view is rendered to raw image
		// bytes first, and those bytes are then encoded as text.
		byte[] screenshotByteArray = mViewUtil.toByteArray(rootView);
		return mViewUtil.encodeImage(screenshotByteArray);
	}
}
