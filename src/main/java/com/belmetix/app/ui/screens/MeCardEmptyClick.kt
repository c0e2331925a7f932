/*
 * Provides one shared click callback that does nothing when invoked.
 */
package com.belmetix.app.ui.screens

internal object MeCardEmptyClick : () -> Unit {
    override fun invoke() {
    }
}
