/*
 * Shows a back button, a "page / total" label and a forward button. The wanted page is reported
 * through onPageChange, and the row keeps no page of its own.
 */
package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pages are counted from 0; the row shows them from 1.
 */
@Composable
fun PaginationControls(page: Int, totalPages: Int, onPageChange: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Back is disabled on page 0, so this row never asks for page -1.
        TextButton(onClick = { onPageChange(page - 1) }, enabled = page > 0) { Text("Назад") }
        Text("${page + 1} / $totalPages", Modifier.padding(horizontal = 16.dp))
        // On page 1 of 2 pages, 1 < 2 - 1 fails, so forward is disabled on the last page.
        TextButton(onClick = { onPageChange(page + 1) }, enabled = page < totalPages - 1) { Text("Вперёд") }
    }
}
