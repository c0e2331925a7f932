package com.belmetix.app.ui.theme

import androidx.compose.material3.Typography

/**
 * Material 3's default type scale, shared by the light and dark schemes.
 */
val Typography = Typography()
