/*
 * Closes the drawer whose state the caller passes in and changes nothing else.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the close animation completes; call it from a launched coroutine.
 */
suspend fun closeDrawerForAdmin(
    drawerState: DrawerState,
) {
    drawerState.close()
}
