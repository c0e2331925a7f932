/*
 * Carries a required ID token plus optional email, name and avatar URL.
 */
package com.belmetix.app.data.api

data class GoogleAuthRequest(
    val id_token: String,
    val email: String? = null,
    val name: String? = null,
    val avatar_url: String? = null
)
