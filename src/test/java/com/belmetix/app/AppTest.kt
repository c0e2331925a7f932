/*
 * Base class for the screen tests. Its rule chain resets the backend, the language, the ad state
 * and the session before the compose rule launches MainActivity, so every test starts on the same
 * screen. The helpers poll for up to ten seconds, because loading runs off the main thread.
 */
package com.belmetix.app

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.AdUiState
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.stubs.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity against the backend stand-in, as demo_user, in Chinese.
 */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This rule wraps the compose rule, so its settings are in place before MainActivity starts.
     */
    private val freshStart = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                System.setProperty("belmetix.api.url", BackendStandIn.start())
                BackendStandIn.contentAvailable = true
                LanguageStore.isEnglish.value = false
                AdUiState.clear()
                // A first start in a fresh JVM is the app's own; any later one begins as demo_user again.
                if (started || ApiClient.currentUsername() != null) {
                    ApiClient.logout()
                    // A new demo session replaces whichever user the previous test left signed in.
                    runBlocking { ApiClient.ensureDemoSession(force = true) }
                }
                started = true
                base.evaluate()
            }
        }
    }

    /**
     * RuleChain fixes the order: freshStart runs outermost, then the compose rule starts the
     * activity.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(freshStart).around(rule)

    fun waitForText(text: String, substring: Boolean = false) {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Waits past the splash for the bottom bar, then clicks the tab with [label]. */
    fun openTab(label: String) {
        waitForText(label)
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
    }

    /** Scrolls the screen's list to [text], retrying while the screen still loads from the backend. */
    fun scrollTo(text: String) = rule.waitUntil(10_000) {
        // performScrollToNode throws while no matching node exists yet, and runCatching turns that
        // into another attempt.
        runCatching { rule.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    fun waitForStartedActivity(): Intent {
        var intent: Intent? = null
        rule.waitUntil(10_000) {
            // nextStartedActivity takes the intent off Robolectric's queue, so each call returns a
            // later start.
            intent = shadowOf(rule.activity.application).nextStartedActivity
            intent != null
        }
        // waitUntil throws when it times out, so when execution reaches this line intent has been
        // set.
        return intent!!
    }

    private companion object {
        var started = false
    }
}
