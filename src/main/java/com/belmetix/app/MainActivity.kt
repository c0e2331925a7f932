/*
 * Entry activity that sets the Compose content to BelmeTixRoot inside BelmeTixTheme, so every
 * screen drawn below it uses that theme.
 */
package com.belmetix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.belmetix.app.ui.BelmeTixRoot
import com.belmetix.app.ui.theme.BelmeTixTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BelmeTixTheme { BelmeTixRoot() }
        }
    }
}
