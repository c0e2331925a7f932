/*
 * A click callback that toggles the favorite state of the item's book id through the view model.
 */
package com.belmetix.app.ui.screens

import com.belmetix.app.ui.viewmodel.BookshelfViewModel

internal class ToggleFavoriteAction(private val viewModel: BookshelfViewModel, private val item: ShelfItem) : () -> Unit {
    override fun invoke() {
        // The item must be a BookItem, or this cast throws.
        viewModel.toggleFavorite((item as ShelfItem.BookItem).book.id)
    }
}
