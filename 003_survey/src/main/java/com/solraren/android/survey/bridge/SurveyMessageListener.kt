package com.solraren.android.survey.bridge

/**
 * Gets the messages posted by the survey page.
 */
internal interface SurveyMessageListener {
    fun onMessageReceived(message: Message)
}
