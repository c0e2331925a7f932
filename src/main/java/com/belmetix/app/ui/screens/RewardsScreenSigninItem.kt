/*
 * Renders LimitedTimeCard as a lazy-list item. It passes the current language, claimed flag and
 * day list from shared state, and hands the invite callback through unchanged.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.belmetix.app.data.api.RewardDayStatus

@Composable
internal fun LazyItemScope.RewardsScreenSigninItem(
    onNavigateInvite: () -> Unit,
    isEnglishState: MutableState<Boolean>,
    showSigninDialogState: MutableState<Boolean>,
    signinClaimedState: MutableState<Boolean>,
    signinDaysState: MutableState<List<RewardDayStatus>>
) {
    // The arguments are positional, so their order must match LimitedTimeCard's parameters. The
    // dialog lambda is remembered, so the same instance survives recompositions. The lambda only
    // sets the flag to true and never resets it.
    LimitedTimeCard(
        isEnglishState.value,
        remember { { showSigninDialogState.value = true } },
        onNavigateInvite,
        signinClaimedState.value,
        signinDaysState.value
    )
}
