package com.belmetix.app

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.belmetix.app.data.api.ApiClient
import com.belmetix.stubs.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Checks the invite screen opened from the Rewards tab: the user's code, the stats, the list of
 * invitees, copying to the clipboard, and the rules for submitting a code. Users are registered
 * straight on BackendStandIn under fresh names and signed in through ApiClient, so the screen
 * shows what the backend holds for them.
 */
class InviteJobsTest : AppTest() {
    /**
     * This only registers the user; login is what signs them in.
     */
    private fun newUser(): String = "u${System.nanoTime()}".also { BackendStandIn.register(it, "secret1") }

    private fun login(name: String) = runBlocking { ApiClient.login(name, "secret1") }

    private fun openInvite(code: String) {
        openTab("福利")
        rule.onNodeWithText("去邀请好友").performClick()
        waitForText(code)
    }

    private fun submit(code: String, expected: String) {
        // Every submit reuses the same field, so the field is cleared first; an empty code leaves
        // it blank to trigger the blank-code rule.
        rule.onNode(hasSetTextAction()).performTextClearance()
        if (code.isNotEmpty()) rule.onNode(hasSetTextAction()).performTextInput(code)
        rule.onNodeWithText("提交").performScrollTo().performClick()
        waitForText(expected)
    }

    @Test
    fun showsCodeStatsHistoryAndCopies() {
        waitForText("福利")
        val me = newUser()
        val friend = newUser()
        val code = BackendStandIn.inviteCodeOf(me)!!
        login(friend)
        // The friend submits me's code through the API, so me's invite screen should list one
        // invitee.
        runBlocking { ApiClient.submitInviteCode(code) }
        login(me)
        openInvite(code)
        // The stat labels, the figure 50 and the friend's username must all appear on the screen.
        for (text in listOf("已邀请好友", "本期奖励", "累计奖励", "本期剩余天数", "50", friend)) waitForText(text)
        rule.onNodeWithText("复制").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制邀请码", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithContentDescription("返回").performClick()
        waitForText("福利中心")
    }

    @Test
    fun submitChecksBlankOwnUnknownThenAcceptsOnce() {
        waitForText("福利")
        val me = newUser()
        val friend = newUser()
        login(me)
        val myCode = BackendStandIn.inviteCodeOf(me)!!
        openInvite(myCode)
        submit("", "邀请码不能为空")
        submit(myCode.lowercase(), "不能填写自己的邀请码")
        // A refused code stays in the field unchanged.
        rule.onNode(hasSetTextAction()).assert(hasText(myCode))
        submit("ZZ000000000", "邀请码不存在")
        submit(BackendStandIn.inviteCodeOf(friend)!!, "邀请码提交成功")
        // The backend must record exactly one invitee for the friend.
        assertEquals(1, BackendStandIn.inviteeCount(friend))
        // Clicking again with the same code, after it was accepted, hits the one-code rule.
        rule.onNodeWithText("提交").performClick()
        waitForText("邀请码无效或已填写")
    }
}
