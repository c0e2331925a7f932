/*
 * Holds two required strings, status and time, with no defaults.
 */
package com.belmetix.app.data.api

data class HealthResponse(
    val status: String,
    val time: String
)
