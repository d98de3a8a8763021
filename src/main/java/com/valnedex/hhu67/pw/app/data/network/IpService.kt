/*
 * Fetches IP geolocation details from the configured service's root path.
 */
package com.valnedex.hhu67.pw.app.data.network

import com.valnedex.hhu67.pw.app.data.models.IpInfo
import retrofit2.http.GET

interface IpService {
    @GET("/")
    suspend fun getIpInfo(): IpInfo
}
