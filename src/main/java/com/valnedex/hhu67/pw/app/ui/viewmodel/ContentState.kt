/*
 * Represents loading a media list: in progress, loaded items, or an error message.
 */
package com.valnedex.hhu67.pw.app.ui.viewmodel

import com.valnedex.hhu67.pw.app.data.models.AnswerGet

sealed interface ContentState {
    object Loading : ContentState
    data class SuccessItems(val items: List<AnswerGet>) : ContentState
    data class Error(val message: String) : ContentState
}
