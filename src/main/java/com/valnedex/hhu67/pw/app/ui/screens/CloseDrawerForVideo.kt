/*
 * Closes the drawer state passed in and does nothing else.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends while the drawer animates closed; call it from a coroutine.
 */
suspend fun closeDrawerForVideo(
    drawerState: DrawerState,
) {
    drawerState.close()
}
