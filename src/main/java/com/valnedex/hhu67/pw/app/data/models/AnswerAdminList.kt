package com.valnedex.hhu67.pw.app.data.models

import com.google.gson.annotations.SerializedName

// Ответ от сервера со списком пользователей
data class AnswerAdminList(
    @SerializedName("total") val total: Int,
    @SerializedName("items") val items: List<AnswerAdmin>?
)
