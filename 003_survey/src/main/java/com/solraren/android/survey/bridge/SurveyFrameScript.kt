/*
 * Holds a self-invoking JavaScript snippet that finds the page's dialog element, measures its
 * bounding box and posts it as a JSON string to the bridge object on window. It posts once the DOM
 * is ready, then again on every DOM mutation under the observed root and on every window resize,
 * so the native side receives a stream of size updates rather than a single value.
 */
package com.solraren.android.survey.bridge

/**
 * JavaScript that is injected into the webview to scrape out the size of the survey. The rect is
 * posted back through [SurveyJavascriptBridge.BRIDGE_NAME] and captured by
 * [SurveyJavascriptBridge] as a message.
 */
// indentRaw is disabled for the long script
@Suppress("indentRaw")
internal object SurveyFrameScript {

    /**
     * Nothing is posted while no element with role dialog exists. If neither body nor the root
     * element is present yet, observer setup retries every 100 ms. Coordinates come from
     * getBoundingClientRect, so they are relative to the viewport.
     */
    const val CONTENT_SCRIPT: String = """
        (function() {
        function getContentRect() {
            let dialog = document.querySelector('div[role="dialog"]');
            if (!dialog) return null;
            let rect = dialog.getBoundingClientRect();

            let fullWidth = Math.max(document.documentElement.scrollWidth, rect.width);
            let fullHeight = Math.max(document.documentElement.scrollHeight, rect.height);

            return {
                x: rect.left,
                y: rect.top,
                width: rect.width,
                height: rect.height
            };
        }

        function sendFrameUpdate() {
            let rect = getContentRect();
            if (rect) {
                window.CSSurveysJavascriptBridge.postMessage(JSON.stringify(rect));
            }
        }

        function startObserver() {
            let target = document.body || document.documentElement;
            if (!target) {
                setTimeout(startObserver, 100);
                return;
            }

            let observer = new MutationObserver(() => {
                sendFrameUpdate();
            });

            observer.observe(target, { childList: true, subtree: true, attributes: true });
        }

        if (document.readyState === "loading") {
            document.addEventListener("DOMContentLoaded", () => {
                sendFrameUpdate();
                startObserver();
            });
        } else {
            sendFrameUpdate();
            startObserver();
        }

        window.addEventListener("resize", () => {
            sendFrameUpdate();
        });
    })();
"""
}
