/*
 * Holds either a book or a drama, so one shelf list can mix both kinds.
 */
package com.belmetix.app.ui.screens

import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.api.BookDto

internal sealed class ShelfItem {
    data class BookItem(val book: BookDto) : ShelfItem()
    data class DramaItem(val drama: ApiClient.DramaDto) : ShelfItem()
}
