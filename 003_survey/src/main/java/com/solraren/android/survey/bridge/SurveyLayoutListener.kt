package com.solraren.android.survey.bridge

/**
 * Gets the size, in CSS pixels, of the survey posted by the page.
 */
internal interface SurveyLayoutListener {
    fun onLayoutChange(width: Float, height: Float)
}
