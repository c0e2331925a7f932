/*
 * Renders the short-comic rewards section as one lazy-list item, reading the language flag and
 * watch30Status at composition so that changes to them recompose it. Its claim callback is a
 * ClaimWatch30Action that receives the coroutine scope and the same message, claiming, status and
 * gem states.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belmetix.app.data.api.RewardStatusResponse
import kotlinx.coroutines.CoroutineScope

internal class RewardsShortComicItem(
    private val onNavigateHome: () -> Unit,
    private val isEnglish: MutableState<Boolean>,
    private val watch30Status: MutableState<RewardStatusResponse?>,
    private val scope: CoroutineScope,
    private val claimMessage: MutableState<String?>,
    private val isClaiming: MutableState<Boolean>,
    private val gems: MutableState<Int>,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // Reading each value here subscribes this composable to isEnglish and watch30Status.
        ShortComicRewards(
            isEnglish = isEnglish.value,
            status = watch30Status.value,
            onNavigateHome = onNavigateHome,
            onClaim = ClaimWatch30Action(scope, isEnglish, claimMessage, isClaiming, watch30Status, gems),
        )
    }
}
