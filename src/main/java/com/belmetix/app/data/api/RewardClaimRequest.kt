/*
 * Sends a claim type string together with an integer day index.
 */
package com.belmetix.app.data.api

data class RewardClaimRequest(
    val claim_type: String,
    val day_index: Int
)
