/*
 * Claims the "watch30" reward through ApiClient when run as a no-argument click callback, writing
 * every result into Compose state holders that the caller owns. If the user is logged out, it
 * shows a message and sends no request. Otherwise it starts a coroutine on the given scope. The
 * coroutine raises the claiming flag, claims the next day, updates the gem count and the message,
 * refreshes the reward status, and lowers the flag in finally.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.api.RewardStatusResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClaimWatch30Action(
    private val scope: CoroutineScope,
    private val isEnglishState: MutableState<Boolean>,
    private val claimMessageState: MutableState<String?>,
    private val isClaimingState: MutableState<Boolean>,
    private val watch30StatusState: MutableState<RewardStatusResponse?>,
    private val gemsState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (!ApiClient.isLoggedIn()) {
            claimMessageState.value = if (isEnglishState.value) "Please log in first"
                else "\u8bf7\u5148\u767b\u5f55\u540e\u518d\u9886\u53d6"
            return
        }
        scope.launch {
            isClaimingState.value = true
            try {
                val status = watch30StatusState.value
                // If no status has loaded yet, the claim falls back to day index 1.
                val dayIndex = status?.next_day_index ?: 1
                val result = ApiClient.claimReward("watch30", dayIndex)
                if (result.success) {
                    // The server's totalGems wins. If it is null, the amount is added locally, for
                    // example 100 + 5 = 105. A null amount adds 0.
                    gemsState.value = result.totalGems ?: (gemsState.value + (result.amount ?: 0))
                    claimMessageState.value = if (isEnglishState.value) "Claimed +${result.amount ?: 0} gems"
                        else "\u9886\u53d6\u6210\u529f\uff0c\u5b9d\u77f3 +${result.amount ?: 0}"
                    // Refreshing the status lets the next claim use the new day index. A null
                    // fetch keeps the old status.
                    ApiClient.fetchRewardStatus("watch30")?.let { watch30StatusState.value = it }
                } else {
                    // The server's error text is preferred over the localized fallback.
                    claimMessageState.value = result.error
                        ?: if (isEnglishState.value) "Claim failed" else "\u9886\u53d6\u5931\u8d25"
                }
            } catch (e: Exception) {
                claimMessageState.value = if (isEnglishState.value) "Claim failed: ${e.message ?: "network error"}"
                    else "\u9886\u53d6\u5931\u8d25: ${e.message ?: "\u7f51\u7edc\u5f02\u5e38"}"
            } finally {
                // This runs in finally, so the flag is cleared even when the claim throws.
                isClaimingState.value = false
            }
        }
    }
}
