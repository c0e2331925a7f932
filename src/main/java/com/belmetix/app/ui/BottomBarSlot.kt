/*
 * Renders the bottom navigation bar when the flag is set, and nothing otherwise.
 */
package com.belmetix.app.ui

import androidx.compose.runtime.Composable

@Composable
internal fun BottomBarSlot(showBottomBar: Boolean, navController: androidx.navigation.NavHostController) {
  if (showBottomBar) {
    BottomNavBar(navController = navController)
  }
}
