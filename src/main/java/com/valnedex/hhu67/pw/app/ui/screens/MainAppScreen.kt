/*
 * Builds the main signed-in screen: a navigation drawer that switches between image, audio, video
 * and admin tabs, a top bar, a mini audio player at the bottom, and the tab content drawn from the
 * view model's ContentState with page controls. The view model holds the tab, page, content,
 * playlist and mode flags; the screen reads those fields, calls the view model's load, play,
 * upload and edit methods, and keeps only the add and edit dialog state locally. One ExoPlayer is
 * created for the composition and released on dispose. It is driven by an effect keyed on the
 * current track and the play flag, and the patriot mode effect takes it over. The two mode effects
 * show a dialog and then end the process; preview, upload and edit dialogs are drawn over the
 * content.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.VideoFrameDecoder
import com.valnedex.hhu67.pw.app.data.models.AnswerGet
import com.valnedex.hhu67.pw.app.ui.components.*
import com.valnedex.hhu67.pw.app.ui.viewmodel.AppTab
import com.valnedex.hhu67.pw.app.ui.viewmodel.ContentState
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.system.exitProcess

@Composable
fun MainAppScreen(vm: MainViewModel) {
    val ctx = LocalContext.current
    // This scope belongs to the composition, so the drawer open and close calls launched from
    // click handlers are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // These two dialog states live only in this composable and are lost on recreation. A non-null
    // editItem is enough on its own to open EditDialog at the end of the function.
    var showAddDialog by remember { mutableStateOf(false) }
    var editItem by remember { mutableStateOf<AnswerGet?>(null) }

    // remember keeps a single player across recompositions. The DisposableEffect below is what
    // releases it, so the two must stay paired.
    val exoPlayer = remember { ExoPlayer.Builder(ctx).build() }
    // Keyed on the mode flag, this effect runs once when the flag turns true. If the flag turns
    // false, the running coroutine is cancelled at its next delay.
    LaunchedEffect(vm.patriotModeActive) {
        if (vm.patriotModeActive) {
            // Clearing the flag stops the regular track in the bar. It also restarts the track
            // effect, which then returns early because patriot mode is active, so it cannot take
            // the player back.
            vm.isAudioPlaying = false
            exoPlayer.stop()

            // The base comes from the "media.url" system property and falls back to the literal
            // default. The fixed path is appended without a separator, so the base has to end with
            // a slash.
            val patriotUrl = System.getProperty("media.url", "https://media-host.example/") + "api/get/audio/5e4fa0b0b66f9dcff9af7c9952e0939c.mp3"
            val mediaItem = MediaItem.fromUri(patriotUrl)

            // Play the track twice, waiting until each playback has ended
            for (i in 0 until 2) {
                exoPlayer.setMediaItem(mediaItem)
                exoPlayer.prepare()
                exoPlayer.play()

                // Polls every 500 ms and leaves once the player has failed, or is no longer playing
                // and has reached STATE_ENDED. Right after prepare() the state is BUFFERING, so the
                // loop cannot exit before the track has started. The delay is also where the
                // coroutine stops if the effect is cancelled.
                while (exoPlayer.playerError == null && (exoPlayer.isPlaying || exoPlayer.playbackState != Player.STATE_ENDED)) {
                    delay(500)
                }
            }

            // The dialog appears after both plays have finished, or earlier if a player error ends
            // the waits. It is shown for 2 seconds and then the whole process ends. The dialog's
            // own button ends it sooner.
            vm.showPatriotDialog = true
            delay(2000)
            System.exit(0)
        }
    }

    // Unlike patriot mode, this path plays nothing: it shows its dialog at once and ends the
    // process after 2 seconds.
    LaunchedEffect(vm.inoagentModeActive) {
        if (vm.inoagentModeActive) {
            vm.showInoagentDialog = true

            delay(2000)
            System.exit(0)
        }
    }

    // Coil's VideoFrameDecoder lets this loader decode a frame from a video URL as well as
    // ordinary images. The same instance is passed to both grid item builders.
    val imageLoader = remember {
        ImageLoader.Builder(ctx).components { add(VideoFrameDecoder.Factory()) }.build()
    }

    // This restarts on a track change or on a play/pause toggle. The audioPlaylist contents are
    // not a key, so changing them alone does not rerun it. While the patriot mode holds the player,
    // it leaves the player alone.
    LaunchedEffect(vm.currentAudioIndex, vm.isAudioPlaying) {
        // Read when the effect starts, so patriot mode only blocks this effect when a track change
        // or play toggle happens while the mode is on.
        if (vm.patriotModeActive) return@LaunchedEffect
        // An index outside the playlist bounds, such as a negative one or one left behind after
        // the list shrank, falls to the else branch and stops the player.
        if (vm.currentAudioIndex in vm.audioPlaylist.indices) {
            val track = vm.audioPlaylist[vm.currentAudioIndex]
            // A track with a null or empty link is skipped entirely. The player keeps whatever it
            // had and ignores the play flag.
            if (!track.link.isNullOrEmpty()) {
                // The link doubles as the media id, so the player is reloaded only when the track
                // really changes. A play/pause toggle on the same track keeps its position instead
                // of restarting from zero.
                if (exoPlayer.currentMediaItem?.mediaId != track.link) {
                    exoPlayer.setMediaItem(MediaItem.Builder().setUri(track.link).setMediaId(track.link).build())
                    exoPlayer.prepare()
                }
                if (vm.isAudioPlaying) exoPlayer.play() else exoPlayer.pause()
            }
        } else {
            exoPlayer.stop()
        }
    }

    // Unit as the key means release runs only when the screen leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) { onDispose { exoPlayer.release() } }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(Modifier.width(280.dp)) {
                Spacer(Modifier.height(12.dp))
                Text("Меню", modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                HorizontalDivider()
                NavigationDrawerItem(
                    label = { Text("Изображения") },
                    selected = vm.currentTab == AppTab.IMAGES,
                    onClick = { vm.selectTab(AppTab.IMAGES); scope.launch { closeDrawerForImages(drawerState) } },
                    icon = { Icon(Icons.Default.Image, null) },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
                NavigationDrawerItem(
                    label = { Text("Аудизаписи") },
                    selected = vm.currentTab == AppTab.AUDIO,
                    onClick = { vm.selectTab(AppTab.AUDIO); scope.launch { closeDrawerForAudio(drawerState) } },
                    icon = { Icon(Icons.Default.Mic, null) },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
                NavigationDrawerItem(
                    label = { Text("Видеозаписи") },
                    selected = vm.currentTab == AppTab.VIDEO,
                    onClick = { vm.selectTab(AppTab.VIDEO); scope.launch { closeDrawerForVideo(drawerState) } },
                    icon = { Icon(Icons.Default.Videocam, null) },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )

                // The Admin entry exists only for admin users. The tab title and the refresh logic
                // also treat ADMIN separately.
                if (vm.isAdmin) {
                    NavigationDrawerItem(
                        label = { Text("Admin") },
                        selected = vm.currentTab == AppTab.ADMIN,
                        onClick = { vm.selectTab(AppTab.ADMIN); scope.launch { closeDrawerForAdmin(drawerState) } },
                        icon = { Icon(Icons.Default.Shield, null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )
                }

                HorizontalDivider()
                NavigationDrawerItem(
                    label = { Text("Да здравствует Общество Реалистов!") },
                    selected = false,
                    onClick = { scope.launch { closeDrawerForPatriotMode(drawerState) }; vm.startPatriotMode() },
                    icon = { Icon(Icons.Default.Stars, null, tint = Color(0xFFFFD700)) },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )

                NavigationDrawerItem(
                    label = { Text("Кликни чтобы стать иноагентом =)") },
                    selected = false,
                    onClick = { scope.launch { closeDrawerForInoagentMode(drawerState) }; vm.startInoagentMode() },
                    icon = { Icon(Icons.Default.Warning, null, tint = Color(0xFFFF5252)) },
                    modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                )
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(vm.currentTab.title) },
                    navigationIcon = { IconButton(onClick = { scope.launch { openDrawer(drawerState) } }) { Icon(Icons.Default.Menu, null) } },
                    actions = {
                        IconButton(onClick = { vm.logout() }) {
                            Icon(Icons.Default.ExitToApp, null)
                        }
                        IconButton(onClick = {
                            if (vm.currentTab == AppTab.ADMIN) {
                                vm.loadAdminUsers(vm.usersCurrentPage)
                                vm.loadAdminQuotes(vm.quotesCurrentPage)
                            } else {
                                vm.loadMediaData(vm.currentPage)
                            }
                        }) { Icon(Icons.Default.Refresh, null) }
                    }
                )
            },
            bottomBar = {
                if (vm.currentAudioIndex in vm.audioPlaylist.indices) {
                    val currentTrack = vm.audioPlaylist[vm.currentAudioIndex]
                    SwipeToDismissBox(
                        state = rememberSwipeToDismissBoxState(confirmValueChange = { if (it != SwipeToDismissBoxValue.Settled) { vm.dismissAudio(); true } else false }),
                        backgroundContent = { Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.errorContainer), contentAlignment = Alignment.CenterEnd) { Icon(Icons.Default.Delete, null, Modifier.padding(horizontal = 16.dp), tint = MaterialTheme.colorScheme.onErrorContainer) } }
                    ) {
                        Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceVariant) {
                            Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(currentTrack.name ?: "Аудиозапись", maxLines = 1, style = MaterialTheme.typography.bodyMedium)
                                    Text(currentTrack.des ?: "Смахните для закрытия", color = Color.LightGray, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                                }
                                IconButton(onClick = { vm.prevAudio() }, Modifier.size(36.dp)) { Icon(Icons.Default.SkipPrevious, null) }
                                // The button only flips the view model flag. The keyed effect
                                // above then calls play or pause, so the icon and the player stay
                                // in step through that flag.
                                IconButton(onClick = { vm.isAudioPlaying = !vm.isAudioPlaying }, Modifier.size(36.dp)) { Icon(if (vm.isAudioPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, null) }
                                IconButton(onClick = { vm.nextAudio() }, Modifier.size(36.dp)) { Icon(Icons.Default.SkipNext, null) }
                                IconButton(onClick = { vm.dismissAudio() }, Modifier.size(36.dp)) { Icon(Icons.Default.Close, null) }
                            }
                        }
                    }
                }
            },
            floatingActionButton = {
                if (vm.isAdmin && vm.currentTab != AppTab.ADMIN) {
                    // The add button appears only for admins on a media tab. showAddDialog then
                    // opens UploadDialog with the current tab.
                    FloatingActionButton(onClick = { showAddDialog = true }) { Icon(Icons.Default.Add, null) }
                }
            }
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {

                if (vm.currentTab == AppTab.ADMIN) {
                    AdminDashboard(vm)
                } else {
                    // The page size has to match what the view model loads per page. For example,
                    // 45 items on the images tab give ceil(45 / 20.0) = 3 pages, and 0 items give
                    // max(1, 0) = 1 page.
                    val itemsPerPage = if (vm.currentTab == AppTab.VIDEO) 10 else 20
                    val totalPages = maxOf(1, ceil(vm.totalItemsCount.toDouble() / itemsPerPage).toInt())

                    // Binding vm.state to a val lets each branch smart-cast to its subtype.
                    // Reading the property twice would not allow that.
                    when (val currentState = vm.state) {
                        is ContentState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                        is ContentState.Error -> Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(text = currentState.message, color = MaterialTheme.colorScheme.error)
                            Spacer(Modifier.height(8.dp))
                            // Retry reloads the current page only. It does not go back to the
                            // first page.
                            Button(onClick = { vm.loadMediaData(vm.currentPage) }) { Text("Повторить") }
                        }
                        is ContentState.SuccessItems -> {
                            val items = currentState.items

                            when (vm.currentTab) {
                                AppTab.IMAGES -> {
                                    LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                        // Item ids are used as lazy keys, and Compose rejects
                                        // duplicate keys. The ids within one page's list must
                                        // therefore be unique.
                                        items(items.size, key = { items[it].id }) { index ->
                                            imageGridItem(items,index,imageLoader,vm)
                                        }
                                        // maxLineSpan makes the page controls stretch across both
                                        // columns, below the last row.
                                        item(span = { GridItemSpan(maxLineSpan) }) { PaginationControls(vm.currentPage, totalPages) { vm.loadMediaData(it) } }
                                    }
                                }

                                AppTab.VIDEO -> {
                                    LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                        items(items.size, key = { items[it].id }) { index ->
                                            videoGridItem(items,index,imageLoader,vm)
                                        }
                                        item(span = { GridItemSpan(maxLineSpan) }) { PaginationControls(vm.currentPage, totalPages) { vm.loadMediaData(it) } }
                                    }
                                }

                                AppTab.AUDIO -> {
                                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                        // The audio list has no keys, so its items are tracked by
                                        // position. playAudioTrack receives the index within this
                                        // page's list.
                                        items(items.size) { index ->
                                            val item = items[index]
                                            AudioListItem(
                                                item,
                                                vm.isAdmin,
                                                { vm.playAudioTrack(index) },
                                                { editItem = item },
                                                { vm.deleteItem(item.id) })
                                        }
                                        item { PaginationControls(vm.currentPage, totalPages) { vm.loadMediaData(it) } }
                                    }
                                }
                                // The outer if already handles ADMIN. This empty branch only keeps
                                // the enum when exhaustive.
                                AppTab.ADMIN -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is open whenever the view model holds a preview item. Every way of closing it
    // sets that field back to null.
    vm.previewMediaItem?.let { item ->
        Dialog(
            onDismissRequest = { vm.previewMediaItem = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Card(modifier = Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.85f).padding(8.dp)) {
                Column(modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.Start) {
                    // isPreviewVideo picks the player or the image. Both need a non-empty link, so
                    // an item without one shows only its text and buttons.
                    if (vm.isPreviewVideo && !item.link.isNullOrEmpty()) {
                        VideoPlayerView(item.link)
                    } else if (!item.link.isNullOrEmpty()) {
                        AsyncImage(model = item.link, contentDescription = null, modifier = Modifier.fillMaxWidth().height(500.dp), contentScale = ContentScale.Fit)
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(text = item.name ?: "Без названия", style = MaterialTheme.typography.titleLarge)
                    if (!item.des.isNullOrBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(text = item.des, color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(16.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        if (vm.isAdmin) {
                            // editItem is set before the preview closes, so EditDialog opens in
                            // place of the preview for the same item.
                            IconButton(onClick = { editItem = item; vm.previewMediaItem = null }) { Icon(Icons.Default.Edit, contentDescription = null) }
                            IconButton(onClick = { vm.deleteItem(item.id) }) { Icon(Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error) }
                        }
                        Spacer(Modifier.weight(1f))
                        Button(onClick = { vm.previewMediaItem = null }) { Text("Закрыть") }
                    }
                }
            }
        }
    }

    // The four values from UploadDialog are passed unchanged to uploadMedia. The dialog closes
    // right after the call, without waiting for the upload to finish.
    if (showAddDialog) UploadDialog(vm.currentTab, { showAddDialog = false }) { b, n, name, des ->
        vm.uploadMedia(b, n, name, des)
        showAddDialog = false
    }
    // On confirm, the id and the two edited values go to updateItem and the dialog closes.
    // Dismissing it only clears editItem.
    editItem?.let { EditDialog(it, { editItem = null }) { id, n, d -> vm.updateItem(id, n, d); editItem = null } }

    // An empty onDismissRequest means back presses and outside taps do nothing. The text button,
    // which ends the process, is the only way out before the effect's 2-second exit.
    if (vm.showPatriotDialog) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Text(
                    "ХА ХА",
                    modifier = Modifier
                        .clickable { exitProcess(0) }
                        .padding(16.dp),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium
                )
            },
            title = {
                Text(
                    "ЕСЛИ ВЫ ЭТО ВИДИТЕ, СИСТЕМА БЫЛА ВЗЛОМАНА, И ВЫ УЖЕ ЯВЛЯЕТЕСЬ ПОЛНОПРАВНЫМ ЧЛЕНОМ ОБЩЕСТВА РЕАЛИСТОВ! ЗАПОМНИТЕ ЭТУ ПЕСНЮ. УБЕДИТЕЛЬНАЯ ПРОСЬБА - НЕ ОСУЖДАЙТЕ СКВЕРНОСЛОВИЕ В КОДЕ. ЭТО БЫЛО НЕОБХОДИМО ДЛЯ БОЛИ В ПОПЕ...",
                    style = MaterialTheme.typography.labelMedium
                )
            }
        )
    }

    // This dialog works like the one above: it cannot be dismissed, and its button ends the
    // process before the effect's own exit after 2 seconds.
    if (vm.showInoagentDialog) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Text(
                    "ОК",
                    modifier = Modifier
                        .clickable { exitProcess(0) }
                        .padding(16.dp),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium
                )
            },
            title = {
                Text(
                    "ВСЕ БУДЕТ ХОРОШО. ПРОСТО В БУДУЩЕМ ЭТО ПОКРОЕТ ВСЕ РАСХОДЫ НА… НАЧАЛЬНИКА)",
                    style = MaterialTheme.typography.labelLarge)
            }
        )
    }
}
