/*
 * Composable button label that shows white support text in English or Chinese.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * VIP 弹窗联系客服按钮标签
 */
internal class VipDialogContactLabel(
    private val isEnglish: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // isEnglish is fixed at construction, so a later language change shows only after a new
        // instance is built.
        Text(
            text = if (isEnglish) "Contact Support" else "联系客服",
            color = Color.White
        )
    }
}
