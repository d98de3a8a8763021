package com.valnedex.hhu67.pw.app

import androidx.compose.ui.test.onNodeWithText
import com.valnedex.hhu67.pw.app.ui.viewmodel.ContentState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionTest : AppTest() {
    /** Logs in, closes the app, stores the opposite role and starts it again. */
    private fun restartWithStoredRole(user: String, pass: String, storedAdmin: Boolean) {
        seed("image", 2)
        launch()
        login(user, pass)
        scenario.close()
        prefs("auth_session").edit().putBoolean("is_admin", storedAdmin).commit()
        launch()
    }

    @Test
    fun restoredSessionSendsKeptTokenAndRechecksRole() {
        restartWithStoredRole("user", "userpass", storedAdmin = true)
        waitFor { vm.state is ContentState.SuccessItems }
        assertEquals(listOf("image 1", "image 2"), shown)
        assertTrue(!vm.isAdmin && !prefs("auth_session").getBoolean("is_admin", true))
        compose.onNodeWithText("Admin").assertDoesNotExist()
    }

    @Test
    fun restoredAdminSessionBecomesAdmin() {
        restartWithStoredRole("admin", "adminpass", storedAdmin = false)
        waitFor { vm.isAdmin }
        compose.onNodeWithText("Admin").assertExists()
    }

    @Test
    fun restoredSessionKeepsStoredRoleWhenServerFails() {
        seed("image", 1)
        launch()
        login("admin", "adminpass")
        scenario.close()
        System.setProperty("backend.url", "http://127.0.0.1:1/")
        launch()
        waitFor { vm.state is ContentState.Error }
        assertTrue(vm.isAuthenticated && vm.isAdmin)
    }
}
