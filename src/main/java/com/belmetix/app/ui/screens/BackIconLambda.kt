/*
 * Draws a white back arrow with no click handling of its own, as a composable function object.
 */
package com.belmetix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class BackIconLambda(private val isEnglish: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = if (isEnglish.value) "Back" else "返回",
            tint = Color.White,
        )
    }
}
