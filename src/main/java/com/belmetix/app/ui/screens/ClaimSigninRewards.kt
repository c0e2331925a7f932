/*
 * Claims the daily sign-in reward through ApiClient and writes the outcome into Compose states
 * owned by the caller. A false result or an exception only sets claimMessage; success updates gems
 * and sign-in status, then hides the dialog.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.api.RewardDayStatus

internal suspend fun claimSigninRewards(
    isClaiming: MutableState<Boolean>,
    gems: MutableState<Int>,
    isEnglish: MutableState<Boolean>,
    claimMessage: MutableState<String?>,
    signinClaimed: MutableState<Boolean>,
    signinDays: MutableState<List<RewardDayStatus>>,
    showSigninDialog: MutableState<Boolean>,
) {
    isClaiming.value = true
    try {
        val result = ApiClient.claimSignin()
        if (!result.success) {
            claimMessage.value = result.error ?: if (isEnglish.value) "Claim failed" else "领取失败"
            return
        }
        // The server total wins; otherwise the amount is added locally, e.g. 10 gems and amount 5
        // give 15.
        gems.value = result.totalGems ?: (gems.value + (result.amount ?: 0))
        claimMessage.value = if (isEnglish.value) "Claimed +${result.amount ?: 0} gems" else "领取成功，宝石 +${result.amount ?: 0}"
        signinClaimed.value = true
        ApiClient.fetchRewardStatus("signin")?.let {
            signinClaimed.value = it.today_claimed
            signinDays.value = it.days
        }
        showSigninDialog.value = false
    } catch (ex: Exception) {
        claimMessage.value = if (isEnglish.value) "Claim failed: ${ex.message ?: "network error"}" else "领取失败: ${ex.message ?: "网络异常"}"
    } finally {
        // Runs on every exit, including the early return, so the claiming flag is cleared.
        isClaiming.value = false
    }
}
