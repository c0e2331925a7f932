/*
 * Pairs a book id with a created-at string; both are required.
 */
package com.belmetix.app.data.api

data class FavoriteResponse(
    val book_id: Int,
    val created_at: String
)
