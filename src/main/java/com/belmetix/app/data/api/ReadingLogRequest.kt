/*
 * Carries a number of seconds and an optional book id that defaults to null.
 */
package com.belmetix.app.data.api

data class ReadingLogRequest(
    val seconds: Int,
    val book_id: Int? = null
)
