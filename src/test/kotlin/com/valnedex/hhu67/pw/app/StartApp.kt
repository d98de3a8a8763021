package com.valnedex.hhu67.pw.app

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): the stand-in with an admin, a plain user and a few items of
 * each kind, then MainActivity under Robolectric; its first screen is saved as target/start.png.
 * Named so that the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        listOf("image", "audio", "video").forEach { seed(it, 3) }
        launch()
        waitFor { true }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // createBitmap throws if the decor view has zero width or height, so the view must
            // already be laid out here.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/start.png; backend stand-in was at ${stub.backendUrl}")
    }
}
