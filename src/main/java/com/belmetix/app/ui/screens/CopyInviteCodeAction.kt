/*
 * Returns a click callback that copies the given code to the clipboard, then confirms with a short
 * toast.
 */
package com.belmetix.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal fun copyInviteCodeAction(
    clipboard: ClipboardManager,
    code: String,
    context: Context
): () -> Unit = {
    clipboard.setText(AnnotatedString(code))
    Toast.makeText(context, "已复制邀请码", Toast.LENGTH_SHORT).show()
}
