/*
 * Steps a shared page index back by one.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class PreviousPageAction(private val currentPage: MutableIntState) : () -> Unit {
    override fun invoke() {
        // The guard keeps the index from going below zero on the first page.
        if (currentPage.intValue > 0) {
            currentPage.intValue = currentPage.intValue - 1
        }
    }
}
