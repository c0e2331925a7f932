package com.belmetix.app.ui.screens

/**
 * Shared click handler that does nothing when invoked.
 */
private object MeScreenEmptyClick : () -> Unit {
    override fun invoke() {
    }
}
