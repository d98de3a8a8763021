/*
 * Renders one admin-list entry for a user as a composable function object that a Column-scoped
 * container can call. A text column shows the username with an admin marker and the IP and
 * location, and a trailing red delete button asks the view model to delete that user by username.
 */
package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.valnedex.hhu67.pw.app.data.models.AnswerAdmin
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

class AdminUserRow (
    private val vm: MainViewModel,
    private val u: AnswerAdmin
    ) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(cardScope: ColumnScope) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives this column all leftover row width, which keeps the delete button
            // at the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    u.username + " " + (if (u.isAdmin) "(Админ)" else ""),
                    style = MaterialTheme.typography.titleMedium
                )
                // A null IP prints "-" and a null country or city prints nothing, so ip null,
                // country "X" and city null gives "IP: - | X ".
                Text("IP: ${u.ip ?: "-"} | ${u.country ?: ""} ${u.city ?: ""}", color = Color.Gray, style = MaterialTheme.typography.labelSmall)
            }
            // Keyed on vm and u, so the same click lambda is reused across recompositions until
            // either one changes.
            val onDelete = remember(vm, u) { { vm.deleteUser(u.username) } }
            IconButton(onClick = onDelete, content = { Icon(Icons.Default.Delete, "", tint = Color.Red) })
        }
    }
}
