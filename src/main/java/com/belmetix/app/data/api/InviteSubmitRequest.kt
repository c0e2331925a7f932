package com.belmetix.app.data.api

/**
 * Holds only the friend's invite code.
 */
data class InviteSubmitRequest(
    val invite_code: String
)
