package com.valnedex.hhu67.pw.app.ui.components

import androidx.compose.runtime.MutableState

import com.valnedex.hhu67.pw.app.data.models.AnswerBot

/**
 * Writing this entry into the shared state marks it as being edited.
 */
class EditQuoteItemSetter(
    private val bot: AnswerBot,
    private val state: MutableState<AnswerBot?>
) : () -> Unit {
    override fun invoke() {
        // Sets the quote being edited through the delegated state
        state.value = bot
    }
}
