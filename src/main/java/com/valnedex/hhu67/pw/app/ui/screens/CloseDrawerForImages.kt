/*
 * Closes the given navigation drawer, suspending the caller until closing finishes.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.material3.DrawerState

suspend fun closeDrawerForImages(
    drawerState: DrawerState,
) {
    drawerState.close()
}
