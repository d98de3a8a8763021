/*
 * Shows a dialog with name and description fields prefilled from the item. On save it reports the
 * item's id together with both edited texts.
 */
package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.valnedex.hhu67.pw.app.data.models.AnswerGet

/**
 * Edits an item's name and description, starting from its current ones.
 */
@Composable
fun EditDialog(item: AnswerGet, onDismiss: () -> Unit, onSave: (Int, String, String) -> Unit) {
    // Keyed by item, so passing a different item resets both fields. A null name or description
    // starts as an empty field, so saving reports an empty string rather than null.
    var name by remember(item) { mutableStateOf(item.name ?: "") }
    var des by remember(item) { mutableStateOf(item.des ?: "") }
    // Confirming only calls onSave and does not close the dialog itself. The caller must call
    // onDismiss or stop showing the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Редактирование") },
        text = {
            Column {
                OutlinedTextField(name, { name = it }, label = { Text("Название") }, singleLine = true)
                OutlinedTextField(des, { des = it }, label = { Text("Описание") })
            }
        },
        confirmButton = { TextButton(onClick = { onSave(item.id, name, des) }) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } }
    )
}
