// Stand-in for the BelmeTix backend (REST under /api/, the ad socket under /ws/ and the book, cover
// and video files it links to), on okhttp's MockWebServer. Used by tests and the README's start
// command.
package com.belmetix.stubs.backend

import java.net.InetAddress
import okhttp3.mockwebserver.MockWebServer

object BackendStandIn {

    private var server: MockWebServer? = null
    private val backend by lazy { Backend(Catalog.load()) }

    /** Starts the server once, on a free loopback port; returns the app's base URL (`.../api/`). */
    @Synchronized
    fun start(): String {
        val running = server ?: MockWebServer().also {
            it.dispatcher = backend
            it.start(InetAddress.getByName("127.0.0.1"), 0)
            backend.host = "http://127.0.0.1:${it.port}/"
            server = it
        }
        return "http://127.0.0.1:${running.port}/api/"
    }

    /** When false, the books, dramas and episodes endpoints and the files answer 503. */
    var contentAvailable: Boolean
        get() = backend.contentAvailable
        set(value) {
            backend.contentAvailable = value
        }

    /** Sends [json] on the user's open ad socket; false when that user has none. */
    fun pushAd(userId: Int, json: String): Boolean = backend.pushAd(userId, json)

    fun readingSeconds(userId: Int, bookId: Int): Int = backend.readingSeconds(userId, bookId)

    fun inviteeCount(username: String): Int = backend.user(username)?.invitees?.size ?: 0

    fun isFavorite(userId: Int, bookId: Int): Boolean = backend.user(userId)?.favorites?.containsKey(bookId) == true

    fun userId(username: String): Int? = backend.user(username)?.id

    fun inviteCodeOf(username: String): String? = backend.user(username)?.inviteCode

    /** Creates a user as `auth/register` would; throws IllegalArgumentException if invalid or taken. */
    fun register(username: String, password: String): Int =
        requireNotNull(backend.register(username, password)) { "Username $username is taken" }.id
}
