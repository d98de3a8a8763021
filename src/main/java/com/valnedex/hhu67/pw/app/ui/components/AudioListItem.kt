/*
 * Draws one audio entry as a card row with a play icon, the entry's name and an optional
 * description under it. For admins the row also has edit and delete buttons. All three actions are
 * callbacks from the caller, so the row keeps no state and only reports taps.
 */
package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valnedex.hhu67.pw.app.data.models.AnswerGet

/**
 * A tap on the row plays the track; edit and delete are shown to admins only.
 */
@Composable
fun AudioListItem(
    item: AnswerGet,
    isAdmin: Boolean,
    onPlay: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onPlay)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.PlayArrow, null)
            // weight(1f) gives the text column the width left over after the icons, which keeps
            // the admin buttons at the right edge.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                // A null name falls back to a generic label, so the row never shows an empty
                // title.
                Text(item.name ?: "Аудиозапись", style = MaterialTheme.typography.titleMedium)
                // Null, empty and whitespace-only descriptions all skip the second line.
                if (!item.des.isNullOrBlank()) {
                    Text(item.des, color = Color.LightGray, style = MaterialTheme.typography.labelSmall)
                }
            }
            if (isAdmin) {
                // These buttons sit inside the clickable card but consume their own taps, so
                // pressing edit or delete does not also call onPlay.
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, "Изменить") }
                IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, "Удалить", tint = Color.Red) }
            }
        }
    }
}
