/*
 * Holds the app's whole UI state as Compose snapshot state and updates it from ApiService calls
 * launched in viewModelScope. The authentication and admin flags are mirrored into the
 * "auth_session" preferences so they survive restarts. When a stored session exists, init
 * re-checks the role before the first tab loads. selectTab is the entry point for content: it
 * resets paging and routes to either the media loader or the two admin loaders, and each mutating
 * call reloads its list afterwards. Audio playback is only index bookkeeping over audioPlaylist,
 * which is replaced whenever an audio page loads.
 */
package com.valnedex.hhu67.pw.app.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valnedex.hhu67.pw.app.data.models.AnswerAdmin
import com.valnedex.hhu67.pw.app.data.models.AnswerBot
import com.valnedex.hhu67.pw.app.data.models.AnswerGet
import com.valnedex.hhu67.pw.app.data.models.IpInfo
import com.valnedex.hhu67.pw.app.data.network.ApiService
import com.valnedex.hhu67.pw.app.data.network.IpService
import com.valnedex.hhu67.pw.app.data.network.globalCookieJar
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Takes a Context only to open the preferences file; it is a constructor parameter and is not kept
 * as a field.
 */
class MainViewModel(appContext: Context) : ViewModel() {
    /**
     * Private preferences file that backs the session flags; logout wipes every key in it.
     */
    private val authPrefs: SharedPreferences = appContext.getSharedPreferences("auth_session", Context.MODE_PRIVATE)
    private val api: ApiService = ApiService.create()
    private val ipApi: IpService = ApiService.createIpService()

    /**
     * Starts from the stored preference, so a returning user begins authenticated without a login
     * call; login and logout keep the stored copy in step.
     */
    var isAuthenticated by mutableStateOf(authPrefs.getBoolean("is_auth", false))
    /**
     * The stored value is only a starting point: checkRoleAndRestore may overwrite it once the
     * server answers.
     */
    var isAdmin by mutableStateOf(authPrefs.getBoolean("is_admin", false))
    var isAuthLoading by mutableStateOf(false)
    var currentTab by mutableStateOf(AppTab.IMAGES)

    // Images/Audio/Video Lists
    var state by mutableStateOf<ContentState>(ContentState.Loading)
    /**
     * Zero-based page index; loadMediaData multiplies it by the tab's page size to get the request
     * offset.
     */
    var currentPage by mutableIntStateOf(0)
    /**
     * Total item count reported by the server for the current tab, not the size of the loaded
     * page.
     */
    var totalItemsCount by mutableIntStateOf(0)

    // UI Preview control
    var previewMediaItem by mutableStateOf<AnswerGet?>(null)
    var isPreviewVideo by mutableStateOf(false)

    // Audio Playlist control
    var audioPlaylist by mutableStateOf<List<AnswerGet>>(emptyList())
    /**
     * -1 means no track is selected; any other value indexes into audioPlaylist.
     */
    var currentAudioIndex by mutableIntStateOf(-1)
    var isAudioPlaying by mutableStateOf(false)

    // Admin Tabs Data
    var adminUsers by mutableStateOf<List<AnswerAdmin>>(emptyList())
    var usersTotalCount by mutableIntStateOf(0)
    var usersCurrentPage by mutableIntStateOf(0)

    var adminQuotes by mutableStateOf<List<AnswerBot>>(emptyList())
    var quotesTotalCount by mutableIntStateOf(0)
    var quotesCurrentPage by mutableIntStateOf(0)

    // Modes Triggers
    var patriotModeActive by mutableStateOf(false)
    var showPatriotDialog by mutableStateOf(false)
    var inoagentModeActive by mutableStateOf(false)
    var showInoagentDialog by mutableStateOf(false)

    /**
     * Only a restored session triggers the network role check; an instance without stored auth
     * loads nothing until login.
     */
    init {
        if (isAuthenticated) {
            checkRoleAndRestore()
        }
    }

    /**
     * Infers the role from whether getUsers(1, 0) succeeds: success means admin and HTTP 403 means
     * ordinary user. Any other HTTP code or a network failure leaves isAdmin at its stored value,
     * and the images tab is loaded in every case.
     */
    private fun checkRoleAndRestore() {
        viewModelScope.launch {
            // Способ проверки роли: попытка запросить список пользователей
            try {
                api.getUsers(1, 0)
                isAdmin = true
                authPrefs.edit().putBoolean("is_admin", true).apply()
            } catch (e: HttpException) {
                if (e.code() == 403) {
                    // Ответ 403 Forbidden означает простого пользователя
                    isAdmin = false
                    authPrefs.edit().putBoolean("is_admin", false).apply()
                }
            } catch (e: Exception) {
                // Прочие ошибки игнорируются
            }
            selectTab(AppTab.IMAGES)
        }
    }

    /**
     * Fetches IP metadata, posts the credentials with it, then probes the role as the restore path
     * does, except that here any failure of the probe counts as ordinary user. Results are
     * reported through onResult, and isAuthLoading is reset by the finally block whichever way the
     * sequence ends.
     */
    fun login(user: String, pass: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            isAuthLoading = true
            try {
                // Получаем метаданные IP, при ошибке подставляем значения по умолчанию
                val ipInfo = try {
                    ipApi.getIpInfo()
                } catch (_: Exception) {
                    // The lookup is best-effort, so a failure here falls back to placeholder
                    // values and login continues.
                    IpInfo(ip = "127.0.0.1", country = "Unknown", city = "Unknown")
                }

                // Fields of a successful lookup may still be null, so each one gets the same
                // placeholder on its own.
                val resp = api.login(
                    user = user,
                    pass = pass,
                    ip = ipInfo.ip ?: "127.0.0.1",
                    country = ipInfo.country ?: "Unknown",
                    city = ipInfo.city ?: "Unknown"
                )

                // Only the HTTP status decides success; the response body is not read.
                if (resp.isSuccessful) {
                    isAuthenticated = true
                    authPrefs.edit().putBoolean("is_auth", true).apply()
                    
                    // Вычисляем роль: пробуем запросить пользователей
                    try {
                        api.getUsers(1, 0)
                        isAdmin = true
                        authPrefs.edit().putBoolean("is_admin", true).apply()
                        onResult(true, "Вход выполнен: Администратор")
                    } catch (e: Exception) {
                        // Любая ошибка при запросе пользователей означает вход Пользователем
                        isAdmin = false
                        authPrefs.edit().putBoolean("is_admin", false).apply()
                        onResult(true, "Вход выполнен: Пользователь")
                    }
                    
                    // Resets paging and starts loading images for the new session.
                    selectTab(AppTab.IMAGES)
                } else {
                    onResult(false, "Неверный логин или пароль")
                }
            } catch (e: Exception) {
                // Reached when the login call itself fails, for example with no network; the fixed
                // text is used when the exception has no message.
                onResult(false, e.localizedMessage ?: "Ошибка сети")
            } finally {
                isAuthLoading = false
            }
        }
    }

    /**
     * Clears the cookies and every stored preference, so the next start is unauthenticated; loaded
     * lists and audioPlaylist stay as they are, and only the selection and page are reset.
     */
    fun logout() {
        globalCookieJar.clear()
        authPrefs.edit().clear().apply()
        isAuthenticated = false
        isAdmin = false
        currentTab = AppTab.IMAGES
        dismissAudio()
        currentPage = 0
    }

    /**
     * Every tab switch restarts at page zero. The admin tab loads users and quotes, each from
     * their own page zero, and does not touch the media state.
     */
    fun selectTab(tab: AppTab) {
        currentTab = tab
        currentPage = 0
        if (tab == AppTab.ADMIN) {
            loadAdminUsers(0)
            loadAdminQuotes(0)
        } else {
            loadMediaData(0)
        }
    }

    /**
     * state becomes Loading and currentPage is updated before the request starts, so the UI
     * reflects the new page at once. Images and audio use 20 items per page and video uses 10, so
     * page 3 gives offset 60 for images but 30 for video. On the admin tab no branch matches and
     * state stays Loading.
     */
    fun loadMediaData(page: Int = currentPage) {
        state = ContentState.Loading
        currentPage = page
        viewModelScope.launch {
            try {
                when (currentTab) {
                    AppTab.IMAGES -> {
                        val limit = 20
                        val res = api.getImages(limit = limit, offset = page * limit)
                        totalItemsCount = res.total
                        state = ContentState.SuccessItems(res.items ?: emptyList())
                    }
                    AppTab.AUDIO -> {
                        val limit = 20
                        val res = api.getAudio(limit = limit, offset = page * limit)
                        totalItemsCount = res.total
                        val list = res.items ?: emptyList()
                        // The player navigates within this page only, because the list is replaced
                        // on every audio page load.
                        audioPlaylist = list
                        state = ContentState.SuccessItems(list)
                    }
                    AppTab.VIDEO -> {
                        // Меньший лимит страницы для видео
                        val limit = 10
                        val res = api.getVideo(limit = limit, offset = page * limit)
                        totalItemsCount = res.total
                        state = ContentState.SuccessItems(res.items ?: emptyList())
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                // Any failure replaces the list with an error state; totalItemsCount keeps its
                // previous value.
                state = ContentState.Error(e.localizedMessage ?: "Ошибка загрузки")
            }
        }
    }

    // Admin paging loaders
    fun loadAdminUsers(page: Int) {
        // Fixed page size of 20. usersCurrentPage changes only after a successful response, so on
        // failure the previous page and list stay shown.
        viewModelScope.launch {
            try {
                val res = api.getUsers(20, page * 20)
                adminUsers = res.items ?: emptyList()
                usersTotalCount = res.total
                usersCurrentPage = page
            } catch (_: Exception) {}
        }
    }

    /**
     * Same paging scheme as users: page 2 requests offset 40, and quotesCurrentPage changes only
     * on success.
     */
    fun loadAdminQuotes(page: Int) {
        viewModelScope.launch {
            try {
                val res = api.getBotQuotes(20, page * 20)
                adminQuotes = res.items ?: emptyList()
                quotesTotalCount = res.total
                quotesCurrentPage = page
            } catch (_: Exception) {}
        }
    }

    // Плеер Audio
    fun playAudioTrack(index: Int) {
        // Out-of-range indexes are ignored, including any call while the playlist is empty.
        if (index >= 0 && index < audioPlaylist.size) {
            currentAudioIndex = index
            isAudioPlaying = true
        }
    }

    fun dismissAudio() {
        currentAudioIndex = -1
        isAudioPlaying = false
    }

    /**
     * Wraps around: from the last track it goes to 0, and from -1 (nothing selected) it also
     * starts at 0.
     */
    fun nextAudio() {
        if (audioPlaylist.isNotEmpty()) {
            currentAudioIndex = (currentAudioIndex + 1) % audioPlaylist.size
            isAudioPlaying = true
        }
    }

    /**
     * Wraps backwards: from 0 or from -1 it jumps to the last track, so a playlist of size 5 gives
     * index 4.
     */
    fun prevAudio() {
        if (audioPlaylist.isNotEmpty()) {
            currentAudioIndex = if (currentAudioIndex - 1 < 0) audioPlaylist.size - 1 else currentAudioIndex - 1
            isAudioPlaying = true
        }
    }

    // Delete & Update
    fun deleteItem(id: Int) {
        // The endpoint is chosen by the current tab, so the id must come from the list on screen.
        // After success the preview closes and the same page reloads; a failure leaves everything
        // unchanged.
        viewModelScope.launch {
            try {
                when (currentTab) {
                    AppTab.IMAGES -> api.deleteImage(id)
                    AppTab.AUDIO -> api.deleteAudio(id)
                    AppTab.VIDEO -> api.deleteVideo(id)
                    else -> {}
                }
                previewMediaItem = null
                loadMediaData(currentPage)
            } catch (_: Exception) {}
        }
    }

    /**
     * Same flow as deleteItem, but sends the new name and description instead.
     */
    fun updateItem(id: Int, name: String, des: String) {
        viewModelScope.launch {
            try {
                when (currentTab) {
                    AppTab.IMAGES -> api.updateImage(id, name, des)
                    AppTab.AUDIO -> api.updateAudio(id, name, des)
                    AppTab.VIDEO -> api.updateVideo(id, name, des)
                    else -> {}
                }
                previewMediaItem = null
                loadMediaData(currentPage)
            } catch (_: Exception) {}
        }
    }

    // Admin methods
    fun deleteUser(username: String) {
        // Reloads the page that was shown, so the removed user disappears without changing
        // position; errors are dropped.
        viewModelScope.launch {
            try {
                api.deleteUser(username)
                loadAdminUsers(usersCurrentPage)
            } catch (_: Exception) {}
        }
    }

    /**
     * On success the current quotes page is reloaded to show the edited phrase; errors are
     * dropped.
     */
    fun updateBotPhrase(id: Int, phrase: String) {
        viewModelScope.launch {
            try {
                api.updateBotPhrase(id, phrase)
                loadAdminQuotes(quotesCurrentPage)
            } catch (_: Exception) {}
        }
    }

    /**
     * Same reload-on-success pattern as updateBotPhrase.
     */
    fun deleteBotPhrase(id: Int) {
        viewModelScope.launch {
            try {
                api.deleteBotPhrase(id)
                loadAdminQuotes(quotesCurrentPage)
            } catch (_: Exception) {}
        }
    }

    // Modes
    fun startPatriotMode() {
        // Sets only the active flag; showPatriotDialog is separate and is not changed here.
        patriotModeActive = true
    }

    fun startInoagentMode() {
        inoagentModeActive = true
    }

    /**
     * Sends the file bytes plus the name and description as plain-text parts. The file's form
     * field is "image", "audio" or "video" depending on the tab, and after an upload the list
     * reloads from page 0 rather than the current page.
     */
    fun uploadMedia(bytes: ByteArray, fileName: String, name: String, des: String) {
        viewModelScope.launch {
            // Set inside the coroutine, before the request parts are built, so the list shows
            // Loading for the whole upload.
            state = ContentState.Loading
            try {
                val requestFile = bytes.toRequestBody("multipart/form-data".toMediaTypeOrNull())
                val namePart = name.toRequestBody("text/plain".toMediaTypeOrNull())
                val desPart = des.toRequestBody("text/plain".toMediaTypeOrNull())

                when (currentTab) {
                    AppTab.IMAGES -> {
                        val multipart = MultipartBody.Part.createFormData("image", fileName, requestFile)
                        api.uploadImage(multipart, namePart, desPart)
                    }
                    AppTab.AUDIO -> {
                        val multipart = MultipartBody.Part.createFormData("audio", fileName, requestFile)
                        api.uploadAudio(multipart, namePart, desPart)
                    }
                    AppTab.VIDEO -> {
                        val multipart = MultipartBody.Part.createFormData("video", fileName, requestFile)
                        api.uploadVideo(multipart, namePart, desPart)
                    }
                    else -> {}
                }
                loadMediaData(0)
            } catch (e: Exception) {
                // Upload failures replace the list with an error; the list is not reloaded.
                state = ContentState.Error("Ошибка загрузки: ${e.localizedMessage}")
            }
        }
    }
}
