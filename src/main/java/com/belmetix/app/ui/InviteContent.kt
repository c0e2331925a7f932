/*
 * Binds the Invite destination to InviteScreen. Its back action pops the current entry off the
 * navigation stack.
 */
package com.belmetix.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.belmetix.app.ui.screens.InviteScreen

@Composable
internal fun InviteContent(navController: NavHostController) {
  InviteScreen(onBack = { navController.popBackStack() })
}
