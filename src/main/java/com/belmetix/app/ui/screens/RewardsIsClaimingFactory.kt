/*
 * Each invocation creates a new Compose boolean state that starts false, before any claim runs.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RewardsIsClaimingFactory : Function0<MutableState<Boolean>> {
    override operator fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
