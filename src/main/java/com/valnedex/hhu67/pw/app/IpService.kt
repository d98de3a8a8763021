package com.valnedex.hhu67.pw.app

import com.valnedex.hhu67.pw.app.data.models.IpInfo
import retrofit2.http.GET

// Retrofit ДЛЯ ПОЛУЧЕНИЯ IP
interface IpService {
    /**
     * The leading slash resolves to the host root, ignoring any base URL path.
     */
    @GET("/")
    suspend fun getIpInfo(): IpInfo
}
