package com.solraren.android.survey.targeting

import java.util.Locale

internal class LanguageProvider {

    /**
     * The device language as an ISO 639 code, such as "en".
     */
    fun getLanguage(): String = Locale.getDefault().language
}
