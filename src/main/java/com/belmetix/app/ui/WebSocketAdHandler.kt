/*
 * Stores each websocket ad payload in shared state, replacing any unplayed one, for
 * BelmeTixContent to play.
 */
package com.belmetix.app.ui

import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.AdUiState

internal val WebSocketAdHandler: (ApiClient.AdPayload) -> Unit =
  { payload ->
    AdUiState.adPayload = payload
  }
