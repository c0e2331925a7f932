/*
 * Each invocation creates a new Compose state holding an empty RewardDayStatus list, which
 * claimSigninRewards can replace with fetched days.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.belmetix.app.data.api.RewardDayStatus

internal object RewardsSigninDaysFactory : Function0<MutableState<List<RewardDayStatus>>> {
    override operator fun invoke(): MutableState<List<RewardDayStatus>> = mutableStateOf(emptyList())
}
