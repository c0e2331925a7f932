/*
 * User record from users/me and register; phone and avatar may be null.
 */
package com.belmetix.app.data.api

data class UserResponse(
    val id: Int,
    val username: String,
    val phone_number: String?,
    val avatar_url: String?,
    val gems: Int,
    val balance: Float,
    val is_vip: Boolean
)
