/*
 * Declares the Retrofit HTTP API for login, user admin, media (images, videos and audio) and bot
 * phrases, plus the factories that build it. Every method is a suspend call. List reads take limit
 * and offset and are parsed by Gson into list models, while writes return the raw Response so
 * callers check the status themselves. create() wires a shared cookie jar and 60 s timeouts into
 * the main client, and createIpService() builds a separate client that looks up the caller's IP
 * details.
 */
package com.valnedex.hhu67.pw.app

import com.valnedex.hhu67.pw.app.data.models.AnswerAdminList
import com.valnedex.hhu67.pw.app.data.models.AnswerBotList
import com.valnedex.hhu67.pw.app.data.models.AnswerList
import com.valnedex.hhu67.pw.app.data.network.globalCookieJar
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

// --- ОСНОВНОЙ API ---
interface ApiService {

    // --- AUTH & USERS ---
    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(
        @Field("username") user: String,
        @Field("password") pass: String,
        @Field("browser") browser: String = "Android Kotlin Client",
        @Field("ip") ip: String, // Отправляем полученный IP
        @Field("country") country: String,
        @Field("city") city: String
    ): Response<ResponseBody>

    /**
     * Paging uses limit and offset, so limit 20 with offset 40 asks for the third page. The total
     * in the result tells when to stop; for example, offset 40 plus 20 items reaches a total of
     * 60. Because the return type is a body model, a non-2xx status throws instead of returning.
     */
    @GET("api/get/admin/list/")
    suspend fun getUsers(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerAdminList

    /**
     * Removes a user by username rather than by id. A failed status comes back in the Response and
     * does not throw.
     */
    @FormUrlEncoded
    @POST("api/post/delete/admin/user/")
    suspend fun deleteUser(@Field("username") username: String): Response<ResponseBody>

    // --- IMAGES ---
    @GET("api/get/list")
    suspend fun getImages(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerList

    /**
     * The annotation gives the file part no name, so the MultipartBody.Part passed in must carry
     * its own form name and filename. The name and des values travel as separate text parts.
     */
    @Multipart
    @POST("api/post/user/")
    suspend fun uploadImage(
        @Part image: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("des") des: RequestBody
    ): Response<ResponseBody>

    /**
     * Sends id with the new name and des as a form body. Both text fields are required, so an
     * unchanged value has to be sent again.
     */
    @FormUrlEncoded
    @POST("api/post/update/")
    suspend fun updateImage(
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("des") des: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/delete/")
    suspend fun deleteImage(@Field("id") id: Int): Response<ResponseBody>

    // --- VIDEOS ---
    @GET("api/get/video/list")
    suspend fun getVideo(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerList

    @Multipart
    @POST("api/post/video/user/")
    suspend fun uploadVideo(
        @Part video: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("des") des: RequestBody
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/update/video/")
    suspend fun updateVideo(
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("des") des: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/delete/video/")
    suspend fun deleteVideo(@Field("id") id: Int): Response<ResponseBody>

    // --- AUDIOS ---
    @GET("api/get/audio/list")
    suspend fun getAudio(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerList

    @Multipart
    @POST("api/post/audio/user/")
    suspend fun uploadAudio(
        @Part audio: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("des") des: RequestBody
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/update/audio/")
    suspend fun updateAudio(
        @Field("id") id: Int,
        @Field("name") name: String,
        @Field("des") des: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/delete/audio/")
    suspend fun deleteAudio(@Field("id") id: Int): Response<ResponseBody>

    // --- BOT QUOTES ---
    @GET("api/get/bot/list/")
    suspend fun getBotQuotes(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): AnswerBotList

    /**
     * Bot phrases carry only a phrase, so this update has no name or des fields.
     */
    @FormUrlEncoded
    @POST("api/post/update/bot/")
    suspend fun updateBotPhrase(
        @Field("id") id: Int,
        @Field("phrase") phrase: String
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("api/post/delete/bot/")
    suspend fun deleteBotPhrase(@Field("id") id: Int): Response<ResponseBody>

    companion object {
        // Получаем основной API
        fun create(): ApiService {
            // Connect and read timeouts are 60 s each. The cookie jar is shared, so any cookies it
            // holds after login are offered on later calls from this client.
            val client = OkHttpClient.Builder()
                .cookieJar(globalCookieJar) // Подключаем наш кеш для кук
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()

            return Retrofit.Builder()
                .baseUrl("https://api.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
        // Получаем API для IP сервера
        fun createIpService(): IpService {
            // Builds its own Retrofit without the cookie client above, so the IP lookup sends no
            // stored cookies and uses Retrofit's default OkHttpClient.
            return Retrofit.Builder()
                .baseUrl("https://ip.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IpService::class.java)
        }
    }
}
