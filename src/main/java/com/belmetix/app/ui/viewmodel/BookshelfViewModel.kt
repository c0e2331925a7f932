/*
 * Loads pdf, txt and epub books plus dramas through ApiClient into one immutable BookshelfUiState,
 * exposed as a StateFlow, and applies user actions to it. Construction runs loadAll, which makes
 * sure a session exists, opens the ad WebSocket and then fetches content; refresh repeats this.
 * Search, favorites, drama selection and ad dismissal each replace the state with a changed copy,
 * so the UI only needs to observe uiState.
 */
package com.belmetix.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belmetix.app.data.api.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BookshelfViewModel : ViewModel() {
    /**
     * Internal, so code in the same module can write state directly, while the UI reads uiState.
     */
    internal val _uiState = MutableStateFlow(BookshelfUiState())
    val uiState: StateFlow<BookshelfUiState> = _uiState.asStateFlow()

    init {
        loadAll()
    }

    private fun loadAll() {
        viewModelScope.launch {
            // Clears any earlier error, so a refresh starts without the old message.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // 1. 确保 session 有效
                ApiClient.ensureDemoSession(true)
                ApiClient.ensureUserProfile()

                // 2. 建立 WebSocket 广告通道（在REST API调用之前建立）
                android.util.Log.d("BookshelfViewModel", "准备建立广告 WebSocket")
                ApiClient.startAdWebSocket { msg ->
                    android.util.Log.d("BookshelfViewModel", "收到广告推送: $msg")
                    // Only ad_insert messages reach the state; other types are just logged.
                    if (msg.type == "ad_insert") {
                        // 切换到 Main 线程更新 UI
                        viewModelScope.launch {
                            _uiState.update { it.copy(adPayload = msg) }
                        }
                    }
                }

                // 3. REST API 调用
                val pdfs = ApiClient.fetchBooks("pdf")
                val txts = ApiClient.fetchBooks("txt")
                val epubs = ApiClient.fetchBooks("epub")
                // novelBooks holds txt and epub together. For example, 2 pdf, 3 txt and 1 epub give
                // novelBooks 4 and allBooks 6, with pdf first.
                val txtAndEpubs = txts + epubs
                val allBooks = pdfs + txtAndEpubs
                val favs = ApiClient.fetchFavorites().toSet()
                val dramas = ApiClient.fetchDramas()

                android.util.Log.d("BookshelfViewModel", "加载完成: pdf=${pdfs.size} txt=${txts.size} epub=${epubs.size} dramas=${dramas.size}")
                // books is reset to allBooks, so a reload drops any earlier search filter. The
                // error text appears only when both books and dramas are empty.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    allBooks = allBooks,
                    books = allBooks,
                    pdfBooks = pdfs,
                    novelBooks = txtAndEpubs,              // txt + epub 合并显示
                    dramas = dramas,
                    favorites = favs,
                    error = if (allBooks.isEmpty() && dramas.isEmpty()) "暂无内容" else null
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    fun toggleFavorite(bookId: Int) {
        viewModelScope.launch {
            // Membership read here decides add or remove. The local set changes only when the
            // server call reports success.
            val isFav = _uiState.value.favorites.contains(bookId)
            val success = if (!isFav) {
                ApiClient.addFavorite(bookId)
            } else {
                ApiClient.removeFavorite(bookId)
            }
            if (success) {
                val newFavs = if (isFav) {
                    _uiState.value.favorites - bookId
                } else {
                    _uiState.value.favorites + bookId
                }
                _uiState.value = _uiState.value.copy(favorites = newFavs)
            }
        }
    }

    fun loadEpisodes(drama: ApiClient.DramaDto) {
        viewModelScope.launch {
            // selectedDrama is set before the fetch, so it is already in the state while episodes
            // load.
            _uiState.value = _uiState.value.copy(isLoading = true, selectedDrama = drama)
            val episodes = ApiClient.fetchEpisodes(drama.id)
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                episodes = episodes
            )
        }
    }

    fun clearDramaSelection() {
        _uiState.value = _uiState.value.copy(selectedDrama = null, episodes = emptyList())
    }

    /**
     * Returns episodes to the caller without touching selectedDrama, episodes or isLoading.
     */
    suspend fun fetchEpisodesImmediate(drama: ApiClient.DramaDto): List<ApiClient.EpisodeDto> {
        return ApiClient.fetchEpisodes(drama.id)
    }

    fun refresh() {
        // Cleared here because loadAll never resets selectedDrama or episodes.
        _uiState.value = _uiState.value.copy(selectedDrama = null, episodes = emptyList())
        loadAll()
    }

    fun search(query: String) {
        val all = _uiState.value.allBooks
        // Filters from allBooks rather than books, so each query starts from the full list: "war"
        // keeps "Star Wars". A blank query restores every book.
        val filtered = if (query.isBlank()) all else all.filter {
            it.title.contains(query, ignoreCase = true)
        }
        _uiState.value = _uiState.value.copy(books = filtered)
    }

    /**
     * Uses update, like the WebSocket callback, so a dismissal and a new push each replace
     * adPayload atomically.
     */
    fun clearAd() { _uiState.update { it.copy(adPayload = null) } }
}
