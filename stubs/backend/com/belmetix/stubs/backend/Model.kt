// Stand-in for the BelmeTix backend: its catalog and per-user state. Used by tests and the
// README's start command.
package com.belmetix.stubs.backend

import com.google.gson.Gson
import java.time.Instant
import java.time.LocalDate

/** The shipped data file, /backend/catalog.json. Paths in it are relative to the server. */
internal class Catalog(val books: List<CatalogBook>, val dramas: List<CatalogDrama>) {
    companion object {
        fun load(): Catalog {
            val text = resource("catalog.json").toString(Charsets.UTF_8)
            return Gson().fromJson(text, Catalog::class.java)
        }

        fun resource(name: String): ByteArray =
            Catalog::class.java.getResourceAsStream("/backend/$name")?.use { it.readBytes() }
                ?: error("Missing class-path resource /backend/$name")
    }
}

/** One of [source] (txt), [pages] (pdf) or [chapters] (epub) gives the file's content. */
internal class CatalogBook(
    val id: Int,
    val title: String,
    val author: String?,
    val created_at: String,
    val content_type: String,
    val file_url: String,
    val cover_url: String?,
    val cover_color: String?,
    val source: String?,
    val pages: List<String>?,
    val chapters: List<CatalogChapter>?
)

internal class CatalogChapter(val title: String, val text: String)

internal class CatalogDrama(
    val id: Int,
    val title: String,
    val description: String?,
    val created_at: String?,
    val cover_url: String?,
    val cover_color: String?,
    val episodes: List<CatalogEpisode>
)

internal class CatalogEpisode(val id: Int, val episode_number: Int, val title: String, val video_url: String)

internal class Invitee(val name: String, val at: Instant)

internal class Claim(val dayIndex: Int, val date: LocalDate)

internal class ReadingProgress(val lastPage: Int, val percent: Float)

/** A Google account has no [password], so it cannot sign in through the login form. */
internal class User(
    val id: Int,
    val username: String,
    val password: String?,
    val phoneNumber: String?,
    val inviteCode: String,
    val createdAt: Instant
) {
    var avatarUrl: String? = null
    var gems = 0
    var balance = 0f
    var submittedCode: String? = null
    val invitees = mutableListOf<Invitee>()
    val favorites = LinkedHashMap<Int, String>()
    val progress = HashMap<Int, ReadingProgress>()
    val secondsByDay = HashMap<LocalDate, Int>()
    val secondsByBook = HashMap<Int, Int>()
    val claims = HashMap<String, Claim>()
    val pushTokens = LinkedHashMap<String, String>()
}
