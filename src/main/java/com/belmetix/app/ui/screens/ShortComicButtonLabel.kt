/*
 * Draws the white text of the short-comic claim button, picking English or Chinese wording from
 * isEnglish.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.belmetix.app.data.api.RewardStatusResponse

internal class ShortComicButtonLabel(private val status: RewardStatusResponse?, private val isEnglish: Boolean) {
    @Composable
    operator fun invoke(button: RowScope) {
        Text(
            when {
                // A null status counts as unclaimed, so the label offers claiming until a status
                // reports today_claimed as true.
                status?.today_claimed == true -> if (isEnglish) "Claimed" else "已领取"
                else -> if (isEnglish) "Claim now" else "立即领取"
            },
            color = Color.White,
        )
    }
}
