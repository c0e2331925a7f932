/*
 * Navigation option that clears the back stack up to and including the splash route.
 */
package com.belmetix.app.ui

import androidx.navigation.NavOptionsBuilder

import com.belmetix.app.ui.navigation.MainDestination

internal val PopUpToSplash: NavOptionsBuilder.() -> Unit = { this.popUpTo(MainDestination.Splash.route, PopUpToInclusive) }
