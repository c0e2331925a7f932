/*
 * Holds one drama record; fields other than id and title default to null.
 */
package com.belmetix.app.data.api

data class DramaResponse(
    val id: Int,
    val title: String,
    val description: String? = null,
    val cover_url: String? = null,
    val created_at: String? = null
)
