/*
 * Turns deleting one bot phrase into a no-argument callback that passes the held phrase's id to
 * the view model.
 */
package com.valnedex.hhu67.pw.app.ui.components

import com.valnedex.hhu67.pw.app.data.models.AnswerBot
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

class DeleteBotPhraseAction(
    private val vm: MainViewModel,
    private val q: AnswerBot
) : () -> Unit {
    override fun invoke() {
        vm.deleteBotPhrase(q.id)
    }
}
