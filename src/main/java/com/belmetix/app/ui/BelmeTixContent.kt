/*
 * Renders the navigation host and, when shared ad state holds a payload, opens the ad player on
 * its URL before emptying that state.
 */
package com.belmetix.app.ui

import android.content.Intent

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.belmetix.app.data.local.AdUiState

@Composable
internal fun BelmeTixContent(
  navController: androidx.navigation.NavHostController,
  context: android.content.Context,
  innerPadding: PaddingValues
) {
  val adPayload = AdUiState.adPayload
  // Plays a pending ad once, then clears it from the shared state
  if (adPayload != null) {
    // Keyed on the payload, so recomposing with the same payload does not relaunch the player.
    LaunchedEffect(adPayload) {
      val videoUrl = adPayload.url
      if (videoUrl != null) {
        try {
          val intent = Intent(context, AdPlayerActivity::class.java).apply { putExtra(AdPlayerActivity.EXTRA_URL, videoUrl); addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
          context.startActivity(intent)
        } catch (_: Exception) { }
      }
      // Cleared even when the URL is null or the launch throws, so a payload that cannot play is
      // dropped.
      AdUiState.clear()
    }
  }
  BelmeTixNavHost(navController = navController, paddingValues = innerPadding)
}
