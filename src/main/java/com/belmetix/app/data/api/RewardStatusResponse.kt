/*
 * Daily reward state from rewards/status; days defaults to empty when omitted.
 */
package com.belmetix.app.data.api

data class RewardStatusResponse(
    val today_claimed: Boolean,
    val next_day_index: Int,
    val next_amount: Int,
    val last_claim_day_index: Int?,
    val last_claim_date: String?,
    val days: List<RewardDayStatus> = emptyList()
)
