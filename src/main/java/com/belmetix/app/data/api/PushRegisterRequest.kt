/*
 * Pairs a push token with a region string; both fields are required and non-null.
 */
package com.belmetix.app.data.api

data class PushRegisterRequest(
    val token: String,
    val region: String
)
