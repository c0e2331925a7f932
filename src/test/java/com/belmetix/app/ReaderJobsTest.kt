package com.belmetix.app

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belmetix.app.data.api.ApiClient
import com.belmetix.stubs.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Checks the reader for each book type: paging a TXT book and a failed fetch, PDF pages with their
 * real count, the placeholder for EPUB, and the report of reading time. openBook scrolls the shelf
 * to the title before tapping it, because later titles start off screen.
 */
class ReaderJobsTest : AppTest() {
    private fun openBook(title: String) {
        openTab("书架")
        waitForText("The Lantern Keeper")
        scrollTo(title)
        rule.onNodeWithText(title).performClick()
    }

    @Test
    fun textBookPagesWithNextAndPrevOrShowsTheFetchFailure() {
        openBook("The Lantern Keeper")
        waitForText("1/", substring = true)
        // The page label reads current/total, and the total is taken from the first label, so the
        // test does not depend on how the text gets split into pages.
        val total = rule.onNodeWithText("1/", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text][0].text.substringAfter("/")
        rule.onNodeWithText("下一页").performClick()
        waitForText("2/$total")
        rule.onNodeWithText("上一页").performClick()
        waitForText("1/$total")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("The Lantern Keeper")
        // With content turned off, the next fetch of the book fails, so the reader shows its load
        // error.
        BackendStandIn.contentAvailable = false
        rule.onNodeWithText("The Lantern Keeper").performClick()
        waitForText("加载小说失败", substring = true)
    }

    /** Waits until the PDF page is no longer loading, then checks it was drawn. */
    private fun assertPageShown() {
        // An indeterminate progress bar means the page is still loading.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        rule.onNodeWithText("无法显示", substring = true).assertDoesNotExist()
    }

    @Test
    fun pdfBookShowsItsPagesWithTheirRealCount() {
        openBook("Notes on Tidal Gardens")
        // The PDF reports three pages, and its label puts spaces around the slash, unlike the text
        // reader's label.
        waitForText("1 / 3")
        assertPageShown()
        rule.onNodeWithText("下一页").performClick()
        waitForText("2 / 3")
        assertPageShown()
        rule.onNodeWithText("上一页").performClick()
        waitForText("1 / 3")
    }

    @Test
    fun epubShowsThePlaceholderAndBackReturnsToTheLibrary() {
        openBook("A Winter in Brightwater")
        waitForText("暂不支持非 PDF 内容")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("搜索漫画/书籍")
        waitForText("书架")
    }

    @Test
    fun thirtySecondsOfReadingAreReported() {
        val userId = ApiClient.currentUserId()!!
        val before = BackendStandIn.readingSeconds(userId, 1)
        openBook("The Lantern Keeper")
        waitForText("1/", substring = true)
        // Moving the compose clock forward 30 s triggers the reading-time report without any real
        // waiting.
        rule.mainClock.advanceTimeBy(30_000)
        rule.waitUntil(10_000) { BackendStandIn.readingSeconds(userId, 1) >= before + 30 }
        // Book id 1 must gain exactly 30 seconds, with no extra report added.
        assertEquals(before + 30, BackendStandIn.readingSeconds(userId, 1))
    }
}
