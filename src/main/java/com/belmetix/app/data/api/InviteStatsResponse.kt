/*
 * Combines invite totals, current-cycle figures, the cumulative reward and a list of
 * InviteHistoryResponse entries.
 */
package com.belmetix.app.data.api

/**
 * History defaults to an empty list when it is not supplied.
 */
data class InviteStatsResponse(
    val invite_code: String,
    val invitee_count: Int,
    val current_cycle_invites: Int,
    val current_cycle_reward: Int,
    val current_cycle_window_end: String,
    val days_left_in_cycle: Int,
    val cumulative_reward: Int,
    val history: List<InviteHistoryResponse> = emptyList()
)
