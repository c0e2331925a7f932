/*
 * Renders the service dialog's close button label as white text, in English or Chinese according
 * to the language flag given at construction.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ServiceDialogCloseText(
    private val isEnglish: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = if (isEnglish) "Close" else "关闭",
            color = Color.White
        )
    }
}
