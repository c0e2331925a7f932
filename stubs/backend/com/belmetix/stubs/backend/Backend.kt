// Stand-in for the BelmeTix backend: the in-memory server behind BackendStandIn (REST under /api/,
// the ad socket under /ws/, files under /files/). Used by tests and the README's start command.
package com.belmetix.stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.random.Random
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Days are UTC days. REST calls run one at a time under this object's lock; errors answer
 * `{"detail": "..."}` with the status code.
 */
internal class Backend(private val catalog: Catalog) : Dispatcher() {

    /** The server's own root URL, e.g. `http://127.0.0.1:PORT/`; set once the port is known. */
    @Volatile
    var host = ""

    @Volatile
    var contentAvailable = true

    private val gson = GsonBuilder().serializeNulls().create()
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, User>()
    private val sockets = ConcurrentHashMap<Int, WebSocket>()
    private val opening = ConcurrentHashMap<Int, CountDownLatch>()
    private val files = HashMap<String, ServedFile>()

    init {
        for (book in catalog.books) {
            files[book.file_url] = when (book.content_type) {
                "txt" -> ServedFile(Catalog.resource(book.source!!), "text/plain; charset=utf-8")
                "pdf" -> ServedFile(Files.pdf(book.pages!!), "application/pdf")
                "epub" -> ServedFile(Files.epub(book, book.chapters!!), "application/epub+zip")
                else -> error("Unknown content_type ${book.content_type}")
            }
            book.cover_url?.let { files[it] = ServedFile(Files.png(book.cover_color ?: "#888888"), "image/png") }
        }
        for (drama in catalog.dramas) {
            drama.cover_url?.let { files[it] = ServedFile(Files.png(drama.cover_color ?: "#888888"), "image/png") }
            drama.episodes.forEach { files[it.video_url] = ServedFile(Files.mp4(), "video/mp4") }
        }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return fail(400, "Bad request")
        val path = url.encodedPath
        return when {
            path.startsWith("/files/") -> serveFile(path)
            path.startsWith("/ws/") -> upgrade(path.removePrefix("/ws/").toIntOrNull(), url.queryParameter("token"))
            path.startsWith("/api/") -> try {
                synchronized(this) { api(request.method ?: "GET", path.removePrefix("/api/").trimEnd('/'), request) }
            } catch (e: BadRequest) {
                fail(400, e.message ?: "Bad request")
            }
            else -> fail(404, "Not Found")
        }
    }

    private fun api(method: String, route: String, request: RecordedRequest): MockResponse {
        val get = method == "GET"
        val post = method == "POST"
        return when {
            get && route == "health" -> ok(mapOf("status" to "ok", "time" to Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()))
            get && route == "version" -> ok(mapOf("server_version" to "1.4.0", "min_client_version" to "1.0.0"))
            post && route == "auth/login" -> login(form(request))
            post && route == "auth/register" -> registerRoute(body(request))
            post && route == "auth/google" -> google(body(request))
            get && route == "users/me" -> withUser(request) { ok(userJson(it)) }
            get && route == "balance" -> withUser(request) { ok(mapOf("balance" to it.balance)) }
            get && route == "books" -> books(request.requestUrl!!.queryParameter("type"))
            get && route == "content/dramas" -> dramas(request)
            get && route.matches(EPISODES) -> withUser(request) { episodes(route.split('/')[1].toInt()) }
            get && route == "invite/code" -> withUser(request) { ok(mapOf("invite_code" to it.inviteCode)) }
            get && route == "invite/stats" -> withUser(request) { ok(inviteStats(it)) }
            post && route == "invite/submit" -> withUser(request) { submitInvite(it, body(request)) }
            get && route == "favorites" -> withUser(request) { user ->
                ok(user.favorites.map { (bookId, at) -> mapOf("book_id" to bookId, "created_at" to at) })
            }
            post && route == "favorites" -> withUser(request) { addFavorite(it, body(request)) }
            method == "DELETE" && route.matches(FAVORITE) -> withUser(request) { user ->
                if (user.favorites.remove(route.split('/')[1].toInt()) == null) fail(404, "Not in favorites")
                else ok(mapOf("status" to "ok"))
            }
            get && route == "rewards/status" -> withUser(request) { user ->
                val claimType = request.requestUrl!!.queryParameter("claim_type")
                if (claimType.isNullOrBlank()) bad("claim_type is required")
                ok(rewardStatus(user, claimType))
            }
            post && route == "rewards/claim" -> withUser(request) { claim(it, body(request)) }
            post && route == "reading/update" -> withUser(request) { updateProgress(it, body(request)) }
            post && route == "reading/log-time" -> withUser(request) { logTime(it, body(request)) }
            post && route == "push/register-token" -> withUser(request) { user ->
                val json = body(request)
                val token = json.string("token")
                if (token.isNullOrBlank()) bad("token is required")
                user.pushTokens[token] = json.string("region") ?: ""
                ok(mapOf("status" to "ok"))
            }
            else -> fail(404, "Not Found")
        }
    }

    // ─── Accounts ─────────────────────────────────────────────────────────────

    /** Creates a user after the same checks as `auth/register`; null when the name is taken. */
    @Synchronized
    fun register(username: String, password: String, phoneNumber: String? = null): User? {
        if (username.trim().length < 3) bad("Username must have at least 3 characters")
        if (password.length < 6) bad("Password must have at least 6 characters")
        if (username in users) return null
        return newUser(username, password, phoneNumber)
    }

    @Synchronized
    fun user(username: String): User? = users[username]

    @Synchronized
    fun user(userId: Int): User? = users.values.firstOrNull { it.id == userId }

    private fun newUser(username: String, password: String?, phoneNumber: String?): User {
        val codes = users.values.map { it.inviteCode }.toSet()
        var code: String
        do {
            code = buildString {
                repeat(2) { append('A' + Random.nextInt(26)) }
                repeat(9) { append('0' + Random.nextInt(10)) }
            }
        } while (code in codes)
        val user = User(users.size + 1, username, password, phoneNumber, code, Instant.now())
        users[username] = user
        return user
    }

    private fun registerRoute(json: JsonObject): MockResponse {
        val user = register(json.string("username") ?: "", json.string("password") ?: "", json.string("phone_number"))
            ?: return fail(409, "Username already registered")
        return ok(userJson(user))
    }

    private fun login(fields: Map<String, String>): MockResponse {
        val user = users[fields["username"] ?: ""]
        if (user?.password == null || user.password != fields["password"]) {
            return fail(401, "Incorrect username or password")
        }
        return ok(issueToken(user))
    }

    private fun google(json: JsonObject): MockResponse {
        val email = json.string("email")?.trim()
        if (json.string("id_token").isNullOrBlank() || email.isNullOrEmpty()) {
            return fail(401, "Invalid Google credentials")
        }
        val user = users[email] ?: newUser(email, null, null)
        json.string("avatar_url")?.let { user.avatarUrl = it }
        return ok(issueToken(user))
    }

    private fun issueToken(user: User): Map<String, Any?> {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user
        return mapOf("access_token" to token, "token_type" to "bearer")
    }

    private fun userJson(user: User) = mapOf(
        "id" to user.id,
        "username" to user.username,
        "phone_number" to user.phoneNumber,
        "avatar_url" to user.avatarUrl,
        "gems" to user.gems,
        "balance" to user.balance,
        "is_vip" to false
    )

    // ─── Content ──────────────────────────────────────────────────────────────

    private fun books(type: String?): MockResponse {
        if (!contentAvailable) return fail(503, "Content unavailable")
        val books = catalog.books.filter { type == null || it.content_type.equals(type, ignoreCase = true) }
        return ok(books.map { book ->
            val size = files.getValue(book.file_url).bytes.size
            mapOf(
                "id" to book.id,
                "title" to book.title,
                "author" to book.author,
                "file_size_mb" to (ceil(size * 100.0 / (1024 * 1024)) / 100).toFloat(),
                "created_at" to book.created_at,
                "file_url" to absolute(book.file_url),
                "total_pages" to book.pages?.size,
                "cover_url" to book.cover_url?.let(::absolute),
                "content_type" to book.content_type
            )
        })
    }

    /** A token is optional here, but one that is sent must be valid. */
    private fun dramas(request: RecordedRequest): MockResponse {
        if (request.getHeader("Authorization") != null && userOf(request) == null) {
            return fail(401, "Not authenticated")
        }
        if (!contentAvailable) return fail(503, "Content unavailable")
        return ok(catalog.dramas.map { drama ->
            mapOf(
                "id" to drama.id,
                "title" to drama.title,
                "description" to drama.description,
                "cover_url" to drama.cover_url?.let(::absolute),
                "created_at" to drama.created_at
            )
        })
    }

    private fun episodes(dramaId: Int): MockResponse {
        if (!contentAvailable) return fail(503, "Content unavailable")
        val drama = catalog.dramas.firstOrNull { it.id == dramaId } ?: return fail(404, "Drama not found")
        return ok(drama.episodes.map { episode ->
            mapOf(
                "id" to episode.id,
                "title" to episode.title,
                "episode_number" to episode.episode_number,
                "video_url" to absolute(episode.video_url)
            )
        })
    }

    private fun serveFile(path: String): MockResponse {
        if (!contentAvailable) return fail(503, "Content unavailable")
        val file = files[path] ?: return fail(404, "Not Found")
        return MockResponse().setHeader("Content-Type", file.mimeType).setBody(Buffer().write(file.bytes))
    }

    private fun absolute(path: String) = host + path.removePrefix("/")

    // ─── Invites ──────────────────────────────────────────────────────────────

    private fun submitInvite(user: User, json: JsonObject): MockResponse {
        val code = json.string("invite_code")?.trim()?.uppercase()
        if (code.isNullOrEmpty()) bad("invite_code is required")
        val owner = users.values.firstOrNull { it.inviteCode == code } ?: return fail(404, "Invite code not found")
        if (owner === user) bad("Cannot use your own invite code")
        if (user.submittedCode != null) bad("An invite code was already submitted")
        user.submittedCode = code
        owner.invitees += Invitee(user.username, Instant.now())
        owner.gems += INVITE_REWARD
        return ok(mapOf("status" to "ok"))
    }

    /** Cycles are 7-day windows counted from the owner's sign-up day. */
    private fun inviteStats(user: User): Map<String, Any?> {
        val today = today()
        val signUp = user.createdAt.atZone(ZoneOffset.UTC).toLocalDate()
        val start = signUp.plusDays(ChronoUnit.DAYS.between(signUp, today) / 7 * 7)
        val end = start.plusDays(7)
        val inCycle = user.invitees.count { it.at.atZone(ZoneOffset.UTC).toLocalDate() >= start }
        return mapOf(
            "invite_code" to user.inviteCode,
            "invitee_count" to user.invitees.size,
            "current_cycle_invites" to inCycle,
            "current_cycle_reward" to inCycle * INVITE_REWARD,
            "current_cycle_window_end" to end.atStartOfDay(ZoneOffset.UTC).toInstant().toString(),
            "days_left_in_cycle" to ChronoUnit.DAYS.between(today, end).toInt(),
            "cumulative_reward" to user.invitees.size * INVITE_REWARD,
            "history" to user.invitees.map {
                mapOf("invitee_name" to it.name, "created_at" to it.at.truncatedTo(ChronoUnit.SECONDS).toString())
            }
        )
    }

    // ─── Favorites and reading ────────────────────────────────────────────────

    private fun addFavorite(user: User, json: JsonObject): MockResponse {
        val bookId = json.int("book_id") ?: bad("book_id is required")
        if (catalog.books.none { it.id == bookId }) return fail(404, "Book not found")
        val at = user.favorites.getOrPut(bookId) { Instant.now().truncatedTo(ChronoUnit.SECONDS).toString() }
        return ok(mapOf("book_id" to bookId, "created_at" to at))
    }

    private fun updateProgress(user: User, json: JsonObject): MockResponse {
        val bookId = json.int("book_id") ?: bad("book_id is required")
        val lastPage = json.int("last_page") ?: bad("last_page is required")
        val percent = json.get("progress_percent")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
            ?.asFloat ?: bad("progress_percent is required")
        if (catalog.books.none { it.id == bookId }) return fail(404, "Book not found")
        user.progress[bookId] = ReadingProgress(lastPage, percent)
        return ok(mapOf("status" to "ok"))
    }

    private fun logTime(user: User, json: JsonObject): MockResponse {
        val seconds = json.int("seconds") ?: bad("seconds is required")
        if (seconds < 0) bad("seconds must not be negative")
        val bookId = json.int("book_id")
        if (bookId != null && catalog.books.none { it.id == bookId }) return fail(404, "Book not found")
        val today = user.secondsByDay.merge(today(), seconds) { a, b -> a + b }!!
        if (bookId != null) user.secondsByBook.merge(bookId, seconds) { a, b -> a + b }
        return ok(mapOf("status" to "ok", "seconds_today" to today))
    }

    @Synchronized
    fun readingSeconds(userId: Int, bookId: Int): Int = user(userId)?.secondsByBook?.get(bookId) ?: 0

    // ─── Rewards ──────────────────────────────────────────────────────────────

    /** A streak of 7 days per claim type; missing a day starts it again at day 1. */
    private fun rewardStatus(user: User, claimType: String): Map<String, Any?> {
        val last = user.claims[claimType]
        val today = today()
        val claimedToday = last?.date == today
        val streakGoesOn = last != null && (claimedToday || last.date == today.minusDays(1))
        val next = if (streakGoesOn) last!!.dayIndex % 7 + 1 else 1
        val claimedUpTo = if (claimedToday) last!!.dayIndex else next - 1
        return mapOf(
            "today_claimed" to claimedToday,
            "next_day_index" to next,
            "next_amount" to REWARDS[next - 1],
            "last_claim_day_index" to last?.dayIndex,
            "last_claim_date" to last?.date?.toString(),
            "days" to (1..7).map { day ->
                val status = when {
                    day <= claimedUpTo -> "claimed"
                    day == next && !claimedToday -> "available"
                    else -> "locked"
                }
                mapOf("day" to day, "amount" to REWARDS[day - 1], "status" to status)
            }
        )
    }

    private fun claim(user: User, json: JsonObject): MockResponse {
        val claimType = json.string("claim_type")
        if (claimType.isNullOrBlank()) bad("claim_type is required")
        val status = rewardStatus(user, claimType)
        if (status["today_claimed"] == true) bad("Already claimed today")
        val next = status["next_day_index"] as Int
        if (json.has("day_index") && json.int("day_index") != next) bad("day_index must be $next")
        val amount = REWARDS[next - 1]
        user.claims[claimType] = Claim(next, today())
        user.gems += amount
        return ok(mapOf("status" to "ok", "amount" to amount, "total_gems" to user.gems))
    }

    // ─── Ad socket ────────────────────────────────────────────────────────────

    private fun upgrade(userId: Int?, token: String?): MockResponse {
        val owner = synchronized(this) { tokens[token ?: ""] }
        if (userId == null || owner?.id != userId) return fail(401, "Not authenticated")
        val latch = CountDownLatch(1)
        opening[userId] = latch
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets[userId] = webSocket
                opening.remove(userId, latch)
                latch.countDown()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                sockets.remove(userId, webSocket)
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                sockets.remove(userId, webSocket)
                opening.remove(userId, latch)
                latch.countDown()
            }
        })
    }

    /** Waits briefly for a socket that is still opening, since the client may see it open first. */
    fun pushAd(userId: Int, json: String): Boolean {
        opening[userId]?.await(3, TimeUnit.SECONDS)
        return sockets[userId]?.send(json) ?: false
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private class BadRequest(message: String) : IllegalArgumentException(message)

    private fun bad(message: String): Nothing = throw BadRequest(message)

    private fun userOf(request: RecordedRequest): User? {
        val header = request.getHeader("Authorization") ?: return null
        if (!header.startsWith("Bearer ")) return null
        return tokens[header.removePrefix("Bearer ").trim()]
    }

    private inline fun withUser(request: RecordedRequest, block: (User) -> MockResponse): MockResponse =
        userOf(request)?.let(block) ?: fail(401, "Not authenticated")

    private fun body(request: RecordedRequest): JsonObject = try {
        JsonParser.parseString(request.body.readUtf8()).asJsonObject
    } catch (e: Exception) {
        bad("Body must be a JSON object")
    }

    private fun form(request: RecordedRequest): Map<String, String> =
        request.body.readUtf8().split('&').filter { '=' in it }.associate { pair ->
            val (name, value) = pair.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(name: String): Int? =
        get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt

    private fun today(): LocalDate = LocalDate.now(ZoneOffset.UTC)

    private fun ok(body: Any): MockResponse = json(200, body)

    private fun fail(code: Int, detail: String): MockResponse = json(code, mapOf("detail" to detail))

    private fun json(code: Int, body: Any): MockResponse = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(body))

    private companion object {
        val EPISODES = Regex("dramas/\\d+/episodes")
        val FAVORITE = Regex("favorites/\\d+")
        val REWARDS = listOf(10, 20, 30, 40, 50, 60, 100)
        const val INVITE_REWARD = 50
    }
}
