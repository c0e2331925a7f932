package com.belmetix.app.data.api

/**
 * One book from the books endpoint; author, file details and cover may be absent.
 */
data class BookResponse(
    val id: Int,
    val title: String,
    val author: String? = null,
    val file_size_mb: Float? = null,
    val created_at: String,
    val file_url: String? = null,
    val total_pages: Int? = null,
    val cover_url: String? = null,
    val content_type: String? = null
)
