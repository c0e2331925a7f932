/*
 * Hosts ReaderScreen by itself under a compose rule and checks that the page it shows is restored
 * after StateRestorationTester saves the state and recreates the composition. The book URL is
 * built by taking BackendStandIn's base URL, removing its api/ suffix and appending the path of
 * the book file.
 */
package com.belmetix.app

import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belmetix.app.ui.screens.ReaderScreen
import com.belmetix.stubs.backend.BackendStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The reader's saved text page across recreation, which MainActivity's own start can't reach. */
@RunWith(AndroidJUnit4::class)
class ReaderStateTest {
    @get:Rule
    val rule = createComposeRule()

    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun textPageSurvivesRecreation() {
        // For example, a base ending in /api/ becomes the same prefix followed by
        // files/books/the-lantern-keeper.txt.
        val url = BackendStandIn.start().removeSuffix("api/") + "files/books/the-lantern-keeper.txt"
        BackendStandIn.contentAvailable = true
        val tester = StateRestorationTester(rule)
        // The arguments are book id 1, the title, the file URL and the type txt, which makes the
        // screen fetch the text and split it into pages.
        tester.setContent { ReaderScreen(1, "The Lantern Keeper", url, "txt", onBack = {}) }
        waitForText("1/", substring = true)
        val total = rule.onNodeWithText("1/", substring = true).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text][0].text.substringAfter("/")
        rule.onNodeWithText("下一页").performClick()
        waitForText("2/$total")
        // This saves the instance state and rebuilds the content, and the reader must come back on
        // page 2.
        tester.emulateSavedInstanceStateRestore()
        waitForText("2/$total")
    }
}
