/*
 * Reports a book's id, its last page and a Float progress_percent value; all three are required.
 */
package com.belmetix.app.data.api

data class ReadingUpdateRequest(
    val book_id: Int,
    val last_page: Int,
    val progress_percent: Float
)
