/*
 * Wraps one required invite code string, with no default.
 */
package com.belmetix.app.data.api

data class InviteCodeResponse(
    val invite_code: String
)
