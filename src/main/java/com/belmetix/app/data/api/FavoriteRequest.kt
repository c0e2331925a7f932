/*
 * Wraps a single required book id, with no default.
 */
package com.belmetix.app.data.api

data class FavoriteRequest(
    val book_id: Int
)
