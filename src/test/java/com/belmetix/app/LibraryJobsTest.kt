package com.belmetix.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.content.Intent
import com.belmetix.app.data.api.ApiClient
import com.belmetix.stubs.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Exercises the shelf tab: retrying after an empty list, search that ignores case, favorites that
 * change only after the backend's answer, and opening a book or a drama. openLibrary waits for the
 * first book's title, which means the list has loaded.
 */
class LibraryJobsTest : AppTest() {
    private fun openLibrary() {
        openTab("书架")
        waitForText("The Lantern Keeper")
    }

    @Test
    fun shelfShowsBooksThenDramasOrRetriesWhenEmpty() {
        // With contentAvailable false the backend serves no items, so the shelf shows its empty
        // state and a retry link.
        BackendStandIn.contentAvailable = false
        openTab("书架")
        waitForText("暂无内容")
        BackendStandIn.contentAvailable = true
        rule.onNodeWithText("点击刷新重试").performClick()
        waitForText("The Lantern Keeper")
        // These are the first book's type, category, author and date as shown on its card.
        for (text in listOf("PDF", "小说", "Mara Ellison", "2024-02-11")) waitForText(text)
        // The drama is listed below the books, so the list must be scrolled before the drama can
        // be found.
        scrollTo("Second Chance Bakery")
        waitForText("Second Chance Bakery")
    }

    @Test
    fun searchIgnoresCaseAndBlankRestoresAll() {
        openLibrary()
        // An uppercase query has to find a mixed-case title, and the non-matching book has to
        // disappear.
        rule.onNodeWithText("搜索漫画/书籍").performTextInput("TIDAL")
        rule.onNodeWithText("搜索").performClick()
        waitForText("Notes on Tidal Gardens")
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("The Lantern Keeper")).fetchSemanticsNodes().isEmpty() }
        // Clearing the query and searching again brings back the full list.
        rule.onNode(hasText("TIDAL")).performTextClearance()
        rule.onNodeWithText("搜索").performClick()
        waitForText("The Lantern Keeper")
    }

    @Test
    fun heartChangesOnlyWhenTheBackendAccepts() {
        openLibrary()
        val userId = ApiClient.currentUserId()!!
        // The first card is the PDF book (id 2).
        rule.onAllNodesWithContentDescription("收藏")[0].performClick()
        // The heart turns filled only after the request returns, so the test waits for that state
        // before it checks the backend.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("取消收藏").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(BackendStandIn.isFavorite(userId, 2))
        rule.onAllNodesWithContentDescription("取消收藏")[0].performClick()
        rule.waitUntil(5_000) { !BackendStandIn.isFavorite(userId, 2) }
        // An unknown token makes the backend refuse with 401.
        ApiClient.setToken("not-a-token")
        // With the unknown token the tap is refused, so the heart must stay empty and the backend
        // must stay unchanged.
        rule.onAllNodesWithContentDescription("收藏")[0].performClick()
        Thread.sleep(500) // the refused request runs off the main thread
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithContentDescription("取消收藏").fetchSemanticsNodes().isEmpty())
        assertFalse(BackendStandIn.isFavorite(userId, 2))
    }

    @Test
    fun bookOpensTheReaderWithItsTitleUrlAndType() {
        openLibrary()
        rule.onNodeWithText("The Lantern Keeper").performClick()
        // Only a TXT book fetched from its URL gets a page label; the reader hides the bottom bar.
        waitForText("1/", substring = true)
        rule.onNodeWithText("The Lantern Keeper").assertIsDisplayed()
        // While the reader is shown, the bottom bar's tab label is absent.
        assertTrue(rule.onAllNodesWithText("书架").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun dramaPlaysItsFirstEpisode() {
        openLibrary()
        scrollTo("Midnight Ferry")
        rule.onNodeWithText("Midnight Ferry").performClick()
        val intent = waitForStartedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The data URL must point to the first episode's file.
        assertTrue(intent.toString(), intent.dataString!!.endsWith("/files/videos/midnight-ferry-1.mp4"))
        // With no app that opens the video, the tap does nothing.
        shadowOf(rule.activity.application).checkActivities(true)
        rule.onNodeWithText("Midnight Ferry").performClick()
        Thread.sleep(500) // the episodes are fetched off the main thread
        rule.waitForIdle()
        // No further activity may have been started.
        assertEquals(null, shadowOf(rule.activity.application).nextStartedActivity)
    }
}
