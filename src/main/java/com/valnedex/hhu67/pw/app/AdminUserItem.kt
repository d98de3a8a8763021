/*
 * Shows one row of the admin user list: the username with an admin marker, a grey line of IP and
 * location, and a red delete button. Delete calls vm.deleteUser with only the username, so the
 * view model picks the account by name alone.
 */
package com.valnedex.hhu67.pw.app

import com.valnedex.hhu67.pw.app.data.models.AnswerAdmin
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.AdminUserItem(vm: MainViewModel, u: AnswerAdmin) {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 lets the text column take the width the delete button leaves, keeping the
        // button at the right edge.
        Column(Modifier.weight(1f)) {
            // For a non-admin the template still adds the space after the name, for example "bob
            // ".
            Text(
                "${u.username} ${if (u.isAdmin) "(Админ)" else ""}",
                style = MaterialTheme.typography.titleMedium
            )
            // A null IP shows as "-", and a null country or city becomes empty. With all three
            // null the line reads "IP: - |  ".
            Text(
                "IP: ${u.ip ?: "-"} | ${u.country ?: ""} ${u.city ?: ""}",
                style = MaterialTheme.typography.labelSmall,
                color = Color.Gray
            )
        }
        IconButton(onClick = { vm.deleteUser(u.username) }) {
            Icon(Icons.Default.Delete, null, tint = Color.Red)
        }
    }
}
