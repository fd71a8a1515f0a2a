package com.solraren.android.survey.targeting

internal class LotteryGenerator {

    fun isSelected(targetingRate: Float): Boolean {
        val targetingRateValue = (targetingRate * 100).toInt()

        // Rate 0.3 gives 30, selected when a draw from 1..100 inclusive is at most 30.
        return targetingRateValue > 0 && targetingRateValue >= (1..100).random()
    }
}
