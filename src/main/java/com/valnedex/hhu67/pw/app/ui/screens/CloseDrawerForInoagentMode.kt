/*
 * Closes the drawer state it is given and has no other effect.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer finishes closing; launch it from a coroutine scope.
 */
suspend fun closeDrawerForInoagentMode(
    drawerState: DrawerState,
) {
    drawerState.close()
}
