/*
 * Closes only the passed drawer state and touches no other state.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer has settled closed; callers need a coroutine scope.
 */
suspend fun closeDrawerForAudio(
    drawerState: DrawerState,
) {
    drawerState.close()
}
