package com.belmetix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.belmetix.app.data.api.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Test

class StartJobsTest : AppTest() {
    @Test
    fun splashGivesWayToHomeAndTabsSwitch() {
        waitForText("首页")
        assertEquals("demo_user", ApiClient.currentUsername())
        openTab("书架")
        waitForText("搜索漫画/书籍")
        rule.onNodeWithText("搜索漫画/书籍").assertIsDisplayed()
    }
}
