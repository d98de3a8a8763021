package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer finishes closing; launch it from a coroutine scope.
 */
suspend fun closeDrawer6(
    drawerState: DrawerState,
) {
    drawerState.close()
}
