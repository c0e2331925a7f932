/*
 * Renders the header login button's label as white text, choosing the logout or login wording from
 * the login flag and English or Chinese from the language flag.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class HeaderSectionLoginButtonText(
    private val isLoggedIn: Boolean,
    private val isEnglish: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = if (isLoggedIn) (if (isEnglish) "Logout" else "退出") else (if (isEnglish) "Login" else "去登录"),
            color = Color.White
        )
    }
}
