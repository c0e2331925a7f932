/*
 * Shows a book full screen in one of three modes, picked from the given content type or, if it is
 * null, from the URL: a PDF viewer with a top bar and a bottom page overlay, a paged text reader,
 * or a placeholder message. For text books the body is downloaded off the main thread. If the
 * download begins with a PDF header and no type was given, the screen switches itself to PDF mode.
 * NovelPager splits the text into pages of measured lines and reports page moves back to
 * ReaderScreen, which keeps the saved page index and scrolls the pager to it. While the user is
 * logged in, a looping coroutine logs 30 seconds of reading time for each 30 seconds the screen
 * stays open.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.components.PdfViewer
import com.belmetix.app.ui.theme.Slate800
import com.belmetix.app.ui.theme.Slate900
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Entry composable for one book. bookUrl may be relative (leading slash) or absolute. A null
 * bookUrl leaves only the placeholder branch, or the top bar and placeholder when the type is PDF.
 */
@Composable
fun ReaderScreen(
    bookId: Int,
    bookTitle: String,
    bookUrl: String?,
    contentType: String? = null,
    onBack: () -> Unit
) {
    // Zero-based PDF page passed to PdfViewer. The overlay shows it plus one. It uses plain
    // remember, so unlike pageIndex it is lost when the activity is recreated.
    var currentPage by remember { mutableIntStateOf(0) }
    // Stays 1 until PdfViewer reports a count through onTotalPages, so the overlay first reads "1
    // / 1" with both buttons disabled.
    var totalPages by remember { mutableIntStateOf(1) }
    // Zero-based text page, saved across recreation. It is the value NovelPager scrolls its pager
    // to, and NovelPager updates it through onPageChange.
    var pageIndex by rememberSaveable { mutableIntStateOf(0) }
    var textContent by remember { mutableStateOf<String?>(null) }
    var textError by remember { mutableStateOf<String?>(null) }
    var isTextLoading by remember { mutableStateOf(false) }
    // Set only by the text download when the body turns out to be a PDF. Once true it moves
    // rendering from the text branch to the PDF branch.
    var forcePdf by remember { mutableStateOf(false) }
    // Read through .value further down, so the Prev/Next labels follow the stored language choice.
    val isEnglish = LanguageStore.isEnglish
    val appContext = LocalContext.current

    // Load the saved language
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition, not on every recomposition.
        LanguageStore.load(appContext)
    }

    // Determine content type
    val resolvedType = contentType?.lowercase()
    // An explicit type always wins over the URL. For example, a null type with "/files/A.TXT"
    // lowercases to a match, so isTxt is true and isPdf false. A type of "epub" or any unknown
    // value makes all three PDF/TXT checks miss except isEpub, which leads to the placeholder.
    val isTxt = resolvedType == "txt" || (resolvedType == null && (bookUrl?.lowercase()?.contains(".txt") == true))
    val isEpub = resolvedType == "epub" || (resolvedType == null && (bookUrl?.lowercase()?.contains(".epub") == true))
    // With no type and no .txt/.epub in the URL, the book is treated as PDF by default. A non-null
    // type other than "pdf" never yields PDF here.
    val isPdf = resolvedType == "pdf" || (resolvedType == null && !isTxt && !isEpub)
    // forcePdf can only add PDF mode. It never removes it.
    val effectivePdf = isPdf || forcePdf

    // Build full URL
    val fullUrl = remember(bookUrl) {
        // Relative paths get a fixed host prefix. Absolute URLs and null pass through unchanged.
        // The result is cached per bookUrl.
        if (bookUrl != null && bookUrl.startsWith("/")) {
            "https://api.example$bookUrl"
        } else {
            bookUrl
        }
    }

    // Reading-time tracking — single coroutine tied to bookId/fullUrl
    LaunchedEffect(bookId, fullUrl) {
        // Login is checked once when the effect starts. The loop restarts only when bookId or
        // fullUrl changes, and it is cancelled when the screen leaves composition.
        if (!ApiClient.isLoggedIn()) return@LaunchedEffect
        while (isActive) {
            // The wait comes before each log. Leaving after 75 seconds logs two 30-second chunks,
            // and leaving before 30 seconds logs nothing.
            delay(30_000L)
            ApiClient.logReadingTime(30, bookId)
        }
    }

    // Fetch text content for TXT books. Fall back to PDF when the server
    // returns a PDF binary and no content type was given.
    LaunchedEffect(isTxt, fullUrl) {
        // Keyed on isTxt and fullUrl, so switching away from text mode or losing the URL makes the
        // effect exit without fetching.
        if (!isTxt || fullUrl == null) return@LaunchedEffect
        isTextLoading = true
        textError = null
        try {
            // Reads the whole response into memory on the IO dispatcher. Kotlin's readText decodes
            // it as UTF-8 by default.
            val content = withContext(Dispatchers.IO) { URL(fullUrl).readText() }
            // Leading whitespace is ignored before checking for the PDF file signature.
            val looksLikePdf = content.trimStart().startsWith("%PDF")
            // Sniffing only overrides a guessed type. When the caller passed "txt" explicitly, the
            // raw PDF bytes are kept and shown as text.
            if (looksLikePdf && resolvedType == null) {
                textContent = null
                forcePdf = true
            } else {
                textContent = content
            }
        } catch (e: Exception) {
            // Any exception from opening or reading the URL ends up here. The shown message
            // includes the exception's own message, which may be null.
            textError = "加载小说失败: ${e.message}"
        } finally {
            // Clears the spinner on the success, PDF-switch and failure paths alike.
            isTextLoading = false
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Branch order matters: a forced PDF wins over isTxt, and PDF mode with a null URL
            // falls through to the placeholder.
            if (effectivePdf && fullUrl != null) {
                // PdfViewer's own page reports are dropped, so currentPage changes only through
                // the overlay buttons below.
                PdfViewer(
                    url = fullUrl,
                    currentPage = currentPage,
                    onTotalPages = { totalPages = it },
                    onPageChange = { },
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 36.dp, bottom = 40.dp)
                )
            } else if (isTxt && !effectivePdf) {
                // Native novel reader spanning the full screen
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Slate900)
                        .padding(bottom = 12.dp)
                ) {
                    // Title bar
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF111827))
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            IconButton(onClick = onBack) {
                                Icon(
                                    Icons.Filled.ChevronLeft,
                                    contentDescription = null,
                                    tint = Color.White
                                )
                            }
                            // maxLines = 1 keeps long titles from pushing the bar taller.
                            Text(
                                text = bookTitle,
                                color = Color.White,
                                maxLines = 1,
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        // Empty trailing slot
                        Text(
                            text = "",
                            color = Color.White,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // weight(1f) gives the pager all the height left under the title bar. The
                    // callback writes pageIndex, which NovelPager then reads back.
                    NovelPager(
                        modifier = Modifier.weight(1f),
                        isEnglish = isEnglish.value,
                        textContent = textContent,
                        isTextLoading = isTextLoading,
                        textError = textError,
                        pageIndex = pageIndex,
                        onPageChange = { pageIndex = it }
                    )
                }
            } else {
                // Reached for EPUB and unknown types, and for PDF mode without a URL. The texts
                // differ only by effectivePdf.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 36.dp, bottom = 40.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = if (effectivePdf) "📄" else "📚",
                            style = MaterialTheme.typography.displayLarge
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = if (effectivePdf) "无法加载 PDF" else "暂不支持非 PDF 内容",
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            }

            // Drawn after the content inside the same Box, so the bars sit on top of the PDF. The
            // viewer's 36dp top and 40dp bottom padding leave room for them.
            if (effectivePdf) {
                // Top bar
                TopAppBar(
                    title = { Text(bookTitle) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Filled.ChevronLeft, contentDescription = null)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Black.copy(alpha = 0.7f)
                    )
                )

                // Converts to one-based numbering for display. The lambdas bound-check the
                // zero-based page again: with 5 pages, currentPage stops at 4, shown as 5 / 5.
                BottomReaderOverlay(
                    isEnglish = isEnglish.value,
                    currentPage = currentPage + 1,
                    totalPages = totalPages,
                    onPrev = { if (currentPage > 0) currentPage-- },
                    onNext = { if (currentPage + 1 < totalPages) currentPage++ },
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }
}

// ── Inline pager ─────────────────────────────────────────────
// Pages the novel text by measured line layout, 17 lines per page, shown in
// a horizontal pager with a Prev / index / Next row below the body.
@Composable
private fun NovelPager(
    modifier: Modifier = Modifier,
    isEnglish: Boolean,
    textContent: String?,
    isTextLoading: Boolean,
    textError: String?,
    pageIndex: Int,
    onPageChange: (Int) -> Unit
) {
    // Measures text without drawing it. The layout it returns gives the line offsets used for
    // paging.
    val textMeasurer = rememberTextMeasurer()
    // The same style is used for measuring and for drawing each page, so the lines on screen match
    // the lines counted.
    val pageTextStyle = MaterialTheme.typography.bodyLarge.copy(
        color = Color(0xFFE2E8F0),
        fontSize = 21.sp,
        lineHeight = 42.sp
    )

    // Split the text into pages of 17 rendered lines at the current width.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // Recomputed when the text, the available width or the style changes. For example,
        // rotating the device changes maxWidth and repaginates.
        val pages = remember(textContent, constraints.maxWidth, pageTextStyle) {
            if (textContent.isNullOrEmpty()) {
                emptyList()
            } else {
                // Only the width is constrained, so the layout holds every line of the book in one
                // measurement.
                val layout = textMeasurer.measure(
                    text = AnnotatedString(textContent),
                    style = pageTextStyle,
                    constraints = Constraints(maxWidth = constraints.maxWidth)
                )
                val result = mutableListOf<String>()
                val linesPerPage = 17
                var startLine = 0
                while (startLine < layout.lineCount) {
                    val endLine = minOf(layout.lineCount - 1, startLine + linesPerPage - 1)
                    // Page boundaries come from character offsets of the measured lines.
                    // visibleEnd = true stops each page before the trailing whitespace of its last
                    // line.
                    val text = textContent.substring(
                        layout.getLineStart(startLine),
                        layout.getLineEnd(endLine, visibleEnd = true)
                    )
                    result.add(text)
                    startLine += linesPerPage
                }
                // Keeps the whole text as one page if the layout reported no lines.
                if (result.isEmpty()) listOf(textContent) else result
            }
        }

        // The initial page is clamped into range. A saved index of 5 with 3 pages opens page 2,
        // and with no pages it opens 0. pageCount reads pages on each call, so it tracks
        // repagination.
        val pagerState = rememberPagerState(
            initialPage = pageIndex.coerceAtMost(maxOf(pages.size - 1, 0)),
            pageCount = { pages.size }
        )

        // Re-apply the saved page after repagination. With no pages yet, a scroll would go to 0 and
        // the pager would keep that over a restored page.
        LaunchedEffect(pages.size) {
            if (pages.isNotEmpty()) pagerState.scrollToPage(pageIndex.coerceAtMost(maxOf(pages.size - 1, 0)))
        }

        // Report page changes.
        LaunchedEffect(pagerState.currentPage) {
            // Sends swipes back up to pageIndex. When pageIndex then changes, the effect below
            // scrolls to the page the pager is already on.
            onPageChange(pagerState.currentPage)
        }
        LaunchedEffect(pageIndex) {
            // Ignores indexes outside the current pages, such as -1 from a stray Prev or any index
            // while pages is still empty.
            if (pageIndex in pages.indices) {
                pagerState.scrollToPage(pageIndex)
            }
        }

        Column(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Loading takes priority over error, error over empty text, and the pager shows
                // only when pages exist.
                if (isTextLoading) {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator(color = Color.White)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text("正在加载小说...", color = Color.White)
                    }
                } else if (textError != null) {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text("😞", style = MaterialTheme.typography.displayLarge)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(textError, color = Color.White)
                    }
                } else if (pages.isEmpty()) {
                    Text("暂无内容", modifier = Modifier.align(Alignment.Center), color = Color.White)
                } else {
                    // Each page is a single Text with no scrolling. The 17-line split is what
                    // keeps a page within the height.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxSize()
                    ) { page ->
                        Text(
                            text = pages[page],
                            style = pageTextStyle
                        )
                    }
                }
            }
            // The control row is hidden while there are no pages, for example while loading or
            // after an error.
            if (pages.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 35.dp)
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The buttons do not scroll the pager directly. They change pageIndex through
                    // the callback, and the pageIndex effect performs the scroll.
                    TextButton(
                        onClick = {
                            onPageChange(pagerState.currentPage - 1)
                        },
                        enabled = pagerState.currentPage > 0
                    ) { Text(if (isEnglish) "Prev" else "上一页") }
                    // minOf keeps the counter from showing a page beyond the count while the pager
                    // catches up after pages shrink.
                    Text(
                        text = "${minOf(pagerState.currentPage + 1, pages.size)}/${pages.size}",
                        color = Color.White
                    )
                    TextButton(
                        onClick = {
                            onPageChange(pagerState.currentPage + 1)
                        },
                        enabled = pagerState.currentPage < pages.size - 1
                    ) { Text(if (isEnglish) "Next" else "下一页") }
                }
            }
        }
    }
}

/**
 * Stateless bottom bar for PDF mode. currentPage is one-based, and the caller owns the page state
 * and bounds.
 */
@Composable
private fun BottomReaderOverlay(
    isEnglish: Boolean,
    currentPage: Int,
    totalPages: Int,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier
) {
    // PDF page controls at the bottom of the screen.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))
                )
            )
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled on page 1. The icon and label turn gray together with the disabled state.
            TextButton(
                onClick = onPrev,
                enabled = currentPage > 1
            ) {
                Icon(
                    Icons.Filled.ChevronLeft,
                    contentDescription = null,
                    tint = if (currentPage > 1) Color.White else Color.Gray
                )
                Text(
                    if (isEnglish) "Prev" else "上一页",
                    color = if (currentPage > 1) Color.White else Color.Gray,
                    style = MaterialTheme.typography.labelLarge
                )
            }

            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Slate800)
                    .padding(horizontal = 20.dp, vertical = 8.dp)
            ) {
                // Shows the one-based page and the total, as in "3 / 12".
                Text(
                    text = "$currentPage / $totalPages",
                    color = Color.White,
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            // Disabled once currentPage reaches totalPages. With the starting total of 1 it is
            // disabled until PdfViewer reports a real count.
            TextButton(
                onClick = onNext,
                enabled = currentPage < totalPages
            ) {
                Text(
                    if (isEnglish) "Next" else "下一页",
                    color = if (currentPage < totalPages) Color.White else Color.Gray,
                    style = MaterialTheme.typography.labelLarge
                )
                Icon(
                    Icons.Filled.ChevronRight,
                    contentDescription = null,
                    tint = if (currentPage < totalPages) Color.White else Color.Gray
                )
            }
        }
    }
}
