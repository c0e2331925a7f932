/*
 * Holds the status of a claim, the amount and a total_gems count as plain values.
 */
package com.belmetix.app.data.api

data class RewardClaimResponse(
    val status: String,
    val amount: Int,
    val total_gems: Int
)
