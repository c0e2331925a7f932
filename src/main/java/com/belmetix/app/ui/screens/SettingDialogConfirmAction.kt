/*
 * Confirms the settings dialog by passing true to onConfirm only when the selected option, read at
 * click time, equals "English".
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SettingDialogConfirmAction(
    private val onConfirm: (Boolean) -> Unit,
    private val selectedState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(selectedState.value == "English")
    }
}
