/*
 * Closes the caller's drawer state, and nothing more happens here.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer reaches its closed state; requires a coroutine.
 */
suspend fun closeDrawerForPatriotMode(
    drawerState: DrawerState,
) {
    drawerState.close()
}
