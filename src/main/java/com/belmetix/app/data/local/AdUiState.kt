/*
 * Keeps one optional ad payload in Compose state, so composables reading it recompose when it is
 * set or cleared.
 */
package com.belmetix.app.data.local

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.belmetix.app.data.api.ApiClient

object AdUiState {
    var adPayload by mutableStateOf<ApiClient.AdPayload?>(null)

    fun clear() { adPayload = null }
}
