package com.valnedex.hhu67.pw.app.data.models

import com.google.gson.annotations.SerializedName

// Фраза для бота
data class AnswerBot(
    @SerializedName("id") val id: Int,
    @SerializedName("phrase") val phrase: String
)
