/*
 * Binds the Me and Login destinations to MeScreen, and both can open Invite. Only Login passes a
 * sign-in callback.
 */
package com.belmetix.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.belmetix.app.ui.navigation.MainDestination
import com.belmetix.app.ui.screens.MeScreen

@Composable
internal fun MeContent(navController: NavHostController) {
  // No onLoginClick is passed, so MeScreen's default no-op runs after a sign-in and the user stays
  // on this screen.
  MeScreen(onNavigateInvite = { navController.navigate(MainDestination.Invite.route) })
}

/**
 * The Login destination shows the Me screen's form and moves to Me once signed in.
 */
@Composable
internal fun LoginContent(navController: NavHostController) {
  // The callback pops everything above Home before pushing Me, so Back from Me skips this Login
  // entry.
  MeScreen(
    onNavigateInvite = { navController.navigate(MainDestination.Invite.route) },
    onLoginClick = { navController.navigate(MainDestination.Me.route) { popUpTo(MainDestination.Home.route) } }
  )
}
