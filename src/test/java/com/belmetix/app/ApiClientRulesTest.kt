/*
 * Calls ApiClient's suspend functions directly against BackendStandIn and checks the exact message
 * each refusal carries, with no screen involved. Before each test the backend URL is set fresh and
 * the client is logged out, so no token from an earlier test carries over. Registering leaves the
 * client signed in, and the later calls in a test rely on that session.
 */
package com.belmetix.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.belmetix.app.data.api.ApiClient
import com.belmetix.stubs.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

/** ApiClient's own rules against the backend stand-in, for calls whose outcome no screen shows. */
@RunWith(AndroidJUnit4::class)
class ApiClientRulesTest {
    /**
     * The nanoTime suffix gives every test instance a username no earlier run has taken, so the
     * first register succeeds and a repeat in the same test is a duplicate.
     */
    private val name = "u" + System.nanoTime()

    @Before
    fun startBackend() {
        // The property has to be set before any ApiClient call, because the client takes its base
        // URL from it; logout then drops any token left behind.
        System.setProperty("belmetix.api.url", BackendStandIn.start())
        ApiClient.logout()
    }

    @Test
    fun healthAndRegistrationMessages() = runBlocking {
        assertTrue(ApiClient.healthCheck())
        assertTrue(ApiClient.register(name, "secret123").success)
        // The same name a second time is refused as an existing username.
        assertEquals("用户名已存在", ApiClient.register(name, "secret123").error)
        // A two-character name breaks the registration rules, so the request is refused as
        // invalid.
        assertEquals("注册信息不合法", ApiClient.register("ab", "secret123").error)
    }

    @Test
    fun inviteCodeRules() = runBlocking {
        val owner = "o" + System.nanoTime()
        BackendStandIn.register(owner, "secret123")
        val code = BackendStandIn.inviteCodeOf(owner)!!
        // Without a session, favorites come back empty instead of failing, and submitting a code
        // is refused as not logged in.
        assertTrue(ApiClient.fetchFavorites().isEmpty())
        assertEquals("请先登录", ApiClient.submitInviteCode(code).error)
        ApiClient.register(name, "secret123")
        val mine = ApiClient.fetchInviteCode()!!
        assertEquals("邀请码不能为空", ApiClient.validateInviteCode(" ").error)
        // The own-code check ignores case, so a lowercased copy of one's own code is still
        // refused.
        assertEquals("不能填写自己的邀请码", ApiClient.validateInviteCode(mine.lowercase()).error)
        assertTrue(ApiClient.validateInviteCode(code).valid)
        assertEquals("邀请码不存在", ApiClient.submitInviteCode("ZZ000000000").error)
        assertEquals("邀请码无效或已填写", ApiClient.submitInviteCode(mine).error)
        assertTrue(ApiClient.submitInviteCode(code).success)
        // Once a code has been accepted, a second submit is refused, because each user may fill in
        // only one code.
        assertEquals("邀请码无效或已填写", ApiClient.submitInviteCode(code).error)
        // An unknown token gets the session-expired message, not the generic refusal.
        ApiClient.setToken("expired")
        assertEquals("登录态失效，请重新登录", ApiClient.submitInviteCode(code).error)
    }

    @Test
    fun secondSigninClaimOfTheDayIsRefused() = runBlocking {
        ApiClient.register(name, "secret123")
        val first = ApiClient.claimSignin()
        // For a new user the first claim makes up the whole balance, so amount equals totalGems.
        assertEquals(first.amount, first.totalGems)
        assertEquals("今日已领取或未达条件", ApiClient.claimSignin().error)
    }

    @Test
    fun tokensAndPasswordsStayOutOfTheLog() = runBlocking {
        ShadowLog.clear()
        ApiClient.register(name, "secret123")
        ApiClient.startAdWebSocket()
        val logged = { ShadowLog.getLogsForTag("ApiClient").map { it.msg } }
        // The ad socket's handshake answer is the last line that names its URL.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 s, because the socket handshake finishes on another
        // thread.
        while (logged().none { it.startsWith("<-- 101") } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(logged().any { it.startsWith("<-- 101") && "token=██" in it })
        // No line may hold the raw access token, the password, or a token value written in hex
        // digits.
        assertTrue(logged().none { "access_token" in it || "secret123" in it || Regex("token=[0-9a-f]").containsMatchIn(it) })
    }
}
