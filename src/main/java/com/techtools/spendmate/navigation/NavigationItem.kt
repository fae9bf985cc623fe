/*
 * Fixes two navigation destinations, each a singleton holding its route string.
 */
package com.techtools.spendmate.navigation

sealed class NavigationItem(val route: String) {
    object Start : NavigationItem("start")
    object Home : NavigationItem("home")
}
