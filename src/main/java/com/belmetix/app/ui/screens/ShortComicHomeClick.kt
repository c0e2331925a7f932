/*
 * Function object that forwards a click to the onNavigateHome callback.
 */
package com.belmetix.app.ui.screens

internal class ShortComicHomeClick(private val onNavigateHome: () -> Unit) : Function0<Unit> {
    override operator fun invoke() = onNavigateHome()
}
