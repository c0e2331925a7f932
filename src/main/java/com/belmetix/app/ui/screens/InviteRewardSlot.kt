/*
 * Holds one reward entry as display strings, with an optional tag that defaults to null.
 */
package com.belmetix.app.ui.screens

internal data class InviteRewardSlot(val label: String, val amount: String, val tag: String? = null)
