package com.valnedex.hhu67.pw.app

import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.valnedex.hhu67.pw.app.data.network.PersistentCookieJar
import com.valnedex.hhu67.pw.app.ui.viewmodel.ContentState
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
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
        // commit writes synchronously, so the relaunched app reads the opposite role.
        prefs("auth_session").edit().putBoolean("is_admin", storedAdmin).commit()
        launch()
    }

    @Test
    fun restoredSessionSendsKeptTokenAndRechecksRole() {
        restartWithStoredRole("user", "userpass", storedAdmin = true)
        waitFor { vm.state is ContentState.SuccessItems }
        assertEquals(listOf("image 1", "image 2"), shown)
        // Reading with default true, the check passes only if the stored flag was rewritten to
        // false.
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
        // Nothing listens on loopback port 1, so requests from the relaunched app fail.
        System.setProperty("backend.url", "http://127.0.0.1:1/")
        launch()
        waitFor { vm.state is ContentState.Error }
        assertTrue(vm.isAuthenticated && vm.isAdmin)
    }

    @Test
    fun cookiesLoadedForOneRequestStayWhileAnotherResponseSaves() {
        val jar = PersistentCookieJar(ApplicationProvider.getApplicationContext())
        val url = "http://127.0.0.1/".toHttpUrl()
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "token=a")!!))
        val sent = jar.loadForRequest(url)
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "token=b")!!))
        assertEquals("a", sent.single().value)
    }
}
