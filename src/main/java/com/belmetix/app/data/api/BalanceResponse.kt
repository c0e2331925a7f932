package com.belmetix.app.data.api

/**
 * Holds only the current balance.
 */
data class BalanceResponse(
    val balance: Float
)
