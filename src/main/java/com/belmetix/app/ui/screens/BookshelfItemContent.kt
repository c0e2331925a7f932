/*
 * Renders one bookshelf grid cell by index. A book item becomes a BookCard wired to
 * favorite-toggle and open-book actions. A drama item becomes a DramaCard whose click fetches
 * episodes and plays the first one. Favorite state and color index are read from uiState on each
 * composition, so the card follows state changes. Episode fetching runs in the given scope, and
 * playback uses the given context.
 */
package com.belmetix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.belmetix.app.ui.viewmodel.BookshelfUiState
import com.belmetix.app.ui.viewmodel.BookshelfViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BookshelfItemContent(
    private val items: List<ShelfItem>,
    private val onBookClick: (Int, String, String?, String?) -> Unit,
    private val uiState: State<BookshelfUiState>,
    private val viewModel: BookshelfViewModel,
    private val scope: CoroutineScope,
    private val context: Context
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // An index outside items throws.
        val item = items[index]
        when (item) {
            is ShelfItem.BookItem -> {
                val book = item.book
                val isFavorite = uiState.value.favorites.contains(item.book.id)
                // The book's position in uiState.books, or -1 if the book is not there.
                val colorIndex = uiState.value.books.indexOf(item.book)
                // This is created again on every composition, unlike onClick below, which remember
                // keeps until onBookClick or item changes.
                val onToggleFavorite = ToggleFavoriteAction(viewModel, item)

                val onClick: () -> Unit = remember(onBookClick, item) { BookClickAction(onBookClick, item) }
                BookCard(
                    dto = book,
                    isFavorite = isFavorite,
                    colorIndex = colorIndex,
                    onFavoriteClick = onToggleFavorite,
                    onCardClick = onClick
                )
            }

            is ShelfItem.DramaItem -> {
                DramaCard(
                    dto = item.drama,
                    onClick = { drama ->
                        scope.launch {
                            // 直接获取剧集列表并播放第一集
                            val episodes = viewModel.fetchEpisodesImmediate(drama)
                            val firstEpisode = episodes.firstOrNull()
                            val videoUrl = firstEpisode?.videoUrl ?: "https://media.example/demo/demo.mp4"
                            // The fallback URL is never blank, so playback is skipped only when a
                            // first episode exists and its videoUrl is blank.
                            if (videoUrl.isNotBlank()) {
                                playVideo(context, videoUrl)
                            }
                        }
                    }
                )
            }
        }
    }
}
