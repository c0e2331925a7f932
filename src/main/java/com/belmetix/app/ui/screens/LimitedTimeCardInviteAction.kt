/*
 * Forwards each call to the supplied invite callback, for use as a click handler.
 */
package com.belmetix.app.ui.screens

internal class LimitedTimeCardInviteAction(
    private val onInvite: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onInvite()
    }
}
