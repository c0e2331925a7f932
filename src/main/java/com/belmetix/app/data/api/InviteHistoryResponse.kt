/*
 * Holds an invitee's name and a created-at string; both are required.
 */
package com.belmetix.app.data.api

data class InviteHistoryResponse(
    val invitee_name: String,
    val created_at: String
)
