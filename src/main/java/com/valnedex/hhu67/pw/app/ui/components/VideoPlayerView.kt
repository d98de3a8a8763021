/*
 * Embeds a media3 PlayerView that plays one link through an ExoPlayer built for that link. The
 * player is prepared as soon as it is created and starts playing without a tap.
 */
package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.valnedex.hhu67.pw.app.ui.screens.PlayerDisposer

/**
 * Plays the link in its own player, which is released when the view leaves composition.
 */
@Composable
fun VideoPlayerView(link: String) {
    val ctx = LocalContext.current
    // Keyed by link, so a new link builds a new player. The DisposableEffect keyed on the player
    // then disposes the old one and registers for the new one.
    val exoPlayer = remember(link) {
        ExoPlayer.Builder(ctx).build().apply {
            setMediaItem(MediaItem.fromUri(link))
            prepare()
            playWhenReady = true
        }
    }
    DisposableEffect(exoPlayer) { PlayerDisposer(exoPlayer) }
    // The factory creates the view once. update attaches the current player on each recomposition,
    // so a new link's player takes over the same view.
    AndroidView(
        factory = { PlayerView(it) },
        update = { it.player = exoPlayer },
        modifier = Modifier.fillMaxWidth().height(300.dp)
    )
}
