/*
 * A book-click callback that ignores all four arguments and does nothing.
 */
package com.belmetix.app.ui.screens

private object NoOpBookClick : (Int, String, String?, String?) -> Unit {
    override fun invoke(bookId: Int, title: String, fileUrl: String?, contentType: String?) {}
}
