/*
 * Lists the four sections, each carrying the title that is shown for it.
 */
package com.valnedex.hhu67.pw.app.ui.viewmodel

/**
 * The screen's sections; the title is the top bar's text and the drawer's word for it.
 */
enum class AppTab(val title: String) {
    IMAGES("Изображения"),
    AUDIO("Аудизаписи"),
    VIDEO("Видеозаписи"),
    ADMIN("Admin")
}
