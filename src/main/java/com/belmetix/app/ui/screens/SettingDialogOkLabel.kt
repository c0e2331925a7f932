/*
 * Composable button label that shows OK or 确定 in white, following the shared language selection.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * 确认按钮标签（捕获 selected）
 */
internal class SettingDialogOkLabel(
    private val selected: MutableState<String>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Only the exact value "English" gives OK, and any other value gives 确定. Reading
        // selected.value here updates the label when the selection changes.
        Text(
            if (selected.value == "English") "OK" else "确定",
            color = Color.White
        )
    }
}
