package com.valnedex.hhu67.pw.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.ui.PlayerView
import java.io.File
import java.security.Permission
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

class PlaybackTest : AppTest() {
    /**
     * Set only by checkExit; the rule reads it to tell an expected SecurityException from a real
     * failure, and tests read it to see whether a mode has ended.
     */
    private var exitRequested = false

    // The refused exit comes back from the UI's coroutines when the compose rule ends.
    @get:Rule(order = -2)
    val exitRefused = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                try {
                    base.evaluate()
                } catch (e: SecurityException) {
                    // A SecurityException that did not follow an exit request still fails the
                    // test.
                    if (!exitRequested) throw e
                }
            }
        }
    }

    @Before
    fun refuseExit() {
        // Empties the decoder lookup cache so this test's player does not reuse answers cached by
        // an earlier test in the same JVM.
        MediaCodecUtil.clearDecoderInfoCache()
        // The modes end the process; here the request is recorded and refused.
        System.setSecurityManager(object : SecurityManager() {
            // Empty, so every permission other than exit is granted.
            override fun checkPermission(perm: Permission) {}
            // Throwing stops System.exit before the JVM ends; the exception then unwinds through
            // whatever UI code made the call.
            override fun checkExit(status: Int) {
                exitRequested = true
                throw SecurityException("exit($status)")
            }
        })
    }

    @After
    fun allowExit() = System.setSecurityManager(null)

    /**
     * Counts every served path ending in /name, so 2 means the file was fetched twice.
     */
    private fun audioRequests(name: String) = stub.served.count { it.endsWith("/$name") }

    /** The bottom bar's buttons: 0 previous, 1 play/pause, 2 next, 3 close. */
    private fun playerButton(index: Int) = iconButtonsBeside(vm.audioPlaylist[vm.currentAudioIndex].des!!)[index]

    @Test
    fun audioRowPlaysInBottomBarAndNextPreviousWrapRound() {
        seed("audio", 3)
        launch()
        login("user", "userpass")
        openTab("Аудизаписи")
        compose.onNodeWithText("about audio 2").performClick()
        waitFor { audioRequests("audio2.wav") > 0 }
        // With three tracks, next goes from audio 2 to 3 and then wraps to 1; previous from 1
        // wraps back to 3, whose second request is awaited.
        playerButton(2).performClick()
        waitFor { audioRequests("audio3.wav") > 0 }
        playerButton(2).performClick()
        waitFor { audioRequests("audio1.wav") > 0 }
        playerButton(0).performClick()
        waitFor { audioRequests("audio3.wav") > 1 }
        // Zero-based, so audio 3 is index 2.
        assertEquals(2, vm.currentAudioIndex)

        playerButton(1).performClick()
        assertTrue(!vm.isAudioPlaying)
        playerButton(3).performClick()
        // -1 means no current track.
        waitFor { vm.currentAudioIndex == -1 }

        compose.onNodeWithText("about audio 1").performClick()
        // A left swipe over the bar dismisses the player, like the close button.
        playerButton(0).performTouchInput { swipeLeft() }
        waitFor { vm.currentAudioIndex == -1 }
    }

    @Test
    fun videoPreviewPlaysTheItemsLink() {
        seed("video", 1)
        launch()
        login("user", "userpass")
        openTab("Видеозаписи")
        compose.onNodeWithText("video 1").performClick()
        assertTrue(vm.isPreviewVideo)
        // Every window root is searched, so the PlayerView is found in whichever window shows the
        // preview.
        waitFor { WindowManagerGlobal.getInstance().windowViews.any { find(it) != null } }
        val player = WindowManagerGlobal.getInstance().windowViews.firstNotNullOf { find(it) }.player!!
        // The URI of the player's current item must equal the previewed item's link string.
        assertEquals(vm.previewMediaItem!!.link, player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    /**
     * Depth-first: a PlayerView returns itself, a group returns the first match among its children
     * in order, and any other view gives null.
     */
    private fun find(view: View): PlayerView? = view as? PlayerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /** Picks a mode in the drawer, with the UI's clock then moved by the test alone. */
    private fun startMode(entry: String, signedIn: () -> Unit = {}) {
        launch()
        login("user", "userpass")
        signedIn()
        topBarButton(0).performClick()
        // Lets the drawer finish opening before the clock is frozen.
        compose.waitForIdle()
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText(entry).performClick()
    }

    private val patriotTrack = "api/get/audio/5e4fa0b0b66f9dcff9af7c9952e0939c.mp3"

    /** Starts the patriot mode and moves both clocks until its dialog shows, for up to 20 s. */
    private fun runPatriotMode(signedIn: () -> Unit = {}) {
        // Parent folders are made first, then the WAV bytes are written at the track's relative
        // path.
        File(mediaDir, patriotTrack).apply { parentFile!!.mkdirs() }.writeBytes(wav())
        startMode("Да здравствует Общество Реалистов!", signedIn)
        // ExoPlayer loads on its own threads in real time; its player and the effect's polls
        // move with both clocks.
        val end = System.currentTimeMillis() + 20_000
        // The 20 s limit is wall-clock, so a mode that never shows its dialog fails the assertion
        // below instead of hanging.
        while (!vm.showPatriotDialog && System.currentTimeMillis() < end) {
            compose.mainClock.advanceTimeBy(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        assertTrue(vm.showPatriotDialog)
    }

    @Test
    fun patriotModePlaysTrackTwiceThenShowsDialogAndEnds() {
        runPatriotMode()
        assertEquals(2, stub.served.count { it == "/$patriotTrack" })
        compose.onNodeWithText("ХА ХА").assertExists()
        assertTrue(!exitRequested)
        // The refused exit throws out of advanceTimeBy; runCatching absorbs it so the flag can be
        // checked.
        runCatching { compose.mainClock.advanceTimeBy(2500) }
        assertTrue(exitRequested)
    }

    @Test
    fun patriotModeTakesThePlayerFromAPlayingTrack() {
        seed("audio", 1)
        // The lambda runs after login and before the drawer opens, so the mode starts while audio
        // 1 plays and must still fetch its track twice.
        runPatriotMode {
            openTab("Аудизаписи")
            compose.onNodeWithText("about audio 1").performClick()
            waitFor { audioRequests("audio1.wav") > 0 }
        }
        assertEquals(2, stub.served.count { it == "/$patriotTrack" })
    }

    @Test
    fun inoagentModeShowsDialogAndEndsOnTap() {
        startMode("Кликни чтобы стать иноагентом =)")
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("ОК").assertExists()
        assertTrue(!exitRequested)
        // Tapping OK triggers the refused exit, whose SecurityException runCatching absorbs.
        runCatching { compose.onNodeWithText("ОК").performClick() }
        assertTrue(exitRequested)
    }
}
