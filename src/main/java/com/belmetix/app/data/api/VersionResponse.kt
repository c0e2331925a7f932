/*
 * Reply from getVersion; both version values arrive as unparsed strings.
 */
package com.belmetix.app.data.api

data class VersionResponse(
    val server_version: String,
    val min_client_version: String
)
