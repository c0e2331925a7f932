/*
 * Holds the result of a login: an access token that must be present, a refresh token that is null
 * when omitted, and a token type that defaults to "bearer".
 */
package com.belmetix.app.data.api

data class LoginResponse(
    val access_token: String,
    val refresh_token: String? = null,
    val token_type: String = "bearer"
)
