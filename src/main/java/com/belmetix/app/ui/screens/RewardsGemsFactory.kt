/*
 * Each invocation creates a new Compose integer state starting at 0.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RewardsGemsFactory : Function0<MutableState<Int>> {
    override operator fun invoke(): MutableState<Int> = mutableStateOf(0)
}
