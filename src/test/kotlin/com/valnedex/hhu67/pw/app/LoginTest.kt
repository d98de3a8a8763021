/*
 * Covers the login screen and the signed-in shell: empty credentials are rejected, admin and plain
 * user sign in with their roles and log out, the drawer switches tabs, and an unreachable backend
 * produces a message.
 */
package com.valnedex.hhu67.pw.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valnedex.hhu67.pw.app.ui.viewmodel.ContentState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    @Test
    fun startShowsLoginAndEmptyFieldsReportLoginFailure() {
        launch()
        compose.onNodeWithText("Войти").assertIsDisplayed().performClick()
        waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Войти").assertIsDisplayed()
    }

    @Test
    fun adminAndUserLogInWithTheirRolesAndLogOut() {
        launch()
        assertEquals("Вход выполнен: Администратор", login("admin", "adminpass"))
        compose.onNodeWithText("Admin").assertExists()
        waitFor { vm.state is ContentState.SuccessItems }

        topBarButton(1).performClick()
        waitFor { !vm.isAuthenticated }
        compose.onNodeWithText("Войти").assertIsDisplayed()
        // Logout is checked in storage as well as in the UI: both preference files must be empty
        // afterwards.
        assertTrue(prefs("auth_session").all.isEmpty())
        assertTrue(prefs("app_cookies").all.isEmpty())

        assertEquals("Вход выполнен: Пользователь", login("user", "userpass"))
        assertFalse(vm.isAdmin)
        compose.onNodeWithText("Admin").assertDoesNotExist()
    }

    @Test
    fun drawerSwitchesTabsAndCloses() {
        seed("video", 12)
        launch()
        login("user", "userpass")
        openTab("Видеозаписи")
        // Twelve videos are seeded but only ten are shown, so the video tab's first page holds
        // ten.
        assertEquals(10, shown.size)
        // The drawer's heading is no longer displayed, which shows that picking an entry closed
        // the drawer.
        compose.onNodeWithText("Меню").assertIsNotDisplayed()
        openTab("Аудизаписи")
        assertEquals(emptyList<String>(), shown)
    }

    @Test
    fun unreachableBackendReportsNetworkError() {
        System.setProperty("backend.url", "http://127.0.0.1:1/")
        launch()
        // Nothing listens on loopback port 1, and the connection error's text reaches the toast
        // unchanged.
        assertTrue(login("user", "userpass")!!.contains("Failed to connect"))
        assertFalse(vm.isAuthenticated)
    }
}
