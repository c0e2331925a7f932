/*
 * Draws a bold white invite label inside a Row. The isEnglish flag chooses between the English
 * text and the alternate-language text.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.InviteDialogLabel(isEnglish: Boolean) {
    Text(
        if (isEnglish) "Invite friends" else "\u53bb\u9080\u8bf7\u597d\u53cb",
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}
