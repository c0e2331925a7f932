/*
 * Wraps content in MaterialTheme, choosing a light or dark color scheme and applying one shared
 * typography.
 */
package com.belmetix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Both schemes use the same orange primary and secondary, so accents stay the same in either mode.
 */
private val LightColors = lightColorScheme(
    primary = Orange500,
    secondary = Orange400,
    background = Slate50,
    onBackground = Slate900,
    surface = Color.White,
    onSurface = Slate900
)

/**
 * Background and surface are both Slate800 here.
 */
private val DarkColors = darkColorScheme(
    primary = Orange500,
    secondary = Orange400,
    background = Slate800,
    onBackground = Color.White,
    surface = Slate800,
    onSurface = Color.White
)

/**
 * The system dark setting is only the default; passing darkTheme explicitly overrides it.
 */
@Composable
fun BelmeTixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = Typography,
        content = content
    )
}
