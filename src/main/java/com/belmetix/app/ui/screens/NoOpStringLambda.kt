/*
 * A shared string callback that ignores its argument and does nothing.
 */
package com.belmetix.app.ui.screens

internal object NoOpStringLambda : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
