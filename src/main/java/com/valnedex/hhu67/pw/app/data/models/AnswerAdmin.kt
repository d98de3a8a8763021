package com.valnedex.hhu67.pw.app.data.models

import com.google.gson.annotations.SerializedName

// Пользователь на сервере
data class AnswerAdmin(
    @SerializedName("id") val id: Int,
    @SerializedName("username") val username: String,
    @SerializedName("ip") val ip: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("is_admin") val isAdmin: Boolean
)
