/*
 * Stores a new page count into the shared state that NextPageAction uses as its upper bound.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class SetTotalPagesLambda(private val totalPages: MutableIntState) : (Int) -> Unit {
    override fun invoke(value: Int) {
        totalPages.intValue = value
    }
}
