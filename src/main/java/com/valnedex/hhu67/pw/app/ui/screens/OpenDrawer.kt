/*
 * Opens the given navigation drawer, suspending the caller until opening finishes.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

suspend fun openDrawer(
    drawerState: DrawerState,
) {
    drawerState.open()
}
