/*
 * Tests the admin dashboard against the stub servers, signing in as admin and opening the Admin
 * tab before each check. It covers paging and deleting users, editing and deleting bot phrases
 * through their icon buttons, and how a failed location lookup appears in a user's row.
 */
package com.valnedex.hhu67.pw.app

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Admin, user and 21 extra accounts make 23. At 20 per page, the second page holds exactly u19,
 * u20 and u21.
 */
class AdminTest : AppTest(extraUsers = 21) {
    private fun openDashboard() {
        launch()
        login("admin", "adminpass")
        openTab("Admin")
        waitFor { vm.adminUsers.isNotEmpty() && vm.adminQuotes.isNotEmpty() }
    }

    private fun scrollTo(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))

    @Test
    fun usersShowLoginPlacePageByTwentyAndAreDeletedByName() {
        openDashboard()
        compose.onNodeWithText("admin (Админ)").assertExists()
        compose.onNodeWithText("IP: 127.0.0.1 | Localhost Loopback").assertExists()
        scrollTo("1 / 2")
        compose.onAllNodesWithText("Вперёд")[0].performClick()
        waitFor { vm.usersCurrentPage == 1 }
        assertEquals(listOf("u19", "u20", "u21"), vm.adminUsers.map { it.username })

        scrollTo("u20 ")
        iconButtonsBeside("u20 ")[0].performClick()
        waitFor { vm.adminUsers.size == 2 }
        assertEquals(listOf("u19", "u21"), vm.adminUsers.map { it.username })
    }

    @Test
    fun botPhraseIsEditedInDialogAndDeleted() {
        openDashboard()
        scrollTo("Привет")
        iconButtonsBeside("Привет")[0].performClick()
        compose.onNode(hasText("Привет") and hasSetTextAction()).performTextReplacement("Здравствуйте")
        compose.onNodeWithText("Сохранить").performClick()
        waitFor { vm.adminQuotes.map { it.phrase } == listOf("Здравствуйте", "Пока") }

        scrollTo("Пока")
        // For phrases the second icon button deletes, while the first one opened the edit dialog
        // above.
        iconButtonsBeside("Пока")[1].performClick()
        waitFor { vm.adminQuotes.map { it.phrase } == listOf("Здравствуйте") }
    }

    @Test
    fun failedGeoLookupRecordsLoopbackAndUnknownPlace() {
        // Nothing listens on port 1 of the loopback address, so the lookup fails and both place
        // fields read Unknown.
        System.setProperty("geo.url", "http://127.0.0.1:1/")
        openDashboard()
        compose.onNodeWithText("IP: 127.0.0.1 | Unknown Unknown").assertExists()
    }
}
