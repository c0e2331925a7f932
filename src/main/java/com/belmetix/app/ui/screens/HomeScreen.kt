/*
 * Draws the short-drama browser from BookshelfViewModel's state. With no drama selected, it lists
 * state.dramas, and tapping one calls loadEpisodes. With a selection, it lists state.episodes
 * under a header. The header's back button and the system Back both clear the selection, which
 * returns to the drama list. Tapping an episode hands its video URL to playVideo; an episode
 * without a URL does nothing.
 */
package com.belmetix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.theme.Slate800
import com.belmetix.app.ui.viewmodel.BookshelfViewModel

/**
 * Lists the short dramas; choosing one lists its episodes, and an episode plays. Dark like the
 * bottom bar drawn under it.
 */
@Composable
fun HomeScreen(model: BookshelfViewModel = viewModel()) {
    val state by model.uiState.collectAsState()
    // Read as state, so switching the language recomposes the list title.
    val english by LanguageStore.isEnglish
    val ctx = LocalContext.current
    val drama = state.selectedDrama
    // Enabled only while a drama is selected, so on the drama list Back is not consumed here and
    // falls through to the usual handling.
    BackHandler(enabled = drama != null) { model.clearDramaSelection() }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Slate800)
            .padding(12.dp),
    ) {
        if (drama == null) {
            item { Text(if (english) "Short dramas" else "短剧", color = Color.White, style = MaterialTheme.typography.titleLarge) }
            items(state.dramas) { item ->
                HomeRow(item.title) { model.loadEpisodes(item) }
            }
        } else {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // BackButtonLambda's result is invoked at once, which draws the button at the
                    // start of the header row.
                    BackButtonLambda({ model.clearDramaSelection() }, LanguageStore.isEnglish)()
                    Text(drama.title, color = Color.White, style = MaterialTheme.typography.titleLarge)
                }
            }
            items(state.episodes) { episode ->
                HomeRow(episode.title) { episode.videoUrl?.let { playVideo(ctx, it) } }
            }
        }
    }
}

/**
 * clickable comes before padding, so the tap area covers the whole full-width row, padding
 * included, and not just the text.
 */
@Composable
private fun HomeRow(title: String, onClick: () -> Unit) {
    Text(
        title,
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
    )
}
