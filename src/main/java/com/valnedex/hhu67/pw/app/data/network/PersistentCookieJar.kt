/*
 * Keeps cookies in memory for every backend request and persists only the cookie named "token" in
 * private SharedPreferences. At construction the saved token is parsed back into the store, so a
 * session survives restarts. clear() empties both copies.
 */
package com.valnedex.hhu67.pw.app.data.network

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class PersistentCookieJar(context: Context) : CookieJar {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_cookies", Context.MODE_PRIVATE)
    private val cookieStore = mutableListOf<Cookie>()

    init {
        val savedCookieString = prefs.getString("token_cookie", null)
        if (!savedCookieString.isNullOrEmpty()) {
            // Parsing is checked against the fixed backend URL; when parse returns null, nothing
            // is restored.
            val cookie = Cookie.parse("https://backend.example/".toHttpUrl(), savedCookieString)
            if (cookie != null) {
                cookieStore.add(cookie)
            }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val tokenCookie = cookies.find { it.name == "token" }
        tokenCookie?.let {
            prefs.edit { putString("token_cookie", it.toString()) }
        }
        
        // Update in-memory store
        cookieStore.removeAll { existing -> cookies.any { it.name == existing.name } }
        cookieStore.addAll(cookies)
    }

    // All stored cookies are sent regardless of the request URL, as a copy that a later save
    // leaves as it is
    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieStore.toList()
    }

    @Synchronized
    fun clear() {
        cookieStore.clear()
        prefs.edit { clear() }
    }
}
