/*
 * Renders the admin tab as one scrolling column: the paged users, their page row, the paged bot
 * phrases and their page row. Each page row asks the view model to load another page, and the
 * lists show whatever the view model currently holds. AdminBotItem receives editQuoteItem. Once
 * editQuoteItem holds a phrase, a dialog opens over the column, and saving it calls
 * vm.updateBotPhrase and then clears the item, which closes the dialog.
 */
package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valnedex.hhu67.pw.app.AdminBotItem
import com.valnedex.hhu67.pw.app.data.models.AnswerBot
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

/**
 * Used by pageCount for both lists. With 20 per page, 23 users give (23 + 19) / 20 = 2 pages, and
 * 0 users still give 1.
 */
private const val ADMIN_PAGE_SIZE = 20

/**
 * The admin tab: users and bot phrases, each list with its own pages.
 */
@Composable
fun AdminDashboard(vm: MainViewModel) {
    // Null means no phrase is being edited.
    val editQuoteItem = remember { mutableStateOf<AnswerBot?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        item { Text("Пользователи", Modifier.padding(8.dp), style = MaterialTheme.typography.titleLarge) }
        items(vm.adminUsers.size) { index ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) { AdminUserRow(vm, vm.adminUsers[index])(this) }
        }
        // The current page comes from the view model and the last page from the total count, not
        // from how many rows are loaded now.
        item { PaginationControls(vm.usersCurrentPage, pageCount(vm.usersTotalCount)) { vm.loadAdminUsers(it) } }
        item { Text("Фразы бота", Modifier.padding(8.dp), style = MaterialTheme.typography.titleLarge) }
        items(vm.adminQuotes.size) { index ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) { AdminBotItem(vm, vm.adminQuotes[index], editQuoteItem) }
        }
        item { PaginationControls(vm.quotesCurrentPage, pageCount(vm.quotesTotalCount)) { vm.loadAdminQuotes(it) } }
    }
    editQuoteItem.value?.let { bot ->
        var phrase by remember(bot) { mutableStateOf(bot.phrase) }
        // Tapping outside and Cancel both only clear the item. Only the confirm button sends the
        // edited phrase.
        AlertDialog(
            onDismissRequest = { editQuoteItem.value = null },
            title = { Text("Фраза бота") },
            text = { OutlinedTextField(phrase, { phrase = it }) },
            confirmButton = {
                TextButton(onClick = { vm.updateBotPhrase(bot.id, phrase); editQuoteItem.value = null }) { Text("Сохранить") }
            },
            dismissButton = { TextButton(onClick = { editQuoteItem.value = null }) { Text("Отмена") } }
        )
    }
}

// At least one page, so the pagination row always has a valid last page.
private fun pageCount(total: Int) = maxOf(1, (total + ADMIN_PAGE_SIZE - 1) / ADMIN_PAGE_SIZE)
