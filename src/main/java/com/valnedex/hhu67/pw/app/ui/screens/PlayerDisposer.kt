/*
 * Releases the wrapped ExoPlayer when the disposable effect that returns this object is disposed.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposer(private val exoPlayer: ExoPlayer): DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
