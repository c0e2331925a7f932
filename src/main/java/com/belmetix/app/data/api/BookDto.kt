package com.belmetix.app.data.api

/**
 * A book as the shelf shows it; fileSize is preformatted text such as "2.5MB".
 */
data class BookDto(
    val id: Int,
    val title: String,
    val author: String?,
    val fileSize: String,
    val date: String,
    val fileUrl: String?,
    val totalPages: Int?,
    val cover: String?,
    val contentType: String?,
    val pictureZip: String?
)
