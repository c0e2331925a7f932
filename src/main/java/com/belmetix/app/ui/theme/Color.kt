/*
 * Declares the shared color constants; the theme builds its light and dark schemes from several of
 * them.
 */
package com.belmetix.app.ui.theme

import androidx.compose.ui.graphics.Color

val Orange500 = Color(0xFFFF6B00)
val Orange400 = Color(0xFFFF9A5C)
val Orange50 = Color(0xFFFFF0E5) // Very light orange for highlights
val Slate900 = Color(0xFF0F172A)
val Slate800 = Color(0xFF1A1B1E)
val Slate600 = Color(0xFF475569)
val Slate50 = Color(0xFFF8FAFC)
val BgGray = Color(0xFFF5F6FA)

// Reward page specific
val RewardGradientStart = Color(0xFFFF9A5C)
/**
 * The gradient starts at the same value as Orange400.
 */
val RewardGradientEnd = Color(0xFFFF6B35)
