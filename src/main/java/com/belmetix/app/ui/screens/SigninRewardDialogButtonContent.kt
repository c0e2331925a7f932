/*
 * Builds the claim button's row content: a small spinner while claiming, otherwise a bold label
 * picked by language.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Content of the claim button in the sign-in reward dialog.
internal fun SigninRewardDialogButtonContent(
    isClaiming: Boolean,
    isEnglish: Boolean,
): @Composable RowScope.() -> Unit = {
    if (isClaiming) {
        // The spinner and the label share one color, so the button keeps the same accent whether
        // busy or idle.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color(0xFF9C6B1B),
            strokeWidth = 2.dp
        )
    } else {
        // Any value of isEnglish other than true shows the non-English label.
        Text(
            text = if (isEnglish) "Claim now" else "\u7acb\u5373\u9886\u53d6",
            color = Color(0xFF9C6B1B),
            fontWeight = FontWeight.Bold
        )
    }
}
