/*
 * Pairs a status string with a seconds_today count; both fields are required.
 */
package com.belmetix.app.data.api

data class ReadingLogResponse(
    val status: String,
    val seconds_today: Int
)
