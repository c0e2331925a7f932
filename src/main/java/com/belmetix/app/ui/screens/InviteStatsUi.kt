/*
 * Groups the invite code, counts, reward totals, remaining days and history for display.
 */
package com.belmetix.app.ui.screens

internal data class InviteStatsUi(
    val code: String,
    val invitedCount: Int,
    val currentCycleReward: Int,
    val cumulativeReward: Int,
    val daysLeft: Int,
    val history: List<InviteHistory>
)
