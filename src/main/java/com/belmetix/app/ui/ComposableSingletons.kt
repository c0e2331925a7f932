/*
 * Stores the splash and home navigation destination contents as fixed composable lambdas; each one
 * ignores its back stack entry and its animation scope, and only draws its screen composable.
 */
package com.belmetix.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.belmetix.app.ui.screens.HomeScreen
import com.belmetix.app.ui.screens.SplashScreen

object ComposableSingletons {

    /** Content of the splash and home navigation destinations. */
    object BelmeTixRootKt {

        internal val splash: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
            SplashScreen()
        }

        internal val home: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
            HomeScreen()
        }
    }
}
