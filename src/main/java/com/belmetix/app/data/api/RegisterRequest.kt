/*
 * Bundles a username and password with an optional phone number that defaults to null.
 */
package com.belmetix.app.data.api

data class RegisterRequest(
    val username: String,
    val password: String,
    val phone_number: String? = null
)
