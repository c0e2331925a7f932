package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState

// Stores the typed code upper-cased and clears any previous error or result message.
internal fun inviteCodeInputHandler(
    inputCodeState: MutableState<String>,
    inputErrorState: MutableState<String?>,
    submitMessageState: MutableState<String?>
): (String) -> Unit = { input ->
    inputCodeState.value = input.uppercase()
    inputErrorState.value = null
    submitMessageState.value = null
}
