/*
 * Validates the username and password form, then registers or logs in through ApiClient, depending
 * on the register-mode flag. Each failed check writes a message to loginErrorState and returns
 * before any network call. On success it saves the credentials, marks the user logged in, and
 * shows the username as the display name. It then refreshes balance and gems and calls
 * onLoginClick. As a suspend function, it must run in a coroutine.
 */
package com.belmetix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.CredentialStore

internal class MeScreenLoginCoroutine(
    private val context: Context,
    private val onLoginClick: () -> Unit,
    private val usernameState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val loginErrorState: MutableState<String?>,
    private val isRegisterModeState: MutableState<Boolean>,
    private val confirmPasswordState: MutableState<String>,
    private val isLoggedInState: MutableState<Boolean>,
    private val displayNameState: MutableState<String>,
    private val balanceState: MutableState<Float>,
    private val gemsState: MutableState<Int>,
) {
    suspend operator fun invoke() {
        // 输入验证
        if (usernameState.value.isBlank() || passwordState.value.isBlank()) {
            loginErrorState.value = "用户名和密码不能为空"
            return
        }
        if (usernameState.value.length < 3) {
            loginErrorState.value = "用户名至少 3 个字符"
            return
        }
        // The confirmation, length and letter-plus-digit rules apply only in register mode; a
        // plain login skips them.
        if (isRegisterModeState.value && passwordState.value != confirmPasswordState.value) {
            loginErrorState.value = "两次输入的密码不一致"
            return
        }
        if (isRegisterModeState.value && passwordState.value.length < 8) {
            loginErrorState.value = "密码至少 8 位，包含字母和数字"
            return
        }
        // For example, "password1" passes, while "12345678" passes the length check but fails here
        // because it has no letter.
        if (isRegisterModeState.value && !(passwordState.value.any { it.isDigit() } && passwordState.value.any { it.isLetter() })) {
            loginErrorState.value = "密码需包含字母和数字"
            return
        }
        val registerResult = if (isRegisterModeState.value) {
            ApiClient.register(usernameState.value, passwordState.value)
        } else {
            null
        }
        val success = if (isRegisterModeState.value) {
            registerResult?.success == true
        } else {
            ApiClient.login(usernameState.value, passwordState.value)
        }
        // In register mode the message comes from the register result as it is; a null result
        // gives a null message and also counts as a failure.
        loginErrorState.value = if (isRegisterModeState.value) {
            registerResult?.error
        } else if (!success) {
            "登录失败，请检查账号或网络"
        } else {
            null
        }
        if (!success) return
        // 保存凭证
        CredentialStore.save(context, usernameState.value, passwordState.value)
        isLoggedInState.value = true
        displayNameState.value = usernameState.value
        val balance = ApiClient.fetchBalance()
        if (balance != null) {
            balanceState.value = balance
        }
        val me = ApiClient.fetchMe()
        if (me != null) {
            gemsState.value = me.gems
        }
        onLoginClick()
    }
}
