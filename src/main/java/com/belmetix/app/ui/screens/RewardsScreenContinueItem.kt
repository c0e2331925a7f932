/*
 * Renders ContinueReadCard as a lazy-list item. It reads the language flag from shared state, so
 * the item recomposes when the flag changes, and it passes navigation through unchanged.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.RewardsScreenContinueItem(
    onNavigateHome: () -> Unit,
    isEnglishState: MutableState<Boolean>
) {
    ContinueReadCard(
        isEnglish = isEnglishState.value,
        onNavigateHome = onNavigateHome
    )
}
