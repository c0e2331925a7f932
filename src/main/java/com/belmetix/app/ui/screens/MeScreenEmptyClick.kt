/*
 * Provides one shared click callback that does nothing when invoked.
 */
package com.belmetix.app.ui.screens

internal object MeScreenEmptyClick : () -> Unit {
    override fun invoke() {
    }
}
