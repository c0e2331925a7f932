/*
 * Completes a Google sign-in by sending the ID token and account details to ApiClient, then
 * updates the shared screen states. As a suspend function, it must be called from a coroutine. On
 * failure it only sets the error message and returns. On success it marks the user logged in, sets
 * the display name, refreshes balance and gems, and finally calls onLoginClick.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.belmetix.app.data.api.ApiClient

internal class MeScreenGoogleLoginCoroutine(
    private val idToken: String,
    private val account: GoogleSignInAccount,
    private val onLoginClick: () -> Unit,
    private val isLoggedInState: MutableState<Boolean>,
    private val displayNameState: MutableState<String>,
    private val balanceState: MutableState<Float>,
    private val gemsState: MutableState<Int>,
    private val googleLoginErrorState: MutableState<String>,
) {
    suspend operator fun invoke() {
        val success = ApiClient.loginWithGoogle(
            idToken,
            account.email,
            account.displayName,
            account.photoUrl?.toString()
        )
        if (!success) {
            googleLoginErrorState.value = "Google 登录失败：未能换取业务 token"
            return
        }
        isLoggedInState.value = true
        // Falls back from the email to the display name, then to a fixed placeholder.
        displayNameState.value = account.email ?: account.displayName ?: "Google用户"
        val balance = ApiClient.fetchBalance()
        // A null balance or profile fetch leaves the previous value in place.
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
