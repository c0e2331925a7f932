/*
 * Turns a shelf book item into a no-argument click callback that passes its id, title, fileUrl and
 * contentType to onBookClick.
 */
package com.belmetix.app.ui.screens

internal class BookClickAction(private val onBookClick: (Int, String, String?, String?) -> Unit, private val item: ShelfItem) : () -> Unit {
    override fun invoke() {
        onBookClick(
            (item as ShelfItem.BookItem).book.id,
            item.book.title,
            item.book.fileUrl,
            item.book.contentType
        )
    }
}
