package com.belmetix.app.ui.navigation

sealed class MainDestination(val route: String) {
    object Splash : MainDestination("splash")
    object Login : MainDestination("login")
    object Home : MainDestination("home")
    object Me : MainDestination("me")
    object Bookshelf : MainDestination("bookshelf")
    object Invite : MainDestination("invite")
    object Rewards : MainDestination("rewards")
    /**
     * Each part is URL-encoded so '/' becomes %2F, keeping exactly four path segments; the title is
     * encoded with %20 for spaces, since the reader decodes each segment without turning '+' into a
     * space. A null contentType yields an empty last segment.
     */
    object Reader : MainDestination("reader/{bookId}/{bookTitle}/{bookUrl}/{contentType}") {
        fun createRoute(bookId: Int, bookTitle: String, bookUrl: String, contentType: String?): String {
            val encodedTitle = android.net.Uri.encode(bookTitle)
            val encodedUrl = java.net.URLEncoder.encode(bookUrl, "UTF-8")
            val encodedType = java.net.URLEncoder.encode(contentType ?: "", "UTF-8")
            return "reader/$bookId/$encodedTitle/$encodedUrl/$encodedType"
        }
    }
}
