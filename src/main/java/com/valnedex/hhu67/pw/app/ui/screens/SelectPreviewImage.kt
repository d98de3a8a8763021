/*
 * Builds a handler that, when run, sets item as the preview media and marks it as an image.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import com.valnedex.hhu67.pw.app.data.models.AnswerGet
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

fun selectPreviewImage(
    vm: MainViewModel,
    item: AnswerGet,
): () -> Unit = {
    vm.previewMediaItem = item
    vm.isPreviewVideo = false
}
