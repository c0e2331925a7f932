/*
 * Forwards each call to the supplied dialog-opening callback, for use as a click handler.
 */
package com.belmetix.app.ui.screens

internal class LimitedTimeCardShowDialogAction(
    private val onShowDialog: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onShowDialog()
    }
}
