package com.valnedex.hhu67.pw.app.ui.components

import com.valnedex.hhu67.pw.app.data.models.AnswerBot
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

/**
 * Deletes the captured phrase through the view model by its id.
 */
public class DeleteBotPhraseAction (
    private val vm: MainViewModel,
    private val q: AnswerBot
) : () -> Unit {
    public override fun invoke(): Unit {
        vm.deleteBotPhrase(q.id)
    }
}
