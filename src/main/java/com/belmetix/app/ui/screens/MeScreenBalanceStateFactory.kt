/*
 * Creates a new observable Compose state for a balance, starting at 0f, on each call.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MeScreenBalanceStateFactory : () -> MutableState<Float> {
    override fun invoke(): MutableState<Float> {
        return mutableStateOf(0f)
    }
}
