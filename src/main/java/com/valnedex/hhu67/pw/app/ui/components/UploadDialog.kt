/*
 * Collects one upload. The user picks a file with the system content picker, filtered by a MIME
 * type chosen from the tab, and types a name and a description. The picker's result reads the
 * whole file into memory and looks up its display name. The upload button stays disabled until
 * bytes are present, and then it hands everything to onUpload. All fields are held with remember,
 * so they live only while the dialog is composed.
 */
package com.valnedex.hhu67.pw.app.ui.components

import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.valnedex.hhu67.pw.app.ui.viewmodel.AppTab

/**
 * Picks a file of the tab's kind through the system picker; nothing is sent until one is picked.
 * onUpload gets the file's bytes, its display name, and the typed name and description.
 */
@Composable
fun UploadDialog(
    tab: AppTab,
    onDismiss: () -> Unit,
    onUpload: (ByteArray, String, String, String) -> Unit
) {
    val ctx = LocalContext.current
    // Null until a file has been read. It both gates the upload button and switches the picker
    // button's label to the file name.
    var bytes by remember { mutableStateOf<ByteArray?>(null) }
    var fileName by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var des by remember { mutableStateOf("") }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // Reads the whole file at once. If the resolver returns no stream, bytes becomes null
            // again and uploading is disabled.
            bytes = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            // A uri that no provider describes (file://) falls back to its last path segment.
            fileName = ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
                ?: uri.lastPathSegment ?: "file"
        }
    }
    val mime = when (tab) {
        AppTab.AUDIO -> "audio/*"
        AppTab.VIDEO -> "video/*"
        else -> "image/*"
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Загрузка: ${tab.title}") },
        text = {
            Column {
                // Picking again overwrites both bytes and fileName, so only the latest choice is
                // uploaded.
                OutlinedButton(onClick = { picker.launch(mime) }) {
                    Text(if (bytes == null) "Выбрать файл" else fileName)
                }
                OutlinedTextField(name, { name = it }, label = { Text("Название") }, singleLine = true)
                OutlinedTextField(des, { des = it }, label = { Text("Описание") })
            }
        },
        confirmButton = {
            TextButton(onClick = { bytes?.let { onUpload(it, fileName, name, des) } }, enabled = bytes != null) {
                Text("Загрузить")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } }
    )
}
