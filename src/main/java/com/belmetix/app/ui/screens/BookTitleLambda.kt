/*
 * Shows a book title in white medium title style as a composable slot object.
 */
package com.belmetix.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class BookTitleLambda(private val bookTitle: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = bookTitle,
            color = Color.White,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
