package com.belmetix.app.ui.screens

@Suppress("NAME_SHADOWING")
internal class ShortComicHomeClick(private val onNavigateHome: () -> Unit) : Function0<Unit> {
    override operator fun invoke() = onNavigateHome()
}
