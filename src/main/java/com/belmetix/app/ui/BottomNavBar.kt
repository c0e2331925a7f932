/*
 * Draws a four-tab bottom navigation bar whose selection, colours and labels follow the nav
 * controller's current back stack entry and a stored language flag. BottomNavBar reads the current
 * route and makes the bar dark only while the home route shows. It hands each tab to NavItem with
 * its label, icon, selected flag and the bar's darkness. A tap navigates only when that tab is not
 * already current.
 */
package com.belmetix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.navigation.MainDestination
import com.belmetix.app.ui.theme.Orange500
import com.belmetix.app.ui.theme.Slate800

@Composable
fun BottomNavBar(navController: NavHostController) {
    // Observed as state, so every navigation recomposes the bar; with no entry the route is null,
    // which leaves no tab selected and the bar white.
    val navBackStackEntry = navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry.value?.destination?.route
    val context = LocalContext.current
    // Keyed on Unit, so the load starts once when the bar enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { LanguageStore.load(context) }
    // Read through a state delegate, so a later change of the flag relabels the tabs.
    val isEnglish by LanguageStore.isEnglish
    val items = listOf(
        MainDestination.Home to Icons.Filled.Home,
        MainDestination.Bookshelf to Icons.Filled.Book,
        MainDestination.Rewards to Icons.Filled.CardGiftcard,
        MainDestination.Me to Icons.Filled.Person
    )
    // The bar is drawn dark while the home screen is shown
    val darkBar = currentRoute == MainDestination.Home.route
    // Zero-sized corners make the background a plain rectangle; the 8.dp padding sits inside the
    // fixed 84.dp height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(84.dp)
            .background(
                if (darkBar) Slate800 else Color.White,
                shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp)
            )
            .padding(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            items.forEach { (destination, icon) ->
                val selected = currentRoute == destination.route
                NavItem(
                    title = when (destination) {
                        // Labels switch between English and Chinese by the flag; any destination
                        // not matched here is labelled with its raw route string.
                        MainDestination.Home -> if (isEnglish) "Home" else "首页"
                        MainDestination.Bookshelf -> if (isEnglish) "Library" else "书架"
                        MainDestination.Rewards -> if (isEnglish) "Rewards" else "福利"
                        MainDestination.Me -> if (isEnglish) "Me" else "我的"
                        else -> destination.route
                    },
                    icon = icon,
                    active = selected,
                    dark = darkBar,
                    onClick = {
                        if (!selected) {
                            // Guarded by the selected check, so tapping the current tab does
                            // nothing.
                            navController.navigate(destination.route) {
                                // Popping to Home without inclusive keeps Home at the bottom of
                                // the stack, so Back from another tab returns to Home instead of
                                // walking through every tab visited.
                                popUpTo(MainDestination.Home.route)
                                // Avoids pushing a second copy when the destination is already on
                                // top.
                                launchSingleTop = true
                            }
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun NavItem(title: String, icon: ImageVector, active: Boolean, dark: Boolean, onClick: () -> Unit) {
    // Selected tint is white on the dark home bar and orange on the white bar; unselected tabs use
    // the same grey on both.
    val activeColor = if (dark) Color.White else Orange500
    val slate400 = Color(0xFF9CA3AF)
    val color = if (active) activeColor else slate400
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The visible label doubles as the icon's accessibility description.
        Icon(imageVector = icon, contentDescription = title, tint = color)
        Text(text = title, color = color, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold), modifier = Modifier.padding(start = 4.dp, top = 2.dp))
    }
}
