/*
 * Composable button label that shows white acknowledgement text in English or Chinese.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 钱包弹窗确认按钮标签
 */
internal class WalletDialogConfirmLabel(
    private val isEnglish: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The language comes from the constructor flag, not from state, so this label does not
        // follow later language changes.
        Text(
            text = if (isEnglish) "Got it" else "知道了",
            color = Color.White
        )
    }
}
