/*
 * Renders a bookshelf screen with a search row on top and, below it, a loading spinner, an error
 * with a retry link, or a two-column grid that mixes books and short dramas. Screen state comes
 * from the BookshelfViewModel's uiState flow, and search and refresh requests go back to that
 * model. The isEnglish flag from LanguageStore switches the search texts between English and
 * Chinese. BookCard and DramaCard draw the two kinds of card and share LabelBadge for the tag over
 * the cover. playVideo hands a URL to an external app.
 */
package com.belmetix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.api.BookDto
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.theme.BgGray
import com.belmetix.app.ui.theme.Orange500
import com.belmetix.app.ui.theme.Slate900
import com.belmetix.app.ui.viewmodel.BookshelfViewModel

/**
 * The grid's item content receives onNavigateToReader; this function does not call it directly.
 */
@Composable
fun BookshelfScreen(
    model: BookshelfViewModel = viewModel(),
    onNavigateToReader: (bookId: Int, title: String, fileUrl: String?, contentType: String?) -> Unit = { _, _, _, _ -> },
) {
    // The State object is kept in uiState, besides being read through state, so the grid item
    // content receives the holder itself and can read it when it runs instead of holding one
    // captured snapshot.
    val uiState = model.uiState.collectAsState()
    val state by uiState
    val english by LanguageStore.isEnglish
    val ctx = LocalContext.current
    // Keyed on Unit, the load runs once when the screen enters composition, not on each
    // recomposition; until then english holds whatever LanguageStore starts with.
    LaunchedEffect(Unit) { LanguageStore.load(ctx) }
    // remember keeps these values across recompositions only, and they reset when the screen
    // leaves composition. isSearching marks that the text was edited since the last submitted
    // search.
    var searchText by remember { mutableStateOf("") }
    var isSearching by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgGray),
    ) {
        // ── 搜索栏 ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Typing changes only local state; no query reaches the model until the search button
            // is pressed.
            TextField(
                value = searchText,
                onValueChange = {
                    searchText = it
                    isSearching = true
                },
                modifier = Modifier.weight(1f),
                placeholder = { Text(if (english) "Search comics/books" else "搜索漫画/书籍", color = Color(0xFF9CA3AF)) },
                leadingIcon = {
                    Icon(
                        Icons.Filled.Search,
                        if (english) "Search" else "搜索",
                        tint = Color(0xFF9CA3AF),
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = TextFieldDefaults.textFieldColors(
                    containerColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                ),
            )
            // The button appears after any edit or while the text is non-blank. Example: typing
            // "ab" and pressing submits "ab" and clears isSearching, but the button stays because
            // the text is non-blank. Clearing the field sets isSearching again, so the button
            // remains, and pressing it submits an empty string.
            if (isSearching || searchText.isNotBlank()) {
                Spacer(Modifier.width(8.dp))
                TextButton(
                    onClick = {
                        model.search(searchText)
                        isSearching = false
                    },
                ) {
                    Text(if (english) "Search" else "搜索", color = Orange500, fontWeight = FontWeight.Bold)
                }
            }
        }

        // ── 内容区 ──
        when {
            // Loading is checked first, so existing books or an error stay hidden while isLoading
            // is true.
            state.isLoading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = Orange500)
                        Spacer(Modifier.height(16.dp))
                        Text("正在加载书架...", color = Color(0xFF94A3B8), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // The error view replaces the grid only when no books are loaded. When books are
            // present, the grid is shown and the error is not displayed. Dramas are not part of
            // this check.
            state.error != null && state.books.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(state.error ?: "加载失败", color = Color(0xFFEF4444), style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(16.dp))
                        // Tapping asks the model to refresh, and the screen then follows whatever
                        // isLoading, error and books the model publishes next.
                        Text(
                            "点击刷新重试",
                            modifier = Modifier.clickable { model.refresh() },
                            color = Orange500,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            else -> {
                // 混合书籍+短剧
                val mixedItems = remember(state.books, state.dramas) {
                    // Books come first and dramas after them, so an index below books.size is
                    // always a book. Example: 3 books and 2 dramas give indices 0–2 as books and
                    // 3–4 as dramas. The list is rebuilt only when either source list changes.
                    buildList {
                        state.books.forEach { add(ShelfItem.BookItem(it)) }
                        state.dramas.forEach { add(ShelfItem.DramaItem(it)) }
                    }
                }
                // With two fixed columns, items fill rows left to right. In the example above, row
                // 0 holds indices 0 and 1, and the last drama sits alone in row 2.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Built inside the grid's content lambda, so it is created again whenever that
                    // lambda runs. Each cell invokes it with its own index into mixedItems.
                    val itemContent = BookshelfItemContent(mixedItems, onNavigateToReader, uiState, model, scope, ctx)
                    items(mixedItems.size) { idx -> with(itemContent) { invoke(idx) } }
                }
            }
        }
    }
}

/** 彩色书籍封面 */
private val coverColors = listOf(
    Color(0xFFFEF2F2),
    Color(0xFFEFF6FF),
    Color(0xFFF0FDF4),
    Color(0xFFFFF7ED),
    Color(0xFFFAF5FF),
    Color(0xFFEEF2FF),
)

/** 短剧卡片 */
@Composable
internal fun DramaCard(
    dto: ApiClient.DramaDto,
    onClick: (ApiClient.DramaDto) -> Unit,
) {
    // The whole card is clickable and passes its own dto back to onClick.
    Card(
        modifier = Modifier.clickable { onClick(dto) },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .background(Color(0xFFFFF4E7), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Null and blank covers both fall back to the placeholder text. The image is
                // clipped to the same 10dp corners as the box background.
                if (!dto.cover.isNullOrBlank()) {
                    AsyncImage(
                        model = dto.cover,
                        contentDescription = "${dto.title} 封面",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.matchParentSize().clip(RoundedCornerShape(10.dp)),
                    )
                } else {
                    Text("短剧", color = Color(0xFF9CA3AF))
                }
                // Drawn after the image or placeholder, so the badge sits on top of the cover in
                // its bottom-left corner.
                LabelBadge("短剧")
            }
            Spacer(Modifier.height(8.dp))
            Text(
                dto.title,
                color = Slate900,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
            )
            // After the isNullOrBlank check, the compiler treats description as non-null inside
            // the branch.
            if (!dto.description.isNullOrBlank()) {
                Text(
                    dto.description,
                    color = Color(0xFF94A3B8),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // take(10) keeps the first ten characters and returns shorter strings whole.
            if (!dto.createdAt.isNullOrBlank()) {
                Text(
                    dto.createdAt.take(10),
                    color = Color(0xFF94A3B8),
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/** 书籍卡片 */
@Composable
internal fun BookCard(
    dto: BookDto,
    isFavorite: Boolean,
    colorIndex: Int,
    onFavoriteClick: () -> Unit,
    onCardClick: () -> Unit,
) {
    // colorIndex is reduced modulo the six colors, so 7 % 6 = 1 picks the second color. Kotlin's %
    // keeps the sign of a negative index, so the index must be zero or more.
    val bgColor = coverColors[colorIndex % coverColors.size]

    Card(
        modifier = Modifier.clickable(onClick = onCardClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // 封面区
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .background(bgColor, RoundedCornerShape(10.dp)),
            ) {
                // 封面图片（cover字段存在时加载）
                if (!dto.cover.isNullOrBlank()) {
                    // The tinted background is drawn under the image as well, so the cover area
                    // keeps its color while the image loads or if it is missing.
                    AsyncImage(
                        model = dto.cover,
                        contentDescription = "${dto.title} 封面",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .matchParentSize()
                            .background(bgColor, RoundedCornerShape(10.dp)),
                    )
                }
                // 封面标签
                val labelText = when {
                    // contentType is tested before the file URL. Calling equals on a null
                    // contentType gives false, so null types fall through to the URL checks.
                    // Example: a null contentType with fileUrl "x/book.PDF" lowercases to ".pdf"
                    // and ends as "PDF". A URL containing both ".txt" and ".pdf" gets "小说",
                    // because that test runs first.
                    dto.contentType.equals("pdf", ignoreCase = true) -> "PDF"
                    dto.contentType.equals("txt", ignoreCase = true) ||
                        dto.contentType.equals("epub", ignoreCase = true) -> "小说"
                    dto.fileUrl?.lowercase()?.contains(".txt") == true ||
                        dto.fileUrl?.lowercase()?.contains(".epub") == true -> "小说"
                    dto.fileUrl?.lowercase()?.contains(".pdf") == true -> "PDF"
                    else -> "书籍"
                }
                LabelBadge(labelText)

                // 收藏按钮
                IconButton(
                    onClick = onFavoriteClick,
                    modifier = Modifier.align(Alignment.TopEnd).size(36.dp),
                ) {
                    // The icon is built from isFavorite and then invoked. The IconButton consumes
                    // the tap, so toggling the favorite does not also fire onCardClick.
                    BookCardFavoriteIcon(isFavorite)()
                }
            }

            // 书名
            Text(
                dto.title,
                modifier = Modifier.padding(top = 8.dp),
                color = Slate900,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
            )
            // 作者
            if (!dto.author.isNullOrBlank()) {
                // Author and date are shown only when non-blank, so card heights can differ
                // between books in the same row.
                Text(
                    dto.author,
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color(0xFF64748B),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // 日期
            if (!dto.date.isNullOrBlank()) {
                Text(
                    dto.date,
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color(0xFF94A3B8),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Declared on BoxScope so that align can pin the badge to the bottom-left of the enclosing box.
 * Both card types call it inside their cover box.
 */
@Composable
private fun BoxScope.LabelBadge(text: String) {
    // Modifier order matters here. The first padding moves the badge away from the corner, clip
    // and background then shape the translucent chip, and the inner padding spaces the text inside
    // it.
    Box(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .padding(8.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xCC1E293B))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(
            text,
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
    }
}

/**
 * Any failure is swallowed, so callers get no signal about whether a player actually opened.
 */
internal fun playVideo(context: Context, url: String) {
    try {
        // The first attempt asks only for apps that handle video MIME types.
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
        intent.setDataAndType(android.net.Uri.parse(url), "video/*")
        // NEW_TASK lets the launch work from a Context that is not an Activity, such as the
        // application context.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (_: Exception) {
        // When no app can open the link either, the second failure is dropped too.
        try {
            // Without a type, the system may choose any app that handles the URL itself, such as a
            // browser.
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (_: Exception) { }
    }
}
