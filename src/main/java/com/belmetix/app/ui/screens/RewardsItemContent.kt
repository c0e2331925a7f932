/*
 * Renders the reward card for one lazy-list row, taking the item from the list by position and
 * routing its click to one of two navigation callbacks.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RewardsItemContent(
    private val items: List<RewardItem>,
    private val onNavigateInvite: () -> Unit,
    private val onNavigateHome: () -> Unit,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be a valid position in items, or this lookup throws.
        val item = items[index]
        RewardCard(
            item = item,
            onClick = {
                // Invite and membership rewards lead to the invite screen, all others to home
                if (item.title.contains("邀") || item.title.contains("Invite", ignoreCase = true) || item.title.contains("membership", ignoreCase = true)) {
                    onNavigateInvite()
                } else {
                    onNavigateHome()
                }
            },
        )
    }
}
