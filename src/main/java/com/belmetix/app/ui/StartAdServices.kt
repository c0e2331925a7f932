/*
 * Ensures a session and a user profile first, then registers the ad handler and opens the ad
 * websocket.
 */
package com.belmetix.app.ui

import com.belmetix.app.data.api.ApiClient

internal suspend fun startAdServices() {
  ApiClient.ensureDemoSession()
  ApiClient.ensureUserProfile()
  ApiClient.globalAdHandler = GlobalAdHandler
  ApiClient.startAdWebSocket(WebSocketAdHandler)
}
