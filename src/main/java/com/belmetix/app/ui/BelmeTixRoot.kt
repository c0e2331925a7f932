/*
 * Hosts the app's top-level screen, which shows a splash and then moves to Home after a fixed
 * delay. During the splash it loads the language setting and, in the background, signs in with any
 * stored credentials and starts ad services. One NavHostController drives both the bottom bar and
 * the NavHost, so the current route decides whether the bar shows. BelmeTixNavHost maps each
 * MainDestination route to its screen and builds reader routes from book details.
 */
package com.belmetix.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.CredentialStore
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.navigation.MainDestination
import com.belmetix.app.ui.screens.BookshelfScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BelmeTixRoot() {
    val navController = rememberNavController()
    // Set to false only by the launch effect below, so it stays true for the first 2000 ms even
    // though the route is already Splash.
    var showSplash by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val appContext = LocalContext.current
    LanguageStore.isEnglish.value
    // Observing the back stack as state makes the root recompose on each navigation, which
    // re-evaluates currentRoute and the bottom bar flag.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // Keep the splash for two seconds, then replace it with the home screen
    LaunchedEffect(Unit) {
        LanguageStore.load(appContext)
        // Login runs in a separate coroutine, so the 2000 ms delay starts at once and the splash
        // ends on time whether or not login has finished.
        scope.launch {
            // Credentials saved by an earlier login sign that user back in before the demo session.
            val (savedUsername, savedPassword) = CredentialStore.load(appContext)
            // Login is attempted only when both the username and the password are stored; if
            // either is missing, sign-in is skipped.
            if (savedUsername != null && savedPassword != null) ApiClient.login(savedUsername, savedPassword)
            startAdServices()
        }
        delay(2000)
        showSplash = false
        // Removing Splash with inclusive = true clears it from the back stack, so pressing back on
        // Home does not return to the splash.
        navController.navigate(MainDestination.Home.route) {
            popUpTo(MainDestination.Splash.route) { inclusive = true }
        }
    }

    // The bottom bar is hidden on the splash and inside the reader
    val isReaderRoute = currentRoute?.startsWith("reader/") == true
    val showBottomBar = !showSplash && !isReaderRoute

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Scaffold(
            bottomBar = { BottomBarSlot(showBottomBar, navController) },
            content = { padding -> BelmeTixContent(navController, appContext, padding) }
        )
    }
}

@Composable
internal fun BelmeTixNavHost(
    navController: NavHostController,
    paddingValues: PaddingValues
) {
    // A null bookUrl becomes an empty string because the reader's bookUrl argument is a non-null
    // StringType; contentType is passed through unchanged.
    val navigateToReader: (Int, String, String?, String?) -> Unit = { bookId, bookTitle, bookUrl, contentType ->
        navController.navigate(
            MainDestination.Reader.createRoute(bookId, bookTitle, bookUrl ?: "", contentType)
        )
    }

    NavHost(
        navController = navController,
        startDestination = MainDestination.Splash.route,
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) {
        composable(MainDestination.Splash.route, content = ComposableSingletons.BelmeTixRootKt.splash)

        composable(MainDestination.Home.route, content = ComposableSingletons.BelmeTixRootKt.home)

        composable(MainDestination.Bookshelf.route) {
            BookshelfScreen(
                onNavigateToReader = navigateToReader
            )
        }

        composable(MainDestination.Rewards.route) {
            RewardsContent(navController)
        }

        composable(MainDestination.Invite.route) {
            InviteContent(navController)
        }

        composable(MainDestination.Me.route) {
            MeContent(navController)
        }

        composable(MainDestination.Login.route) {
            LoginContent(navController)
        }

        // Each argument is parsed by its type, so bookId must be an integer in the route built by
        // createRoute.
        composable(
            route = MainDestination.Reader.route,
            arguments = listOf(
                navArgument("bookId") { type = NavType.IntType },
                navArgument("bookTitle") { type = NavType.StringType },
                navArgument("bookUrl") { type = NavType.StringType },
                navArgument("contentType") { type = NavType.StringType }
            )
        ) {
            ReaderContent(
                onBack = { navController.popBackStack() }
            )
        }
    }
}
