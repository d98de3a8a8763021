package com.valnedex.hhu67.pw.app.data.models

import com.google.gson.annotations.SerializedName

// Один элемент списка (Картинка, Аудио или Видео)
data class AnswerGet(
    @SerializedName("id") val id: Int,
    @SerializedName("link") val link: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("des") val des: String?
)
