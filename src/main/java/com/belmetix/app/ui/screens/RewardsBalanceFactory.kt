/*
 * Each invocation creates a new Compose float state starting at 0f.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RewardsBalanceFactory : Function0<MutableState<Float>> {
    override operator fun invoke(): MutableState<Float> = mutableStateOf(0f)
}
