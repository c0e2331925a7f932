/*
 * Draws a clickable white back arrow as a composable function object, so a screen can pass it
 * wherever a no-argument composable slot is expected and keep the click handler supplied by the
 * caller.
 */
package com.belmetix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class BackButtonLambda(
    private val onBack: () -> Unit,
    private val isEnglish: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = if (isEnglish.value) "Back" else "返回",
                tint = Color.White,
            )
        }
    }
}
