/*
 * Covers the Me tab: the login and registration checks in order, Google sign-in through a faked
 * activity result, logout, a saved login surviving recreation, switching to English, and the info
 * dialogs. Tests that need a logged-out screen sign out first, and typing replaces the field's
 * text so each field holds only the new value.
 */
package com.belmetix.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.CredentialStore
import com.belmetix.stubs.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MeJobsTest : AppTest() {
    /**
     * performScrollTo brings the node into view, because the form and the menu are taller than the
     * screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(value)

    private fun openMeLoggedOut() {
        openTab("我的")
        click("退出")
        waitForText("去登录")
    }

    private fun submit(button: String, message: String) {
        click(button)
        waitForText(message)
    }

    private fun loginAs(name: String) {
        BackendStandIn.register(name, "abc12345")
        type("用户名", name)
        type("密码", "abc12345")
        // The 退出 button appears only after a successful login, so waiting for it confirms the
        // login worked.
        submit("登录", "退出")
        rule.onNodeWithText(name).assertIsDisplayed()
    }

    @Test
    fun loginAndRegisterRules() {
        openMeLoggedOut()
        val name = "u" + System.nanoTime()
        BackendStandIn.register(name, "abc12345")
        type("用户名", name)
        type("密码", "wrong1234")
        // An existing user with the wrong password fails to log in.
        submit("登录", "登录失败，请检查账号或网络")
        click("没有账号？去注册")
        type("用户名", "")
        // An empty username is caught before any other rule.
        submit("注册", "用户名和密码不能为空")
        type("用户名", "ab")
        type("密码", "abc12345")
        submit("注册", "用户名至少 3 个字符")
        type("用户名", name)
        type("确认密码", "abc12346")
        // A confirmation that doesn't match is reported before the password's strength is checked.
        submit("注册", "两次输入的密码不一致")
        type("密码", "abc1")
        type("确认密码", "abc1")
        // abc1 is shorter than eight characters.
        submit("注册", "密码至少 8 位，包含字母和数字")
        type("密码", "abcdefgh")
        type("确认密码", "abcdefgh")
        // abcdefgh is long enough but has no digit.
        submit("注册", "密码需包含字母和数字")
        type("密码", "abc12345")
        type("确认密码", "abc12345")
        // The taken name is reported only after all the local checks pass.
        submit("注册", "用户名已存在")
        val fresh = "n" + System.nanoTime()
        type("用户名", fresh)
        submit("注册", "退出")
        rule.onNodeWithText(fresh).assertIsDisplayed()
        rule.onNodeWithText("余额：", substring = true).assertIsDisplayed()
        // The stored credentials keep the username as their first element.
        assertEquals(fresh, CredentialStore.load(rule.activity).first)
    }

    @Test
    fun googleSignIn() {
        openMeLoggedOut()
        val email = "g${System.nanoTime()}@example.com"
        // The first pass sends only an id token, which cannot be exchanged for a token, so the
        // screen shows the failure; the second pass adds an email and signs in under that email.
        for (extras in listOf(mapOf("idToken" to "t"), mapOf("idToken" to "t", "email" to email))) {
            click("使用 Google 登录")
            val shadow = shadowOf(rule.activity)
            val data = Intent().apply { extras.forEach { (k, v) -> putExtra(k, v) } }
            // Hands the result to the activity as though the sign-in screen had returned it.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
            waitForText(if (extras.size == 1) "Google 登录失败：未能换取业务 token" else email)
        }
        assertEquals(email, ApiClient.currentUsername())
    }

    @Test
    fun logout() {
        openMeLoggedOut()
        loginAs("o" + System.nanoTime())
        click("退出")
        waitForText("去登录")
        // Logging out clears both stored fields.
        assertEquals(null to null, CredentialStore.load(rule.activity))
        assertTrue(!ApiClient.isLoggedIn())
    }

    @Test
    fun savedLoginAfterRestart() {
        openMeLoggedOut()
        val name = "s" + System.nanoTime()
        loginAs(name)
        // The session is switched to the demo user before recreation, so the name shown afterwards
        // can only come from the stored credentials.
        ApiClient.logout()
        runBlocking { ApiClient.ensureDemoSession(force = true) }
        rule.activityRule.scenario.recreate()
        openTab("我的")
        waitForText(name)
        // The saved password is kept out of backups.
        assertEquals(0, rule.activity.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_ALLOW_BACKUP)
    }

    @Test
    fun englishEverywhereAndKept() {
        openTab("我的")
        click("设置")
        rule.onNodeWithText("English").performClick()
        // Confirming the choice switches every label, which the following tab checks prove.
        rule.onNodeWithText("OK").performClick()
        openTab("Library")
        waitForText("Search comics/books")
        openTab("Rewards")
        waitForText("Daily sign-in")
        // The choice is written to belmetix_prefs under isEnglish, which keeps it across restarts.
        val prefs = rule.activity.getSharedPreferences("belmetix_prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("isEnglish", false))
    }

    @Test
    fun dialogsAndInvite() {
        openTab("我的")
        // Each menu entry opens a dialog that its paired button closes.
        for ((entry, button) in listOf("我的钱包" to "知道了", "VIP 会员" to "联系客服", "在线客服" to "关闭")) {
            click(entry)
            rule.onNodeWithText(button).performClick()
            rule.waitForIdle()
            rule.onNodeWithText(button).assertDoesNotExist()
        }
        click("邀请好友")
        waitForText("我的邀请码")
        rule.onNodeWithText("我的邀请码").assertIsDisplayed()
    }
}
