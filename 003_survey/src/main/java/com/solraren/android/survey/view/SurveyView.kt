/*
 * Shows a survey page in a WebView inside a bottom-sheet dialog and sizes it to the height
 * reported through the bridge. showSurvey builds the dialog, keeps the WebView and frame layout in
 * fields, routes bridge messages to SurveyPrefs and layout events to this view and the dialog,
 * then loads the URL. The dialog appears only when a page finishes without an HTTP error;
 * onLayoutChange resizes the stored WebView, so before showSurvey it has nothing to change.
 */
package com.solraren.android.survey.view

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.solraren.android.core.CoreModule
import com.solraren.android.core.features.logging.Logger
import com.solraren.android.survey.R
import com.solraren.android.survey.bottomsheet.CSQSurveyBottomSheetDialog
import com.solraren.android.survey.bridge.Message
import com.solraren.android.survey.bridge.SurveyFrameScript
import com.solraren.android.survey.bridge.SurveyJavascriptBridge
import com.solraren.android.survey.bridge.SurveyLayoutListener
import com.solraren.android.survey.bridge.SurveyMessageListener
import com.solraren.android.survey.configuration.SurveyModel
import com.solraren.android.survey.prefs.SurveyPrefs
import com.solraren.android.survey.providers.SurveyActivityProvider

internal class SurveyView(
    private val activityProvider: SurveyActivityProvider,
    private val logger: Logger
) : SurveyLayoutListener {

    private var webView: WebView? = null
    private var rootLayout: ViewGroup? = null

    private fun appendReplayLink(
        survey: SurveyModel,
        sessionReplayLink: String?
    ): String {
        val baseUrl = survey.url

        // A null or empty replay link returns the survey URL unchanged; otherwise Uri.Builder
        // appends an encoded replay_url parameter, joined with ? or & depending on whether a query
        // exists.
        return if (sessionReplayLink.isNullOrEmpty()) {
            baseUrl
        } else {
            Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter("replay_url", sessionReplayLink)
                .build()
                .toString()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun showSurvey(
        survey: SurveyModel,
        sessionReplayLink: String? = null
    ) {
        // With no activity available nothing is built or loaded, and the fields keep any earlier
        // values.
        activityProvider.provideActivity()?.let { activity ->
            val surveyMessageListener = object : SurveyMessageListener {

                override fun onMessageReceived(message: Message) {
                    // A null CoreModule or store drops the message; only the finished message is
                    // recorded, which later fails a RESPONSE persist condition.
                    CoreModule.getInstance()?.preferencesStore?.let { preferencesStore ->
                        val surveyPrefs = SurveyPrefs(preferencesStore)

                        if (message.message == Message.MESSAGE_SURVEY_FINISHED) {
                            surveyPrefs.markSurveyFinished(surveyUuid = survey.uuid)
                        }
                    }
                }
            }

            val dialog = CSQSurveyBottomSheetDialog(activity)
            // With a non-null root, inflate attaches the layout to this throwaway FrameLayout and
            // returns it, so the findViewById calls below search inside that wrapper.
            val bottomSheetView = LayoutInflater.from(activity).inflate(
                R.layout.solraren_survey_bottom_sheet,
                FrameLayout(activity)
            )

            dialog.setContentView(bottomSheetView)

            // Both this view and the dialog receive every layout change reported through the
            // bridge.
            val surveyJavascriptBridge = SurveyJavascriptBridge(
                surveyMessageListeners = listOf(surveyMessageListener),
                surveyLayoutListeners = listOf(this, dialog)
            )

            rootLayout = bottomSheetView.findViewById(R.id.survey_frame_layout)
            rootLayout?.setOnClickListener {
                dialog.dismiss()
            }

            webView = bottomSheetView.findViewById(R.id.survey_webview)

            webView?.let { webView ->
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true

                webView.addJavascriptInterface(surveyJavascriptBridge, SurveyJavascriptBridge.BRIDGE_NAME)

                webView.webViewClient = object : WebViewClient() {
                    // Set by an HTTP error, so a page that failed is not shown once it finishes.
                    private var httpErrorReceived = false

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        logger.d("Survey finished loading: $url")

                        this@SurveyView.webView?.evaluateJavascript(SurveyFrameScript.CONTENT_SCRIPT) {
                            logger.d("Survey frame script injected!")
                        }
                        // The dialog appears only after the page finishes loading without an
                        // HTTP error.
                        if (!httpErrorReceived) {
                            dialog.show()
                        }
                    }

                    override fun onReceivedHttpError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        errorResponse: WebResourceResponse?
                    ) {
                        super.onReceivedHttpError(view, request, errorResponse)
                        logger.d("Survey HTTP error: ${errorResponse?.statusCode} ${errorResponse?.reasonPhrase}")
                        // WebView reports this for any requested resource, not only the main
                        // document, and the flag is never reset, so later page finishes of this
                        // client never show the dialog.
                        httpErrorReceived = true
                        dialog.dismiss()
                    }
                }
            }

            val targetingUrlWithReplayLink = appendReplayLink(survey, sessionReplayLink)
            log("Loading survey URL: $targetingUrlWithReplayLink")
            webView?.loadUrl(targetingUrlWithReplayLink)
        }
    }

    override fun onLayoutChange(width: Float, height: Float) {
        // A zero height is ignored so the WebView keeps its current size and visibility.
        if (height == 0f) {
            return
        }

        activityProvider.provideActivity()?.let { activity ->
            val displayMetrics = activity.resources?.displayMetrics
            val density = displayMetrics?.density ?: FALLBACK_DENSITY
            // For height 400 at density 2.5 the padding is 80 px and the WebView becomes 1000 + 80
            // = 1080 px tall; with no display metrics density 1 is used.
            val paddingSizePx = (PADDING_SIZE * density).toInt()
            val heightInPx = (height * density).toInt() + paddingSizePx

            // View properties are changed only inside runOnUiThread, so this method can be called
            // from any thread.
            activity.runOnUiThread {

                webView?.let { wv ->
                    wv.layoutParams = wv.layoutParams.apply {
                        this.width = ViewGroup.LayoutParams.MATCH_PARENT
                        this.height = heightInPx
                    }
                    wv.setClipToOutline(true)
                    wv.visibility = View.VISIBLE
                }

                log("Survey layout changed: width=$width, height=$height")
            }
        }
    }

    private fun log(message: String) {
        logger.d(message)
    }

    companion object {
        const val PADDING_SIZE = 32
        const val FALLBACK_DENSITY = 1f
    }
}
