package com.belmetix.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belmetix.app.data.api.ApiClient
import com.belmetix.stubs.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Test

class RewardsJobsTest : AppTest() {
    private fun openRewardsAsNewUser(watch30Claimed: Boolean = false) {
        waitForText("福利")
        val name = "u${System.nanoTime()}"
        BackendStandIn.register(name, "secret1")
        runBlocking {
            ApiClient.login(name, "secret1")
            if (watch30Claimed) ApiClient.claimReward("watch30", 1)
        }
        openTab("福利")
        waitForText("available")
    }

    private fun click(text: String) {
        scrollTo(text)
        rule.onNodeWithText(text).performClick()
    }

    /**
     * The page itself can show the same text (the unclaimed watch30 button does), so the match is
     * limited to a node inside a dialog. onNode fails when more than one node matches.
     */
    private fun claimInDialog() {
        rule.onNode(hasText("立即领取") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun statusThenSigninOnceADay() {
        openRewardsAsNewUser(watch30Claimed = true)
        // The 10 gems are the watch30 day-1 reward claimed during setup.
        for (text in listOf("宝石：10", "余额：0.0")) waitForText(text)
        scrollTo("已领取")
        click("去签到")
        waitForText("第1天：宝石 +10（available）")
        claimInDialog()
        // Waits up to 10 seconds for the dialog to close, so the next checks and clicks land on
        // the page.
        rule.waitUntil(10_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        waitForText("领取成功，宝石 +10")
        click("今日已签到")
        claimInDialog()
        waitForText("今日已领取或未达条件")
        scrollTo("宝石：20")
    }

    @Test
    fun watch30ClaimsThenShowsClaimedAndAsksToLogIn() {
        openRewardsAsNewUser()
        click("立即领取")
        waitForText("领取成功，宝石 +10")
        scrollTo("已领取")
        // The logout is client-side only and comes after the claimed state is on screen, so the
        // tap that follows must ask for a login.
        ApiClient.logout()
        click("已领取")
        waitForText("请先登录后再领取")
    }

    @Test
    fun linksGoToInviteOrHome() {
        // No user is set up, since only navigation from the tab's links is checked.
        openTab("福利")
        for (text in listOf("去邀请好友", "邀好友领会员")) {
            click(text)
            waitForText("我的邀请码")
            rule.onNodeWithContentDescription("返回").performClick()
            scrollTo("福利中心")
        }
        for (text in listOf("继续阅读", "每日阅读")) {
            click(text)
            // Midnight Ferry is a drama on the home list, so seeing it shows the link led home.
            // Reopening the tab readies the next link.
            waitForText("Midnight Ferry")
            openTab("福利")
        }
    }
}
