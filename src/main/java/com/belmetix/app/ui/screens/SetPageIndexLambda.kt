/*
 * Writes the given value into the page index state, with no range check.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class SetPageIndexLambda(private val pageIndex: MutableIntState) : (Int) -> Unit {
    override fun invoke(value: Int) {
        pageIndex.intValue = value
    }
}
