/*
 * Describes one day's entry through its day number, its amount and a status string.
 */
package com.belmetix.app.data.api

data class RewardDayStatus(
    val day: Int,
    val amount: Int,
    val status: String
)
