/*
 * Single-field reply shared by invite submit, favorite removal, and reading updates.
 */
package com.belmetix.app.data.api

data class StatusResponse(val status: String)
