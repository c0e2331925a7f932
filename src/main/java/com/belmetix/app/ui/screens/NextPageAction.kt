/*
 * Advances a shared page index by one, stopping at the last page.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class NextPageAction(
    private val currentPage: MutableIntState,
    private val totalPages: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // With totalPages 5, index 4 is the last page and stays 4; with 0 pages the index never
        // moves.
        if (currentPage.intValue < totalPages.intValue - 1) {
            currentPage.intValue = currentPage.intValue + 1
        }
    }
}
