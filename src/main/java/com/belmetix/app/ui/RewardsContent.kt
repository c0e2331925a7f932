/*
 * Binds the Rewards destination to RewardsScreen. Going home pops back to the existing Home entry
 * and keeps it, while invite pushes a new Invite entry.
 */
package com.belmetix.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.belmetix.app.ui.navigation.MainDestination
import com.belmetix.app.ui.screens.RewardsScreen

@Composable
internal fun RewardsContent(navController: NavHostController) {
  RewardsScreen(
    onNavigateHome = { navController.popBackStack(MainDestination.Home.route, inclusive = false) },
    onNavigateInvite = { navController.navigate(MainDestination.Invite.route) }
  )
}
