/*
 * Pairs a friend string with a time string for one invite entry.
 */
package com.belmetix.app.ui.screens

data class InviteHistory(
    val friend: String,
    val time: String
)
