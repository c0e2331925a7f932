/*
 * Forwards each call to the supplied home-navigation callback, for use as a click handler.
 */
package com.belmetix.app.ui.screens

internal class ContinueReadCardHomeAction(
    private val onNavigateHome: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateHome()
    }
}
