package com.belmetix.app.ui

import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.AdUiState

/**
 * Stores the payload where BelmeTixContent picks it up and plays it.
 */
internal val GlobalAdHandler: (ApiClient.AdPayload) -> Unit =
  { payload -> AdUiState.adPayload = payload }
