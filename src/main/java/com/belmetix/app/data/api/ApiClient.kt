/*
 * Keeps one app-wide session and exposes the backend calls made through a single Retrofit
 * interface and one shared OkHttp client. The session is the access token, username, user id,
 * cached invite code and the open ad WebSocket. login, register, loginWithGoogle and
 * ensureDemoSession each store the token, then call fetchMe to learn the user id, then call
 * restartAdSocketIfNeeded, because the socket URL needs both the id and the token. Most
 * authenticated calls build the Bearer header from the stored token and return an empty list, null
 * or false without sending a request when there is none. Most calls catch every exception, log it
 * and return a failure value instead of throwing.
 */
package com.belmetix.app.data.api

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * API 客户端
 */
object ApiClient {

    // The "belmetix.api.url" system property points the app at another backend, such as a local one.
    private val BASE_URL = System.getProperty("belmetix.api.url") ?: "https://backend.example/api/"
    /**
     * Strips a trailing "api/", so a base ending in /api/ becomes the same string ending in /. A
     * base without that suffix is kept unchanged. This host prefix resolves relative cover paths
     * in fetchBooks and builds the ad WebSocket URL.
     */
    private val BASE_HOST: String = BASE_URL.removeSuffix("api/")

    /**
     * This Gson instance is used only to parse text frames from the ad WebSocket; Retrofit bodies
     * go through its own converter.
     */
    private val gson = Gson()

    /**
     * 广告消息模型
     */
    data class AdPayload(
        val type: String? = null,
        val content_type: String? = null,
        val url: String? = null,
        val title: String? = null,
        val skip_after: Int? = null,
        val duration: Int? = null,
        val click_url: String? = null
    )

    /**
     * 广告回调
     */
    var onAdReceived: ((AdPayload) -> Unit)? = null

    /** 全局广告回调 */
    var globalAdHandler: ((AdPayload) -> Unit)? = null

    /**
     * Both Retrofit calls and the WebSocket handshake pass through this interceptor, because they
     * share okHttpClient. For example, "?token=abc&x=1" is logged with abc masked and &x=1 kept.
     */
    private val loggingInterceptor = HttpLoggingInterceptor { message ->
        // The ad socket's URL carries the token as a query parameter: its value is masked.
        Log.d(TAG, message.replace(Regex("([?&]token=)[^&\\s]+"), "$1██"))
    }.apply {
        // HEADERS logs no bodies, which hold tokens and passwords; the Authorization header value
        // is masked.
        level = HttpLoggingInterceptor.Level.HEADERS
        redactHeader("Authorization")
    }

    /**
     * A single client serves both REST calls and the ad WebSocket, so the 30-second timeouts and
     * the logging interceptor apply to both.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit rejects a base URL that does not end in "/", so a value given through the system
     * property must keep the trailing slash or building this object fails.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Every network method below goes through this one generated BelmeTixApi instance.
     */
    private val api = retrofit.create(BelmeTixApi::class.java)

    // 用户认证
    private var accessToken: String? = null
    /**
     * Set by each successful login path; loginWithGoogle may keep the previous value when both
     * email and name are null.
     */
    private var currentUsername: String? = null
    /**
     * Gates the unforced path of ensureDemoSession. Only logout sets it to false, and every
     * successful login and setToken set it back to true.
     */
    private var autoSessionEnabled = true
    private const val DEMO_USERNAME = "demo_user"
    private const val DEMO_PASSWORD = "YOUR_DEMO_PASSWORD"
    private const val TAG = "ApiClient"

    // 邀请码（当前用户）
    private var inviteCode: String? = null
    /**
     * Filled only by fetchMe. startAdWebSocket refuses to connect while it is null, because the
     * user id is part of the socket path.
     */
    private var currentUserId: Int? = null

    /**
     * Holds at most one socket: startAdWebSocket closes the previous one before storing a new one.
     */
    private var adWebSocket: WebSocket? = null

    /**
     * 自动注册/登录 Demo 账号。
     *
     * [force] = true 时，即使自动会话已关闭（如手动退出后）也会尝试。
     */
    suspend fun ensureDemoSession(force: Boolean = false) {
        // After logout, only a call with force = true, such as the one from fetchDramas, gets past
        // this check.
        if (!autoSessionEnabled && !force) return
        // An existing token is never replaced here. The method only backfills the user id if an
        // earlier fetchMe failed.
        if (accessToken != null) {
            if (currentUserId == null) fetchMe()
            return
        }
        try {
            // Any failure here, including a network error and not just a missing account, falls
            // through to the register-then-login attempt below.
            val login = api.login(DEMO_USERNAME, DEMO_PASSWORD)
            accessToken = login.access_token
            currentUsername = DEMO_USERNAME
            autoSessionEnabled = true
            fetchMe()
            // Reconnects the ad socket with the new token, but only when an ad callback is
            // registered.
            restartAdSocketIfNeeded()
            Log.d(TAG, "Demo 登录成功")
        } catch (e: Exception) {
            Log.d(TAG, "登录失败，尝试注册: ${e.message}")
            try {
                // If registration fails, for example because the account already exists, the whole
                // attempt ends with only a log entry and the session stays empty.
                api.register(RegisterRequest(DEMO_USERNAME, DEMO_PASSWORD))
                val login = api.login(DEMO_USERNAME, DEMO_PASSWORD)
                accessToken = login.access_token
                currentUsername = DEMO_USERNAME
                autoSessionEnabled = true
                fetchMe()
                restartAdSocketIfNeeded()
                Log.d(TAG, "Demo 注册并登录成功")
            } catch (registerError: Exception) {
                Log.e(TAG, "注册也失败: ${registerError.message}")
            }
        }
    }

    /**
     * error holds a message for the user when success is false, and null otherwise.
     */
    data class RegisterResult(val success: Boolean, val error: String?)

    /**
     * 登录
     */
    suspend fun login(username: String, password: String): Boolean {
        /**
         * Returns true once the token is stored, even if fetchMe then fails and leaves
         * currentUserId unset.
         */
        return try {
            val response = api.login(username, password)
            accessToken = response.access_token
            currentUsername = username
            autoSessionEnabled = true
            fetchMe()
            restartAdSocketIfNeeded()
            true
        } catch (e: Exception) {
            Log.e(TAG, "登录失败: ${e.message}")
            false
        }
    }

    /**
     * 注册
     */
    suspend fun register(username: String, password: String): RegisterResult {
        // A failure in either the register or the follow-up login call reaches the same catch, so
        // a created account whose login fails still reports failure.
        return try {
            api.register(RegisterRequest(username, password))
            // 自动登录
            val response = api.login(username, password)
            accessToken = response.access_token
            currentUsername = username
            autoSessionEnabled = true
            fetchMe()
            restartAdSocketIfNeeded()
            RegisterResult(true, null)
        } catch (e: Exception) {
            // HTTP 409 maps to the username-taken text and 400 to the invalid-input text. Other
            // status codes show the code itself, and non-HTTP errors use the exception message or
            // a generic fallback.
            val msg = when (e) {
                is retrofit2.HttpException -> when (e.code()) {
                    409 -> "用户名已存在"
                    400 -> "注册信息不合法"
                    else -> "注册失败（${e.code()}）"
                }
                else -> e.message ?: "注册失败，请稍后再试"
            }
            Log.e(TAG, "注册失败: $msg")
            RegisterResult(false, msg)
        }
    }

    /**
     * 获取书籍列表
     * @param type 内容类型筛选，null 表示全部
     */
    suspend fun fetchBooks(type: String? = null): List<BookDto> {
        // Works without a token; type is passed through as the filter, and null requests every
        // type.
        return try {
            val books = api.getBooks(type)
            Log.d(TAG, "获取到 ${books.size} 本书籍")
            books.map { book ->
                BookDto(
                    id = book.id,
                    title = book.title,
                    author = book.author,
                    fileSize = "${book.file_size_mb}MB",
                    date = book.created_at.take(10),  // 只保留日期部分
                    fileUrl = book.file_url,
                    totalPages = book.total_pages,
                    cover = book.cover_url?.let { if (it.startsWith("http")) it else BASE_HOST + it.removePrefix("/") },  // 处理相对路径
                    contentType = book.content_type,
                    pictureZip = book.content_type
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取书籍失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * 获取收藏列表
     */
    suspend fun fetchFavorites(): List<Int> {
        // Returns only the book ids, and returns an empty list both when not logged in and on
        // failure.
        val token = accessToken ?: return emptyList()
        return try {
            api.getFavorites("Bearer $token").map { it.book_id }
        } catch (e: Exception) {
            Log.e(TAG, "获取收藏失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * false covers both the not-logged-in case and a failed request; the caller cannot tell them
     * apart.
     */
    suspend fun addFavorite(bookId: Int): Boolean {
        val token = accessToken ?: return false
        return try {
            api.addFavorite("Bearer $token", FavoriteRequest(bookId))
            true
        } catch (e: Exception) {
            Log.e(TAG, "添加收藏失败: ${e.message}")
            false
        }
    }

    /**
     * Uses the same contract as addFavorite: false means either no token or a failed call.
     */
    suspend fun removeFavorite(bookId: Int): Boolean {
        val token = accessToken ?: return false
        return try {
            api.removeFavorite("Bearer $token", bookId)
            true
        } catch (e: Exception) {
            Log.e(TAG, "移除收藏失败: ${e.message}")
            false
        }
    }

    /**
     * 更新阅读进度
     */
    suspend fun updateProgress(bookId: Int, lastPage: Int, percent: Float): Boolean {
        // Sends lastPage and percent as given, with no range check on this side.
        val token = accessToken ?: return false
        return try {
            api.updateReadingProgress("Bearer $token", ReadingUpdateRequest(bookId, lastPage, percent))
            true
        } catch (e: Exception) {
            Log.e(TAG, "更新进度失败: ${e.message}")
            false
        }
    }

    /**
     * 检查版本
     */
    suspend fun checkVersion(): VersionResponse? {
        // null means the request or parsing failed; callers cannot tell that from an error the
        // server returned.
        return try {
            api.getVersion()
        } catch (e: Exception) {
            Log.e(TAG, "检查版本失败: ${e.message}")
            null
        }
    }

    /**
     * 检查服务器健康状态
     */
    suspend fun healthCheck(): Boolean {
        return try {
            val response = api.healthCheck()
            // Only the exact status string "ok" counts as healthy; any other value or an exception
            // gives false.
            response.status == "ok"
        } catch (e: Exception) {
            Log.e(TAG, "健康检查失败: ${e.message}")
            false
        }
    }

    /**
     * 获取是否已登录
     */
    fun isLoggedIn(): Boolean = accessToken != null

    /**
     * Only swaps credentials. It does not call fetchMe or touch the ad socket, so currentUserId
     * keeps whatever value it had before.
     */
    fun setToken(token: String, username: String? = null) {
        accessToken = token
        if (username != null) {
            currentUsername = username
        }
        autoSessionEnabled = true
    }

    /**
     * Disabling the auto session stops later unforced ensureDemoSession calls from logging the
     * demo account back in.
     */
    fun logout() {
        accessToken = null
        currentUsername = null
        currentUserId = null
        stopAdWebSocket()
        autoSessionEnabled = false  // 手动退出后不再自动注册 Demo session
    }

    fun currentUsername(): String? = currentUsername

    /**
     * 获取当前用户 ID（由 fetchMe 填充）
     */
    fun currentUserId(): Int? = currentUserId

    // ==================== 邀请码（当前用户）====================

    private fun bearer(): String? = accessToken?.let { "Bearer $it" }

    /**
     * 获取当前用户的邀请码（由后端返回）。
     */
    suspend fun fetchInviteCode(): String? {
        // A successful call also refreshes the cached code that validateInviteCode compares
        // against.
        val token = bearer() ?: return null
        return try {
            val resp = api.getInviteCode(token)
            inviteCode = resp.invite_code
            resp.invite_code
        } catch (e: Exception) {
            Log.e(TAG, "获取邀请码失败: ${e.message}")
            null
        }
    }

    /**
     * 提交他人的邀请码。
     */
    suspend fun submitInviteCode(code: String): SubmitResult {
        // The HttpException handler must come before the generic Exception handler, because it is
        // a subclass; 400, 404 and 401 each get their own message.
        val token = bearer() ?: return SubmitResult(false, "请先登录")
        return try {
            api.submitInviteCode(token, InviteSubmitRequest(code))
            SubmitResult(true, null)
        } catch (e: retrofit2.HttpException) {
            val msg = when (e.code()) {
                400 -> "邀请码无效或已填写"
                404 -> "邀请码不存在"
                401 -> "登录态失效，请重新登录"
                else -> "提交失败（${e.code()}）"
            }
            Log.e(TAG, "提交邀请码失败: $msg")
            SubmitResult(false, msg)
        } catch (e: Exception) {
            Log.e(TAG, "提交邀请码失败: ${e.message}")
            SubmitResult(false, e.message ?: "提交失败")
        }
    }

    /** 提交结果：[error] 为错误文案，null 表示成功 */
    data class SubmitResult(val success: Boolean, val error: String?)

    /**
     * 获取邀请统计，并同步本地邀请码。
     */
    suspend fun fetchInviteStats(): InviteStatsResponse? {
        /**
         * Also overwrites the cached invite code with the server's value.
         */
        val token = bearer() ?: return null
        return try {
            val stats = api.getInviteStats(token)
            inviteCode = stats.invite_code
            stats
        } catch (e: Exception) {
            Log.e(TAG, "获取邀请统计失败: ${e.message}")
            null
        }
    }

    /**
     * 拉取当前用户信息。
     * 登录成功后调用，拿到 currentUserId 用于 WebSocket。
     */
    suspend fun fetchMe(): UserResponse? {
        // On failure currentUserId keeps its previous value, which may be null.
        val token = bearer() ?: return null
        return try {
            val user = api.getMe(token)
            currentUserId = user.id
            user
        } catch (e: Exception) {
            Log.e(TAG, "获取用户信息失败: ${e.message}")
            null
        }
    }

    /**
     * 确保已获取用户信息（包含 currentUserId）。
     */
    suspend fun ensureUserProfile(): Boolean {
        // Makes at most one fetchMe attempt; it returns false without a request when there is no
        // token.
        if (currentUserId != null) return true
        if (bearer() == null) return false
        val ready = fetchMe() != null
        if (!ready) {
            Log.e(TAG, "ensureUserProfile 失败，已有 token 但无法获取用户信息")
        }
        return ready
    }

    /**
     * 获取当前余额，需已登录。
     */
    suspend fun fetchBalance(): Float? {
        // null covers both the not-logged-in case and a failed request.
        val token = bearer() ?: return null
        return try {
            api.getBalance(token).balance
        } catch (e: Exception) {
            Log.e(TAG, "获取余额失败: ${e.message}")
            null
        }
    }

    /**
     * 获取指定 claim_type 的奖励状态。
     */
    suspend fun fetchRewardStatus(claimType: String): RewardStatusResponse? {
        // claimType is passed through unchanged; null means no token or a failed call.
        val token = bearer() ?: return null
        return try {
            api.getRewardStatus(token, claimType)
        } catch (e: Exception) {
            Log.e(TAG, "获取奖励状态失败: ${e.message}")
            null
        }
    }


    /**
     * 领取每日签到奖励（claim_type=signin）。
     */
    suspend fun claimSignin(): ClaimResult {
        // HTTP 400 is read as already claimed today or not eligible, and 401 as an expired
        // session.
        val token = bearer() ?: return ClaimResult(false, "请先登录")
        return try {
            val resp = api.claimRewardSimple(token, RewardClaimSimpleRequest("signin"))
            ClaimResult(true, null, resp.amount, resp.total_gems)
        } catch (e: retrofit2.HttpException) {
            val msg = when (e.code()) {
                400 -> "今日已领取或未达条件"
                401 -> "登录态失效，请重新登录"
                else -> "领取失败（${e.code()}）"
            }
            ClaimResult(false, msg)
        } catch (e: Exception) {
            ClaimResult(false, e.message ?: "领取失败")
        }
    }

    /** 领取结果 */
    data class ClaimResult(
        val success: Boolean,
        val error: String?,
        val amount: Int? = null,
        val totalGems: Int? = null
    )

    /**
     * 短剧条目
     */
    data class DramaDto(
        val id: Int,
        val title: String,
        val description: String? = null,
        val cover: String? = null,
        val createdAt: String? = null
    )

    /**
     * 获取可观看的短剧列表。
     * 注意：短剧视频播放地址（video_url）通过「获取剧集列表」接口按集返回。
     */
    suspend fun fetchDramas(): List<DramaDto> {
        /**
         * This is the only list call that logs in by itself. force = true lets it bring the demo
         * account back even after logout.
         */
        var effectiveToken: String? = bearer()
        if (effectiveToken == null) {
            // 登录态尚未就绪，强制建立一次 Demo 会话
            ensureDemoSession(force = true)
            effectiveToken = bearer()
        }

        /**
         * Maps the response one to one; cover_url is not resolved against BASE_HOST here, unlike
         * book covers.
         */
        val mapper = { drama: DramaResponse ->
            DramaDto(
                id = drama.id,
                title = drama.title,
                description = drama.description,
                cover = drama.cover_url,
                createdAt = drama.created_at
            )
        }
        return try {
            // 优先带 token 请求，失败时退回无 token 请求
            when {
                // If ensureDemoSession could not get a token, the request is made without
                // authorization.
                effectiveToken != null -> api.getDramas(effectiveToken).map(mapper)
                else -> api.getDramas().map(mapper)
            }
        } catch (e: Exception) {
            // Any failure of the first request, with or without a token, leads to one more
            // tokenless request. When there was no token, that request is repeated once.
            Log.e(TAG, "获取短剧失败(带 token): ${e.message}, 尝试无 token")
            try {
                api.getDramas().map(mapper)
            } catch (e2: Exception) {
                Log.e(TAG, "获取短剧失败(无 token): ${e2.message}")
                emptyList()
            }
        }
    }

    /**
     * 获取某短剧的剧集列表
     */
    suspend fun fetchEpisodes(dramaId: Int): List<EpisodeDto> {
        // Needs a token and, unlike fetchDramas, does not start a demo session; with no token it
        // returns an empty list.
        val token = bearer() ?: return emptyList()
        return try {
            api.getDramaEpisodes(token, dramaId).map { episode ->
                EpisodeDto(
                    id = episode.id,
                    title = episode.title,
                    episodeNumber = episode.episode_number ?: 0,
                    videoUrl = episode.video_url
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取剧集失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * videoUrl is the per-episode playback address that fetchDramas leaves out.
     */
    data class EpisodeDto(
        val id: Int,
        val title: String,
        val episodeNumber: Int = 0,
        val videoUrl: String? = null
    )

    /**
     * 阅读时长上报（增量 seconds；bookId 可空）
     *
     * @return first=成功/失败，second=后端回传的今日累计秒数（失败时 null）。
     */
    suspend fun logReadingTime(seconds: Int, bookId: Int? = null): Pair<Boolean, Int?> {
        /**
         * seconds is an increment for this report, and the second value is the day total the
         * server sends back. For example, (true, 600) after reporting 60 seconds means 600 seconds
         * have been counted today.
         */
        val token = bearer() ?: return false to null
        return try {
            val resp = api.logReadingTime(token, ReadingLogRequest(seconds, bookId))
            true to resp.seconds_today
        } catch (e: Exception) {
            Log.e(TAG, "上报阅读时长失败: ${e.message}")
            false to null
        }
    }

    /**
     * 按 [claimType] 与 [dayIndex] 领取奖励，领取数额由后端返回。
     */
    suspend fun claimReward(claimType: String, dayIndex: Int): ClaimResult {
        // HTTP 400 is read as already claimed or an invalid dayIndex; the amount and new gem total
        // come from the response.
        val token = bearer() ?: return ClaimResult(false, "请先登录")
        return try {
            val resp: RewardClaimResponse = api.claimReward(
                token,
                RewardClaimRequest(claimType, dayIndex)
            )
            ClaimResult(true, null, resp.amount, resp.total_gems)
        } catch (e: retrofit2.HttpException) {
            val msg = when (e.code()) {
                400 -> "今日已领取或参数无效"
                401 -> "登录态失效，请重新登录"
                else -> "领取失败（${e.code()}）"
            }
            ClaimResult(false, msg)
        } catch (e: Exception) {
            ClaimResult(false, e.message ?: "领取失败")
        }
    }

    /**
     * Google 登录：用 Google ID Token 换取业务后端的 access_token。
     *
     * 返回 true 表示本地登录态已就绪；
     * 返回 false 表示换取失败，登录态未建立。
     */
    suspend fun loginWithGoogle(
        idToken: String,
        email: String?,
        name: String?,
        avatarUrl: String?
    ): Boolean {
        return try {
            val resp = api.googleLogin(
                GoogleAuthRequest(
                    id_token = idToken,
                    email = email,
                    name = name,
                    avatar_url = avatarUrl
                )
            )
            accessToken = resp.access_token
            // Prefers the email, then the name, then keeps the previous username.
            currentUsername = email ?: name ?: currentUsername
            autoSessionEnabled = true
            fetchMe()
            restartAdSocketIfNeeded()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Google 登录换取业务 token 失败: ${e.message}")
            false
        }
    }

    /**
     * 注册推送 token（push_token + region）。
     */
    suspend fun registerPushToken(pushToken: String, region: String): Boolean {
        // false means no token or a failed call.
        val token = bearer() ?: return false
        return try {
            api.registerPushToken(token, PushRegisterRequest(pushToken, region))
            true
        } catch (e: Exception) {
            Log.e(TAG, "注册推送 token 失败: ${e.message}")
            false
        }
    }

    /**
     * 广告消息 WebSocket，需已有 currentUserId 与 accessToken。
     */
    fun startAdWebSocket(onAd: ((AdPayload) -> Unit)? = null) {
        // Both checks return quietly after logging, so a caller learns of the failure only from
        // the log.
        val userId = currentUserId
        if (userId == null) {
            Log.e(TAG, "广告 WebSocket 启动失败：currentUserId 为空，需先 fetchMe()")
            return
        }
        val token = accessToken
        if (token.isNullOrBlank()) {
            Log.e(TAG, "广告 WebSocket 启动失败：accessToken 为空")
            return
        }

        // Closes any earlier socket first, so messages are never delivered from two connections.
        stopAdWebSocket()
        // Replaced even when onAd is null, which removes the earlier per-socket callback.
        onAdReceived = onAd

        // The token goes in the query string; for user 42 the path is ws/42 under BASE_HOST.
        val wsUrl = "${BASE_HOST}ws/$userId?token=$token"
        // Logs the URL without the query part, so the token never reaches this line.
        Log.d(TAG, "尝试连接广告 WebSocket: ${BASE_HOST}ws/$userId")
        val request = Request.Builder().url(wsUrl).build()
        adWebSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.d(TAG, "广告 WebSocket 已连接: ${response.code}")
            }

            // OkHttp calls this on its own thread. Frames whose type is not "ad", or that have no
            // content_type, are dropped, and malformed JSON is only logged.
            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    val payload = gson.fromJson(text, AdPayload::class.java)
                    if (payload.type != "ad") return
                    if (payload.content_type == null) return
                    // 回调切到主线程分发
                    Handler(Looper.getMainLooper()).post {
                        // The global handler runs before the per-socket callback for the same
                        // payload.
                        globalAdHandler?.invoke(payload)
                        onAdReceived?.invoke(payload)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "广告 WebSocket 消息解析失败: ${e.message}")
                }
            }

            // No reconnect is attempted; adWebSocket keeps pointing at the failed socket until
            // stop or start replaces it.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e(TAG, "广告 WebSocket 失败: code=${response?.code}, message=${response?.message}, error=${t.message}", t)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                Log.d(TAG, "广告 WebSocket 已关闭: code=$code, reason=$reason")
            }
        })
    }

    fun stopAdWebSocket() {
        // 1000 is the WebSocket normal-closure code.
        adWebSocket?.close(1000, null)
        adWebSocket = null
    }

    /**
     * 登录态变化后，若已注册广告回调则重连广告 WebSocket。
     */
    private fun restartAdSocketIfNeeded() {
        // Either callback being set triggers a reconnect. Messages reach globalAdHandler and
        // onAdReceived, which is passed through unchanged.
        if (globalAdHandler == null && onAdReceived == null) return
        // The current per-socket callback is passed back in, so a reconnect keeps it.
        startAdWebSocket(onAdReceived)
    }

    data class InviteCodeValidation(val valid: Boolean, val error: String?)

    // ==================== 邀请码：本地生成 + 校验 ====================

    // 本地生成邀请码：2 个大写字母 + 9 位数字
    fun getOrCreateInviteCode(): String {
        /**
         * Returns the cached code, whether it came from the server or was generated earlier, so
         * repeated calls give the same value.
         */
        val current = inviteCode
        if (current != null) return current
        val letters = ('A'..'Z').toList()
        val digits = ('0'..'9').toList()
        val sb = StringBuilder()
        /**
         * Two random capital letters followed by nine random digits give an 11-character code such
         * as two letters and then nine digits, one of 26²×10⁹ combinations. It is not checked with
         * the server for uniqueness.
         */
        repeat(2) { sb.append(letters.random()) }
        repeat(9) { sb.append(digits.random()) }
        return sb.toString().also { inviteCode = it }
    }

    // 设置当前用户的邀请码（同步后端返回值）
    fun setInviteCode(code: String) {
        // Overwrites any code generated locally.
        inviteCode = code
    }

    // 校验邀请码合法性
    fun validateInviteCode(input: String): InviteCodeValidation {
        // Checks only for a blank input and for the user's own code; the format is not validated.
        // Blank input is rejected first, so it is never compared. Own-code matching ignores case,
        // so a lowercase copy of one's own code is also rejected.
        val myCode = inviteCode
        return when {
            // 必填校验
            input.isBlank() ->
                InviteCodeValidation(false, "邀请码不能为空")
            // 不能填自己的邀请码（比较时忽略大小写）
            myCode != null && input.equals(myCode, ignoreCase = true) ->
                InviteCodeValidation(false, "不能填写自己的邀请码")
            else -> InviteCodeValidation(true, null)
        }
    }

}
