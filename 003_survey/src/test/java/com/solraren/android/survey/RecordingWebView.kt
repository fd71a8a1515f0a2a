package com.solraren.android.survey

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView loads nothing; this keeps the last one that was asked to load a page, so
 * that a test can play the page's part.
 */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {

    @RealObject
    private lateinit var webView: WebView

    @Implementation
    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        last = webView
    }

    companion object {
        var last: WebView? = null
    }
}
