/*
 * Builds grid cells for images and videos from one shared card layout. Each card has a thumbnail
 * loaded from the item's link through the given image loader, with the name under it. The two
 * public functions differ only in the click action, which selectPreviewImage or selectPreviewVideo
 * builds from the view model and the item.
 */
package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.valnedex.hhu67.pw.app.data.models.AnswerGet
import com.valnedex.hhu67.pw.app.ui.screens.selectPreviewImage
import com.valnedex.hhu67.pw.app.ui.screens.selectPreviewVideo
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

/**
 * A grid cell that opens the item in the preview as an image.
 */
@Composable
fun imageGridItem(items: List<AnswerGet>, index: Int, imageLoader: ImageLoader, vm: MainViewModel) =
    MediaGridCell(items[index], imageLoader, selectPreviewImage(vm, items[index]))

/**
 * A grid cell whose thumbnail is a frame of the video; it opens the item in the preview as a video.
 */
@Composable
fun videoGridItem(items: List<AnswerGet>, index: Int, imageLoader: ImageLoader, vm: MainViewModel) =
    MediaGridCell(items[index], imageLoader, selectPreviewVideo(vm, items[index]))

@Composable
private fun MediaGridCell(item: AnswerGet, imageLoader: ImageLoader, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column {
            // Crop fills the fixed 150 dp height and trims whatever does not fit, so every cell's
            // picture has the same size whatever the source's shape.
            AsyncImage(
                model = item.link,
                contentDescription = item.name,
                imageLoader = imageLoader,
                modifier = Modifier.fillMaxWidth().height(150.dp),
                contentScale = ContentScale.Crop
            )
            // One line at most keeps cells with names of different lengths at equal height. A null
            // name shows a placeholder.
            Text(item.name ?: "Без названия", Modifier.padding(8.dp), maxLines = 1)
        }
    }
}
