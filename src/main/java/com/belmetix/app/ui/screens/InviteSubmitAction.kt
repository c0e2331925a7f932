/*
 * Builds a submit callback that reports through two shared states: inputErrorState for local or
 * server rejections and submitMessageState for success.
 */
package com.belmetix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.belmetix.app.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Validates the code locally first and only submits it to the server when it is valid.
internal fun inviteSubmitAction(
    scope: CoroutineScope,
    inputCodeState: MutableState<String>,
    inputErrorState: MutableState<String?>,
    submitMessageState: MutableState<String?>
): () -> Unit = {
    val validation = ApiClient.validateInviteCode(inputCodeState.value)
    if (!validation.valid) {
        inputErrorState.value = validation.error
        // Clearing the message here means an error and a success message never show together.
        submitMessageState.value = null
    } else {
        inputErrorState.value = null
        submitMessageState.value = null
        // The code is read again when the coroutine runs rather than reused from validation.
        scope.launch {
            val submitResult = ApiClient.submitInviteCode(inputCodeState.value)
            if (submitResult.success) {
                submitMessageState.value = "邀请码提交成功"
            } else {
                // A null server error falls back to a fixed retry message.
                inputErrorState.value = submitResult.error ?: "提交失败，请重试"
            }
        }
    }
}
