/*
 * Renders one page of a remote PDF at a time. When url changes, the file is downloaded and parsed
 * on the IO dispatcher and held in state. The document is closed when it is replaced or when the
 * viewer leaves composition. Each change of document or page renders a new bitmap on IO. The box
 * shows a load error first, then a spinner while a page renders, then either the image or a
 * failure text for that page.
 */
package com.belmetix.app.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Downloads the PDF at [url], reports its page count once and shows the zero-based [currentPage].
 * Pages change only through [currentPage]; the viewer itself has no page gestures, so
 * [onPageChange] is not called.
 */
@Composable
fun PdfViewer(
    url: String,
    currentPage: Int,
    onTotalPages: (Int) -> Unit,
    onPageChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Both states are keyed on url, so a new url starts with no document and no error instead of
    // keeping the previous file's.
    var document by remember(url) { mutableStateOf<PDDocument?>(null) }
    var error by remember(url) { mutableStateOf<String?>(null) }

    LaunchedEffect(url) {
        try {
            val loaded = withContext(Dispatchers.IO) {
                // PdfBox-Android needs its resource loader initialised with a context before it
                // can load a document.
                PDFBoxResourceLoader.init(context.applicationContext)
                // use closes the network stream once the whole document has been parsed into
                // memory.
                URL(url).openStream().use { PDDocument.load(it) }
            }
            document = loaded
            // The page count is reported once per url, after the document is stored. A failed load
            // never reports it.
            onTotalPages(loaded.numberOfPages)
        } catch (e: Exception) {
            error = "加载 PDF 失败: ${e.message}"
        }
    }
    // Keyed on the document, so when it is replaced or the viewer leaves, the instance captured in
    // keyed is closed. A null document closes nothing.
    DisposableEffect(document) {
        val keyed = document
        onDispose { keyed?.close() }
    }

    // A page that fails to render gives a failed result, shown as text instead of the picture.
    val page by produceState<Result<Bitmap>?>(null, document, currentPage) {
        // Until the document arrives, the state stays null and the box shows the spinner.
        val doc = document ?: return@produceState
        // Cleared first so the spinner replaces the old page while the new page renders.
        value = null
        value = withContext(Dispatchers.IO) { runCatching { PDFRenderer(doc).renderImage(currentPage) } }
    }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        val rendered = page
        when {
            error != null -> Text(error.orEmpty(), color = Color.White)
            rendered == null -> CircularProgressIndicator(color = Color.White)
            rendered.isSuccess -> Image(rendered.getOrThrow().asImageBitmap(), contentDescription = null)
            else -> Text("第 ${currentPage + 1} 页无法显示", color = Color.White)
        }
    }
}
