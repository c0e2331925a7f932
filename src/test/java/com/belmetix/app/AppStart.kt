/*
 * Runs the app once and prints what a user would see: every text in Home's semantics tree, and
 * then the activity that a pushed ad starts along with the URL it carries.
 */
package com.belmetix.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.ui.AdPlayerActivity
import com.belmetix.stubs.backend.BackendStandIn
import org.junit.Test

/**
 * The README's start command: MainActivity under Robolectric against the backend stand-in. Prints
 * what Home shows after the splash, then pushes an ad and prints the player that it starts.
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        waitForText("Midnight Ferry")
        println("Home (signed in as ${ApiClient.currentUsername()}):")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        val url = "http://127.0.0.1/ad.mp4"
        // pushAd is retried until it returns true, which gives the app's ad socket time to connect
        // for the current user.
        rule.waitUntil(10_000) {
            BackendStandIn.pushAd(ApiClient.currentUserId()!!, """{"type":"ad","content_type":"video","url":"$url"}""")
        }
        val player = waitForStartedActivity()
        println("Pushed ad started ${player.component?.shortClassName} with ${player.getStringExtra(AdPlayerActivity.EXTRA_URL)}")
    }

    /**
     * Takes a node's own Text entries first and then recurses into its children, so texts come out
     * depth first in tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
