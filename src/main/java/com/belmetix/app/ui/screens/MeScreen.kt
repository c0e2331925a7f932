/*
 * Account page with a header card showing name, balance, gems and a log-out button. While signed
 * out it also shows a login or register form and Google sign-in. Entries below open dialogs or the
 * invite screen. Login state starts from ApiClient and lives in local states shared with the login
 * coroutines, which also receive onLoginClick. Balance and gems are fetched once on entry, and
 * only if already signed in. A single string state chooses which dialog is open. The settings
 * dialog writes the chosen language through LanguageStore.
 */
package com.belmetix.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belmetix.app.R
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.CredentialStore
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.theme.BgGray
import com.belmetix.app.ui.theme.Orange500
import com.belmetix.app.ui.theme.Slate900
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.launch

@Composable
fun MeScreen(onNavigateInvite: () -> Unit, onLoginClick: () -> Unit = {}) {
    val context = LocalContext.current
    // Delegated read, so changing the language in settings recomposes every label on this screen.
    val isEnglish by LanguageStore.isEnglish
    val scope = rememberCoroutineScope()
    // Holds a Float: fetchBalance results are written into it, and logout resets it to 0f.
    val balance = remember(calculation = MeScreenBalanceStateFactory)
    // Holds the gem count, filled from fetchMe's gems and reset to 0 on logout.
    val gems = remember(calculation = MeScreenGemsStateFactory)
    // Read from ApiClient once, on first composition. Afterwards it is changed by the logout
    // button and by the login coroutines that receive it.
    val isLoggedIn = remember { mutableStateOf(ApiClient.isLoggedIn()) }
    // Blank when ApiClient has no current username. The login coroutines receive this state along
    // with the others.
    val displayName = remember { mutableStateOf(ApiClient.currentUsername() ?: "") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val isRegisterMode = remember { mutableStateOf(false) }
    val loginError = remember { mutableStateOf<String?>(null) }
    // An empty string means no Google error. Unlike loginError, it is not nullable, so the check
    // below uses isNotEmpty.
    val googleLoginError = remember { mutableStateOf("") }
    // "wallet" / "vip" / "service" / "settings"; empty = no dialog
    var dialog by remember { mutableStateOf("") }

    // Runs once per entry into composition. When signed out, nothing is fetched and the header
    // keeps its initial values. A null result from either call leaves that value unchanged.
    LaunchedEffect(Unit) {
        if (isLoggedIn.value) {
            ApiClient.fetchBalance()?.let { balance.value = it }
            ApiClient.fetchMe()?.let { gems.value = it.gems }
        }
    }

    // Receives the Google sign-in activity's result. getResult throws ApiException when the
    // sign-in fails or is cancelled, which is caught below and shown with its status code.
    val googleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
            scope.launch {
                // A missing ID token is passed as an empty string. The coroutine runs on the
                // screen scope with the account, the success callback and the states it is handed.
                MeScreenGoogleLoginCoroutine(account.idToken ?: "", account, onLoginClick, isLoggedIn, displayName, balance, gems, googleLoginError)()
            }
        } catch (e: ApiException) {
            // The message uses the language in effect at the time of the failure.
            googleLoginError.value = if (isEnglish) "Google sign-in failed (${e.statusCode})" else "Google 登录失败（${e.statusCode}）"
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BgGray)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        // ── 头部 ──
        Card(
            onClick = MeCardEmptyClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Orange500),
        ) {
            Column(Modifier.padding(16.dp)) {
                // Signed in, this shows the stored display name, which may be blank. Signed out,
                // it shows a fixed label.
                Text(
                    if (isLoggedIn.value) displayName.value else (if (isEnglish) "Not logged in" else "未登录"),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The Float is appended with Kotlin's default formatting, so a zero balance reads
                // "0.0".
                Text((if (isEnglish) "Balance: " else "余额：") + balance.value, color = Color.White)
                Text((if (isEnglish) "Gems: " else "宝石：") + gems.value, color = Color.White)
                // Signed in, the button logs out: it calls ApiClient.logout and
                // CredentialStore.clear, then resets the local states so the header and form
                // switch back at once. displayName is left as it is and stays hidden while signed
                // out. Signed out, the button does nothing; signing in goes through the form
                // below.
                Button(
                    onClick = if (isLoggedIn.value) {
                        {
                            ApiClient.logout()
                            CredentialStore.clear(context)
                            isLoggedIn.value = false
                            balance.value = 0f
                            gems.value = 0
                        }
                    } else {
                        MeScreenEmptyClick
                    },
                    content = { HeaderSectionLoginButtonText(isLoggedIn.value, isEnglish)(this) },
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        // ── 登录 / 注册表单 ──
        if (!isLoggedIn.value) {
            OutlinedTextField(
                value = username.value,
                onValueChange = { username.value = it },
                label = { Text(if (isEnglish) "Username" else "用户名") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = { Text(if (isEnglish) "Password" else "密码") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            // Shown only in register mode. The confirm text stays in state when the mode is
            // toggled off; it is just hidden.
            if (isRegisterMode.value) {
                OutlinedTextField(
                    value = confirmPassword.value,
                    onValueChange = { confirmPassword.value = it },
                    label = { Text(if (isEnglish) "Confirm password" else "确认密码") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // loginError is handed to the login coroutine, and any message it holds shows in red
            // above the button.
            loginError.value?.let { Text(it, color = Color.Red) }
            // Each tap launches a new coroutine on the screen scope. The coroutine gets the state
            // objects, including register mode and the confirm field, for both logging in and
            // registering.
            Button(
                onClick = {
                    scope.launch {
                        MeScreenLoginCoroutine(
                            context, onLoginClick, username, password, loginError, isRegisterMode,
                            confirmPassword, isLoggedIn, displayName, balance, gems,
                        )()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(if (isRegisterMode.value) (if (isEnglish) "Register" else "注册") else (if (isEnglish) "Log in" else "登录"))
            }
            // Flipping the mode changes the submit label and the toggle text, and shows or hides
            // the confirm field.
            TextButton(onClick = { isRegisterMode.value = !isRegisterMode.value }) {
                Text(
                    if (isRegisterMode.value) (if (isEnglish) "Have an account? Log in" else "已有账号？去登录")
                    else (if (isEnglish) "No account? Register" else "没有账号？去注册"),
                    color = Orange500,
                )
            }
            // Builds options that ask for an ID token for the web client id stored in resources,
            // plus the email, then starts Google's sign-in activity. The result comes back through
            // googleLauncher above.
            OutlinedButton(
                onClick = {
                    val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()
                    googleLauncher.launch(GoogleSignIn.getClient(context, options).signInIntent)
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(if (isEnglish) "Sign in with Google" else "使用 Google 登录", color = Slate900)
            }
            if (googleLoginError.value.isNotEmpty()) Text(googleLoginError.value, color = Color.Red)
            Spacer(Modifier.height(16.dp))
        }

        // ── 入口 ──
        MeEntry(if (isEnglish) "My Wallet" else "我的钱包") { dialog = "wallet" }
        // Each entry sets dialog to its key, except Invite, which navigates through the caller's
        // callback instead.
        MeEntry(if (isEnglish) "VIP Membership" else "VIP 会员") { dialog = "vip" }
        MeEntry(if (isEnglish) "Invite Friends" else "邀请好友", onNavigateInvite)
        MeEntry(if (isEnglish) "Customer Service" else "在线客服") { dialog = "service" }
        MeEntry(if (isEnglish) "Settings" else "设置") { dialog = "settings" }
    }

    // Any key not listed, including the empty string, draws no dialog. Every dialog closes by
    // resetting dialog to empty, both on dismiss and from its button.
    when (dialog) {
        "wallet" -> AlertDialog(
            onDismissRequest = { dialog = "" },
            confirmButton = { Button(onClick = { dialog = "" }, content = { WalletDialogConfirmLabel(isEnglish)(this) }) },
            title = { Text(if (isEnglish) "My Wallet" else "我的钱包") },
            text = { Text((if (isEnglish) "Balance: " else "余额：") + balance.value) },
        )
        "vip" -> AlertDialog(
            onDismissRequest = { dialog = "" },
            confirmButton = { Button(onClick = { dialog = "" }, content = { VipDialogContactLabel(isEnglish)(this) }) },
            title = { Text(if (isEnglish) "VIP Membership" else "VIP 会员") },
        )
        "service" -> AlertDialog(
            onDismissRequest = { dialog = "" },
            confirmButton = { Button(onClick = { dialog = "" }, content = { ServiceDialogCloseText(isEnglish)(this) }) },
            title = { Text(if (isEnglish) "Customer Service" else "在线客服") },
        )
        "settings" -> {
            // Remembered inside this branch, so it starts from the current language each time the
            // dialog opens. A choice that is dismissed without confirming is discarded.
            val selected = remember { mutableStateOf(if (isEnglish) "English" else "中文") }
            AlertDialog(
                onDismissRequest = { dialog = "" },
                confirmButton = {
                    Button(
                        onClick = SettingDialogConfirmAction({ english ->
                            LanguageStore.set(context, english)
                            // Closed only after LanguageStore.set; the new language then reaches
                            // this screen through LanguageStore.isEnglish.
                            dialog = ""
                        }, selected),
                        content = { SettingDialogOkLabel(selected)(this) },
                    )
                },
                title = { Text(if (isEnglish) "Language" else "语言") },
                text = {
                    Column {
                        // The whole row takes the tap. The radio button has no handler of its own
                        // and only mirrors selected.
                        Row(Modifier.clickable(onClick = SettingDialogLanguageSelect("中文", selected)), verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = selected.value == "中文", onClick = null)
                            Text("中文")
                        }
                        Row(Modifier.clickable(onClick = SettingDialogLanguageSelectAlt("English", selected)), verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = selected.value == "English", onClick = null)
                            Text("English")
                        }
                    }
                },
            )
        }
    }
}

/**
 * The white background and clickable come after the 4dp outer padding, so the gap between entries
 * is neither coloured nor tappable, while the inner 16dp sits inside the tap area.
 */
@Composable
private fun MeEntry(title: String, onClick: () -> Unit) {
    Text(
        title,
        color = Slate900,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(16.dp),
    )
}
