/*
 * Carries only a claim type, without the day index that RewardClaimRequest also sends.
 */
package com.belmetix.app.data.api

data class RewardClaimSimpleRequest(
    val claim_type: String
)
