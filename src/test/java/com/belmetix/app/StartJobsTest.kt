package com.belmetix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.ui.AdPlayerActivity
import com.belmetix.stubs.backend.BackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartJobsTest : AppTest() {
    @Test
    fun splashGivesWayToHomeAndTabsSwitch() {
        waitForText("多多漫画")
        waitForText("首页")
        assertEquals("demo_user", ApiClient.currentUsername())
        openTab("书架")
        waitForText("搜索漫画/书籍")
        rule.onNodeWithText("搜索漫画/书籍").assertIsDisplayed()
    }

    @Test
    fun homeListsDramasThenEpisodesThatPlay() {
        waitForText("Midnight Ferry")
        rule.onNodeWithText("Midnight Ferry").performClick()
        waitForText("The Last Crossing")
        rule.onNodeWithText("The Last Crossing").performClick()
        assertTrue(waitForStartedActivity().dataString!!.endsWith("/files/videos/midnight-ferry-1.mp4"))
        rule.onNodeWithContentDescription("返回").performClick()
        waitForText("Second Chance Bakery")
    }

    @Test
    fun pushedAdsStartThePlayerBeforeAndAfterTheLibraryLoads() {
        waitForText("首页")
        val userId = ApiClient.currentUserId()!!
        for (step in 1..2) {
            if (step == 2) {
                openTab("书架")
                waitForText("The Lantern Keeper")
            }
            // This URL need not be served; only the intent extra is compared.
            val url = "http://127.0.0.1/ad$step.mp4"
            // pushAd returns false while the user has no open socket, so it is retried for up to
            // 10 seconds until the app has connected. Step 1 pushes while home shows; step 2
            // pushes after the shelf has listed its books.
            rule.waitUntil(10_000) { BackendStandIn.pushAd(userId, """{"type":"ad","content_type":"video","url":"$url"}""") }
            val intent = waitForStartedActivity()
            assertEquals(AdPlayerActivity::class.java.name, intent.component?.className)
            assertEquals(url, intent.getStringExtra(AdPlayerActivity.EXTRA_URL))
        }
        // Built without the URL extra, the activity is already finishing after create. With the
        // extra it stays open.
        assertTrue(Robolectric.buildActivity(AdPlayerActivity::class.java).create().get().isFinishing)
        val withUrl = Robolectric.buildActivity(AdPlayerActivity::class.java, intentWithUrl()).create().get()
        assertFalse(withUrl.isFinishing)
    }

    private fun intentWithUrl() = android.content.Intent(rule.activity, AdPlayerActivity::class.java)
        .putExtra(AdPlayerActivity.EXTRA_URL, "http://127.0.0.1/ad.mp4")
}
