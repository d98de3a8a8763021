/*
 * Shows the sign-in form: login and password fields whose text lives only in this composable, and
 * a button that passes both to vm.login. The callback's message is shown whether or not the login
 * succeeded. Moving on to the main screen is driven elsewhere by vm.isAuthenticated.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.valnedex.hhu67.pw.app.ui.viewmodel.MainViewModel

/**
 * The message that vm.login reports is shown as a toast, so it stays visible when a successful
 * login switches to the main screen.
 */
@Composable
fun LoginScreen(vm: MainViewModel) {
    val ctx = LocalContext.current
    // Plain remember, not rememberSaveable, so the typed login and password are lost if the
    // activity is recreated.
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Вход", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(user, { user = it }, label = { Text("Логин") }, singleLine = true)
        OutlinedTextField(
            pass, { pass = it }, label = { Text("Пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        Spacer(Modifier.height(16.dp))
        // While a login runs, the spinner replaces the button, so a second login cannot start.
        if (vm.isAuthLoading) {
            CircularProgressIndicator()
        } else {
            // Blank fields are sent as they are, and the view model's reply decides the message.
            // The first callback argument is ignored here.
            Button(onClick = { vm.login(user, pass) { _, message -> Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show() } }) {
                Text("Войти")
            }
        }
    }
}
