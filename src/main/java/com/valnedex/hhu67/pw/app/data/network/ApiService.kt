/*
 * Declares the backend's HTTP endpoints as a Retrofit interface and builds the clients that call
 * them. Login posts credentials and client details as a form; most list endpoints page with limit
 * and offset query parameters. Uploads send a file plus name and description as multipart parts,
 * and updates and deletes send form fields. Calls that return Response<ResponseBody> leave status
 * and body handling to the caller. create() wires in the shared globalCookieJar, so cookies that
 * login responses set are sent on later calls from that client.
 */
package com.valnedex.hhu67.pw.app.data.network

import com.valnedex.hhu67.pw.app.data.models.AnswerAdminList
import com.valnedex.hhu67.pw.app.data.models.AnswerBotList
import com.valnedex.hhu67.pw.app.data.models.AnswerList
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Must be assigned before ApiService.create() runs; reading it earlier throws
 * UninitializedPropertyAccessException. Every client built by create() shares this one jar.
 */
lateinit var globalCookieJar: PersistentCookieJar

interface ApiService {

    /**
     * browser has a default so callers can omit it, but ip, country and city must be passed.
     */
    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(
        @Field("username") user: String, 
        @Field("password") pass: String,
        @Field("browser") browser: String = "Android Kotlin Client",
        @Field("ip") ip: String,
        @Field("country") country: String,
        @Field("city") city: String
    ): Response<ResponseBody>
    /**
     * limit and offset go into the query string unchanged; how the server pages with them is up to
     * the server.
     */
    @GET("api/get/list")
    suspend fun getImages(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerList

    @GET("api/get/video/list")
    suspend fun getVideo(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerList

    @GET("api/get/audio/list")
    suspend fun getAudio(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerList

    /**
     * The trailing slash is part of the path Retrofit appends to the base URL, so it is sent as
     * written.
     */
    @GET("api/get/bot/list/")
    suspend fun getBotQuotes(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerBotList

    @GET("api/get/admin/list/")
    suspend fun getUsers(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerAdminList

    /**
     * The file part gets no name in the annotation because MultipartBody.Part carries its own
     * headers; name and des become named parts.
     */
    @Multipart
    @POST("api/post/user/")
    suspend fun uploadImage(
        @Part image: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("des") des: RequestBody
    ): Response<ResponseBody>

    @Multipart
    @POST("api/post/video/user/")
    suspend fun uploadVideo(
        @Part video: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("des") des: RequestBody
    ): Response<ResponseBody>

    @Multipart
    @POST("api/post/audio/user/")
    suspend fun uploadAudio(
        @Part audio: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("des") des: RequestBody
    ): Response<ResponseBody>

    /**
     * Edits identify entries by their integer id, sent as a form field.
     */
    @FormUrlEncoded
    @POST("api/post/delete/bot/")
    suspend fun deleteBotPhrase(
        @Field("id") id: Int
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/update/bot/")
    suspend fun updateBotPhrase(
        @Field("id") id: Int,
        @Field("phrase") phrase: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/delete/")
    suspend fun deleteImage(
        @Field("id") id: Int
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/delete/audio/")
    suspend fun deleteAudio(
        @Field("id") id: Int
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/delete/video/")
    suspend fun deleteVideo(
        @Field("id") id: Int
    ): Response<ResponseBody>

    /**
     * Users are deleted by username, not by id.
     */
    @FormUrlEncoded
    @POST("api/post/delete/admin/user/")
    suspend fun deleteUser(
        @Field("username") username: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/update/")
    suspend fun updateImage(
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("des") des: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/update/audio/")
    suspend fun updateAudio(
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("des") des: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/update/video/")
    suspend fun updateVideo(
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("des") des: String
    ): Response<ResponseBody>

    companion object {
        // Each call builds a new OkHttpClient and Retrofit instance with 60-second connect and
        // read timeouts. Retrofit's baseUrl throws IllegalArgumentException unless the URL ends in
        // "/", which holds for the fallback and must hold for any backend.url property value.
        fun create(): ApiService {
            val okHttp = OkHttpClient.Builder()
                .cookieJar(globalCookieJar)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("backend.url", "https://backend.example/"))
                .client(okHttp)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit.create(ApiService::class.java)
        }

        // This client has no cookie jar and keeps OkHttp's default timeouts, so the backend
        // session cookie is never sent to the geolocation service.
        fun createIpService(): IpService {
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("geo.url", "https://geo.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return retrofit.create(IpService::class.java)
        }
    }
}
