/*
 * Base class for the app's Robolectric UI tests. Each test instance gets a temporary media
 * directory and stub servers with fixed accounts and phrases. @Before points the app at them; each
 * test launches MainActivity itself; @After closes the activity, the stub and the directory in
 * that order. The helpers drive the UI through Compose semantics and read results straight from
 * the activity's MainViewModel. waitFor is the one synchronisation point that every step relies
 * on.
 */
package com.valnedex.hhu67.pw.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backendstub.StubServers
import com.valnedex.hhu67.pw.app.ui.viewmodel.ContentState
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the backend stand-in (an admin, a plain user, extraUsers more, two bot phrases) with the
 * app's settings pointed at it; each test launches MainActivity when its state is ready.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(extraUsers: Int = 0) {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit creates a new instance for each test method, so no two tests share a media directory
     * or stub.
     */
    val mediaDir: File = Files.createTempDirectory("media").toFile()
    val stub = StubServers(
        listOf(StubServers.Account("admin", "adminpass", true), StubServers.Account("user", "userpass", false)) +
            (1..extraUsers).map { StubServers.Account("u$it", "p$it", false) },
        listOf("Привет", "Пока"),
        mediaDir
    )
    /**
     * Set only by launch(). stop() checks isInitialized so that a test that never launches can
     * still tear down.
     */
    lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Each access asks the provider of the running activity, so it returns the activity's own
     * instance rather than a new one. onActivity runs the block before it returns, which is why
     * found is set in time.
     */
    val vm: MainViewModel
        get() {
            lateinit var found: MainViewModel
            scenario.onActivity { found = ViewModelProvider(it)[MainViewModel::class.java] }
            return found
        }

    @Before
    fun pointApp() = stub.pointAppHere()

    @After
    fun stop() {
        if (::scenario.isInitialized) scenario.close()
        stub.close()
        mediaDir.deleteRecursively()
    }

    /** Adds count items of a kind (image, audio, video) to the stand-in, named "<kind> 1" and on. */
    fun seed(kind: String, count: Int) = (1..count).forEach {
        // Images are real 8x8 PNG files, audio is a valid WAV file, and videos are 64 bytes of
        // zeros.
        val bytes = when (kind) {
            "image" -> ByteArrayOutputStream().also { out -> ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out) }.toByteArray()
            "audio" -> wav()
            else -> ByteArray(64)
        }
        // For kind "image" and count 2, this adds "image 1" as image1.png and "image 2" as
        // image2.png. Any kind other than image or audio gets an .mp4 name.
        stub.add(kind, "$kind $it", "about $kind $it", "$kind$it." + mapOf("image" to "png", "audio" to "wav").getOrDefault(kind, "mp4"), bytes)
    }

    /** A short silent 8 kHz mono 16-bit WAV file. */
    fun wav(samples: Int = 800): ByteArray = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The header is 44 bytes. The RIFF size is 36 plus the data length: 800 samples give 1600
        // data bytes and a RIFF size of 1636.
        put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVEfmt ".toByteArray())
        // The fmt chunk has size 16, PCM format 1, 1 channel, 8000 Hz, a byte rate of 8000 × 2 =
        // 16000, a block align of 2 and 16 bits per sample.
        putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
        put("data".toByteArray()); putInt(samples * 2)
    }.array()

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Runs the main looper, where the view model's calls resume, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        // Each pass first idles the main looper so that posted view-model callbacks run, then lets
        // Compose settle. The deadline is checked only after the condition fails.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            // A final idle lets the UI catch up with the state the condition just saw, before the
            // test asserts on nodes.
            if (condition()) return compose.waitForIdle()
            check(System.currentTimeMillis() < end) { "condition still not met after 10 s" }
            Thread.sleep(20)
        }
    }

    /** The items that the current tab shows, or none while it loads or after an error. */
    val shown: List<String?>
        get() = (vm.state as? ContentState.SuccessItems)?.items.orEmpty().map { it.name }

    val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /** The top bar's icon buttons: 0 opens the drawer, 1 logs out, 2 refreshes. */
    fun topBarButton(index: Int) = compose.onAllNodes(button and hasAnySibling(hasText(vm.currentTab.title)))[index]

    /** The icon buttons of the row (or dialog) that holds the given text. */
    fun iconButtonsBeside(text: String) = compose.onAllNodes(button and hasAnySibling(hasText(text)))

    /** Opens the drawer and picks an entry. */
    fun openTab(title: String) {
        topBarButton(0).performClick()
        compose.onAllNodes(hasText(title) and hasClickAction())[0].performClick()
        // Waiting for the new title and for loading to finish keeps the next step from acting on
        // the previous tab's content.
        waitFor { vm.currentTab.title == title && vm.state !is ContentState.Loading }
    }

    fun prefs(name: String): SharedPreferences =
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Signs in through the login screen and returns the message that it shows. */
    fun login(user: String, pass: String): String? {
        // Comparing counts detects a new toast even when its text matches an earlier one.
        val before = ShadowToast.shownToastCount()
        compose.onNodeWithText("Логин").performTextInput(user)
        compose.onNodeWithText("Пароль").performTextInput(pass)
        compose.onNodeWithText("Войти").performClick()
        // A signed-in session then loads the Images tab; a later tab's load must not race it.
        waitFor { ShadowToast.shownToastCount() > before && !(vm.isAuthenticated && vm.state is ContentState.Loading) }
        return ShadowToast.getTextOfLatestToast()
    }
}
