package com.valnedex.hhu67.pw.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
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
}
