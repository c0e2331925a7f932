/*
 * Callback object holding one language; invoking it marks that language as selected.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * 语言选择点击回调（捕获 selected 和 lang）
 */
internal class SettingDialogLanguageSelect(
    private val lang: String,
    private val selected: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Writing Compose state recomposes every reader of selected.
        selected.value = lang
    }
}
