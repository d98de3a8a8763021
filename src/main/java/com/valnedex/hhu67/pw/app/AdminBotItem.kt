/*
 * Draws one row of the bot phrase list, with the phrase text first, then an edit button and a red
 * delete button. Both click handlers come from helper functions that receive this bot. The edit
 * helper also gets the caller's editQuoteItem state, so whatever it writes there is seen by the
 * screen that owns that state.
 */
package com.valnedex.hhu67.pw.app

import com.valnedex.hhu67.pw.app.data.models.AnswerBot
import com.valnedex.hhu67.pw.app.ui.components.DeleteBotPhraseAction
import com.valnedex.hhu67.pw.app.ui.components.EditQuoteItemSetter
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.AdminBotItem(
    vm: MainViewModel,
    bot: AnswerBot,
    editQuoteItem: MutableState<AnswerBot?>
) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the text all the width the two icon buttons leave. This keeps the buttons
        // at the row's end, and a long phrase wraps instead of pushing them off.
        Text(bot.phrase, Modifier.weight(1f))
        // opens the edit dialog for this phrase
        IconButton(onClick = EditQuoteItemSetter(bot, editQuoteItem)) {
            Icon(
                Icons.Default.Edit,
                contentDescription = null
            )
        }
        // Only the view model and this bot are passed here, so the delete helper has no access to
        // the edit state.
        IconButton(onClick = DeleteBotPhraseAction(vm, bot)) {
            Icon(
                Icons.Default.Delete,
                contentDescription = null,
                tint = Color.Red
            )
        }
    }
}
