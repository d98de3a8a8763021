/*
 * Drives the media tabs end to end against the stub servers. It covers image paging and the
 * preview, refresh and retry after an authorisation failure, and an admin's upload, edit and
 * delete of an image. File picking is simulated by answering the intent that the activity started
 * for a result, and authorisation is broken by emptying the shared cookie jar.
 */
package com.valnedex.hhu67.pw.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.valnedex.hhu67.pw.app.data.network.globalCookieJar
import com.valnedex.hhu67.pw.app.ui.viewmodel.ContentState
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MediaTest : AppTest() {
    @Test
    fun imagesPageByTwentyAndOpenAsImagePreview() {
        seed("image", 25)
        launch()
        login("user", "userpass")
        waitFor { shown.size == 20 }
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("1 / 2"))
        compose.onNodeWithText("Вперёд").performClick()
        waitFor { vm.currentPage == 1 && vm.state is ContentState.SuccessItems }
        // 25 images at 20 per page leave 5 on page 1, named image 21 to image 25.
        assertEquals((21..25).map { "image $it" }, shown)

        compose.onNodeWithText("image 22").performClick()
        assertEquals("image 22", vm.previewMediaItem?.name)
        assertFalse(vm.isPreviewVideo)
        compose.onNodeWithText("Закрыть").performScrollTo().performClick()
        assertNull(vm.previewMediaItem)
    }

    @Test
    fun refreshReloadsAndFailedLoadRetries() {
        seed("image", 1)
        launch()
        login("user", "userpass")
        waitFor { shown.size == 1 }
        seed("image", 2)
        topBarButton(2).performClick()
        waitFor { shown.size == 3 }

        val url = stub.backendUrl.toHttpUrl()
        // The session's cookies are kept before the jar is cleared, so the same session can be
        // restored for the retry.
        val cookies = globalCookieJar.loadForRequest(url)
        globalCookieJar.clear()
        topBarButton(2).performClick()
        waitFor { vm.state is ContentState.Error }
        // Without cookies the request fails with HTTP 401, and the error view shows that code.
        compose.onNodeWithText("HTTP 401", substring = true).assertExists()
        globalCookieJar.saveFromResponse(url, cookies)
        compose.onNodeWithText("Повторить").performClick()
        waitFor { shown.size == 3 }
    }

    @Test
    fun adminUploadsEditsAndDeletesAnImage() {
        seed("image", 1)
        launch()
        login("admin", "adminpass")
        waitFor { shown.size == 1 }

        // The add button is the one icon button outside the top bar.
        compose.onAllNodes(button and hasAnySibling(hasText(vm.currentTab.title)).not() and hasText("", true).not())[0].performClick()
        compose.onNodeWithText("Выбрать файл").performClick()
        // The activity is fetched through onActivity to reach its Robolectric shadow, which
        // records the picker's intent instead of starting it.
        val shadow = scenario.let { s -> lateinit var a: Activity; s.onActivity { a = it }; shadowOf(a) }
        val pick = shadow.nextStartedActivityForResult
        assertEquals("image/*", pick.intent.type)
        val file = File(mediaDir, "cat.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The file's last path segment is cat.png, which is the name the picker button must show
        // next.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.onNodeWithText("cat.png").assertExists()
        compose.onNodeWithText("Название").performTextInput("Кот")
        compose.onNodeWithText("Описание").performTextInput("Пушистый")
        compose.onNodeWithText("Загрузить").performClick()
        waitFor { shown == listOf("image 1", "Кот") }

        compose.onNodeWithText("Кот").performClick()
        // Tapping the item opens its preview dialog. Its first icon button opens the editor, and
        // the second, used below, deletes.
        compose.onAllNodes(button and hasAnyAncestor(isDialog()) and hasText("", true).not())[0].performClick()
        compose.onNode(hasText("Кот") and hasSetTextAction()).performTextReplacement("Кошка")
        compose.onNodeWithText("Сохранить").performClick()
        waitFor { shown == listOf("image 1", "Кошка") }

        compose.onNodeWithText("Кошка").performClick()
        compose.onAllNodes(button and hasAnyAncestor(isDialog()) and hasText("", true).not())[1].performClick()
        waitFor { shown == listOf("image 1") }
        // Deleting the previewed item also clears the preview.
        assertNull(vm.previewMediaItem)
    }
}
