/*
 * Creates a new observable Compose state for a gem count, starting at 0, on each call.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MeScreenGemsStateFactory : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> {
        return mutableStateOf(0)
    }
}
