/*
 * Bridges the reader route to ReaderScreen by reading the route's arguments from the current back
 * stack entry.
 */
package com.belmetix.app.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry

import com.belmetix.app.ui.screens.ReaderScreen

/**
 * Reads the reader route's four arguments from its back stack entry, which is the view-model store
 * owner inside a destination. An empty content type means the book had none, so ReaderScreen
 * guesses it from the URL.
 */
@Composable
internal fun ReaderContent(onBack: () -> Unit) {
  val arguments = (LocalViewModelStoreOwner.current as NavBackStackEntry).arguments
  // With no arguments bundle, the book id becomes 0, the title is empty, and the URL and content
  // type are null.
  ReaderScreen(
    bookId = arguments?.getInt("bookId") ?: 0,
    bookTitle = arguments?.getString("bookTitle").orEmpty(),
    bookUrl = arguments?.getString("bookUrl"),
    contentType = arguments?.getString("contentType")?.ifEmpty { null },
    onBack = onBack
  )
}
