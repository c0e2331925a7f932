/*
 * Holds one episode; its number and video URL may be absent and default to null.
 */
package com.belmetix.app.data.api

data class EpisodeResponse(
    val id: Int,
    val title: String,
    val episode_number: Int? = null,
    val video_url: String? = null
)
