/*
 * Starts the app by installing the persisted cookie jar and getting this activity's MainViewModel
 * from a factory that gives it the application context. It then shows one of two screens. The
 * choice of screen is read from vm.isAuthenticated each time the content composes, so the login
 * screen and the main screen are never built together.
 */
package com.valnedex.hhu67.pw.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valnedex.hhu67.pw.app.data.network.PersistentCookieJar
import com.valnedex.hhu67.pw.app.data.network.globalCookieJar
import com.valnedex.hhu67.pw.app.ui.screens.LoginScreen
import com.valnedex.hhu67.pw.app.ui.screens.MainAppScreen
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model's ApiService reads the jar when it is created.
        globalCookieJar = PersistentCookieJar(applicationContext)
        // ViewModelProvider keeps one MainViewModel per activity store. The initializer runs only
        // when none exists yet, so a recreated activity gets the same instance and keeps its
        // session state.
        val vm = ViewModelProvider(this, viewModelFactory {
            initializer { MainViewModel(applicationContext) }
        })[MainViewModel::class.java]
        setContent {
            // Dark, as the screens' light grey texts assume.
            MaterialTheme(colorScheme = darkColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    // Authenticated sessions get the main screen with its tabs. Every other state,
                    // including a failed login, stays on the login form.
                    if (vm.isAuthenticated) MainAppScreen(vm) else LoginScreen(vm)
                }
            }
        }
    }
}
