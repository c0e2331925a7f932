/*
 * Declares the HTTP calls the app makes to its backend as a Retrofit interface, one suspend
 * function per request, each parsed into its listed response class. Health, version, books and one
 * dramas overload need no credentials. All other calls take the caller's Authorization value and
 * send it as given on each request. Login posts form fields; other POSTs send a @Body object
 * through the configured converter.
 */
package com.belmetix.app.data.api

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation; as suspend functions, each call must run in a coroutine, and
 * a non-2xx reply throws instead of returning a value.
 */
interface BelmeTixApi {

    // ─── Health ───────────────────────────────────────────────────────────────
    @GET("health")
    suspend fun healthCheck(): HealthResponse

    /**
     * Takes no Authorization header, so it can run before login; both version fields come back as
     * plain strings for the caller to compare.
     */
    @GET("version")
    suspend fun getVersion(): VersionResponse

    // ─── Auth ─────────────────────────────────────────────────────────────────
    @FormUrlEncoded
    @POST("auth/login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): LoginResponse

    /**
     * Returns a UserResponse, which has no token field, unlike login and googleLogin, which return
     * LoginResponse.
     */
    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): UserResponse

    /**
     * Shares the LoginResponse type with password login, so both sign-in paths yield the same
     * result shape.
     */
    @POST("auth/google")
    suspend fun googleLogin(@Body request: GoogleAuthRequest): LoginResponse

    // ─── User ─────────────────────────────────────────────────────────────────
    @GET("users/me")
    suspend fun getMe(@Header("Authorization") token: String): UserResponse

    /**
     * The Authorization string is placed in the header unchanged, so any scheme prefix must
     * already be part of it.
     */
    @GET("balance")
    suspend fun getBalance(@Header("Authorization") token: String): BalanceResponse

    // ─── Content ──────────────────────────────────────────────────────────────
    @GET("books")
    suspend fun getBooks(
        @Query("type") type: String? = null
    ): List<BookResponse>

    /**
     * Overload of the same dramas endpoint that sends the Authorization header; the no-argument
     * version below calls it without one.
     */
    @GET("content/dramas")
    suspend fun getDramas(
        @Header("Authorization") token: String
    ): List<DramaResponse>

    /**
     * Same path as above, but with no Authorization header.
     */
    @GET("content/dramas")
    suspend fun getDramas(): List<DramaResponse>

    /**
     * dramaId is filled into the {id} segment, so 7 requests dramas/7/episodes.
     */
    @GET("dramas/{id}/episodes")
    suspend fun getDramaEpisodes(
        @Header("Authorization") token: String,
        @Path("id") dramaId: Int
    ): List<EpisodeResponse>

    // ─── Invite ───────────────────────────────────────────────────────────────
    @GET("invite/code")
    suspend fun getInviteCode(
        @Header("Authorization") token: String
    ): InviteCodeResponse

    /**
     * Reads the caller's invite statistics; it needs the same Authorization value as the other
     * user-scoped calls.
     */
    @GET("invite/stats")
    suspend fun getInviteStats(
        @Header("Authorization") token: String
    ): InviteStatsResponse

    /**
     * Replies with only a StatusResponse, so no updated balance or user data comes back from this
     * call.
     */
    @POST("invite/submit")
    suspend fun submitInviteCode(
        @Header("Authorization") token: String,
        @Body request: InviteSubmitRequest
    ): StatusResponse

    // ─── Favorites ────────────────────────────────────────────────────────────
    @GET("favorites")
    suspend fun getFavorites(
        @Header("Authorization") token: String
    ): List<FavoriteResponse>

    /**
     * Returns the created FavoriteResponse, while removal returns only a status.
     */
    @POST("favorites")
    suspend fun addFavorite(
        @Header("Authorization") token: String,
        @Body request: FavoriteRequest
    ): FavoriteResponse

    /**
     * bookId fills the path, so 12 sends DELETE favorites/12.
     */
    @DELETE("favorites/{bookId}")
    suspend fun removeFavorite(
        @Header("Authorization") token: String,
        @Path("bookId") bookId: Int
    ): StatusResponse

    // ─── Rewards ──────────────────────────────────────────────────────────────
    @GET("rewards/status")
    suspend fun getRewardStatus(
        @Header("Authorization") token: String,
        @Query("claim_type") claimType: String
    ): RewardStatusResponse

    /**
     * Posts to the same rewards/claim path as claimRewardSimple below; only the request body type
     * differs, and both parse a RewardClaimResponse.
     */
    @POST("rewards/claim")
    suspend fun claimReward(
        @Header("Authorization") token: String,
        @Body request: RewardClaimRequest
    ): RewardClaimResponse

    /**
     * Alternative body for the same claim endpoint, useful where the fuller RewardClaimRequest is
     * not needed.
     */
    @POST("rewards/claim")
    suspend fun claimRewardSimple(
        @Header("Authorization") token: String,
        @Body request: RewardClaimSimpleRequest
    ): RewardClaimResponse

    // ─── Reading ──────────────────────────────────────────────────────────────
    @POST("reading/update")
    suspend fun updateReadingProgress(
        @Header("Authorization") token: String,
        @Body request: ReadingUpdateRequest
    ): StatusResponse

    /**
     * Separate from updateReadingProgress; this one returns a ReadingLogResponse instead of a bare
     * status.
     */
    @POST("reading/log-time")
    suspend fun logReadingTime(
        @Header("Authorization") token: String,
        @Body request: ReadingLogRequest
    ): ReadingLogResponse

    // ─── Push Tokens ──────────────────────────────────────────────────────────
    @POST("push/register-token")
    suspend fun registerPushToken(@Header("Authorization") token: String, @Body body: PushRegisterRequest)
}
