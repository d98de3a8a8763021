package com.valnedex.hhu67.pw.app.data.models

import com.google.gson.annotations.SerializedName

// Ответ от сервера IP
data class IpInfo(
    @SerializedName("ip") val ip: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("city") val city: String?
)
