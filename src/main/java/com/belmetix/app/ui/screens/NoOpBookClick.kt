package com.belmetix.app.ui.screens

/**
 * Takes the same four arguments as onBookClick and does nothing.
 */
private object NoOpBookClick : (Int, String, String?, String?) -> Unit {
    override fun invoke(p1: Int, p2: String, p3: String?, p4: String?) {}
}
