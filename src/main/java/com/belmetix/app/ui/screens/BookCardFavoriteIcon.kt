/*
 * Draws a book card's favorite icon at 20 dp: the filled Favorite icon when isFavorite is true,
 * otherwise the outlined FavoriteBorder.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class BookCardFavoriteIcon(private val isFavorite: Boolean) {
    @Composable
    operator fun invoke() {
        // The content description and tint switch together with the icon, so accessibility
        // services get a label that matches the current state.
        Icon(
            imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = if (isFavorite) "取消收藏" else "收藏",
            modifier = Modifier.size(20.dp),
            tint = if (isFavorite) Color(0xFFEF4444) else Color(0xFFCBD5E1)
        )
    }
}
