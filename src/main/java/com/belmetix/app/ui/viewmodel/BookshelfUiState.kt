/*
 * Holds one immutable snapshot of a bookshelf screen: a loading flag, several book lists, dramas
 * and episodes, the selected drama, favorite ids, an error message and an optional ad payload.
 */
package com.belmetix.app.ui.viewmodel

import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.api.BookDto

/**
 * Every field has a default, so BookshelfUiState() is an empty state that is not loading and has
 * no error. Callers can change single fields with copy, and favorites as a Set keeps no duplicate
 * ids.
 */
data class BookshelfUiState(
    val isLoading: Boolean = false,
    val allBooks: List<BookDto> = emptyList(),
    val books: List<BookDto> = emptyList(),
    val pdfBooks: List<BookDto> = emptyList(),
    val novelBooks: List<BookDto> = emptyList(),
    val dramas: List<ApiClient.DramaDto> = emptyList(),
    val episodes: List<ApiClient.EpisodeDto> = emptyList(),
    val selectedDrama: ApiClient.DramaDto? = null,
    val favorites: Set<Int> = emptySet(),
    val error: String? = null,
    val adPayload: ApiClient.AdPayload? = null,
)
