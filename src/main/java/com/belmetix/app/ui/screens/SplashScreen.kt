/*
 * Shows the app's opening screen with a title, a tagline and a credit line, with a start button
 * and an icon badge near the bottom, on a pastel gradient. Each label is in English or Chinese,
 * chosen by LanguageStore.isEnglish. Two one-shot effects run alongside each other: one loads the
 * saved language preference and the other starts a fade-in shared by the texts and the button.
 */
package com.belmetix.app.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.theme.Orange500
import com.belmetix.app.ui.theme.Slate900
import kotlinx.coroutines.delay

@Composable
fun SplashScreen() {
    // 触发加载已保存的语言偏好
    val context = LocalContext.current
    // The holder is read before load has run, so the first frame shows its earlier value; each
    // label reads .value again whenever it recomposes.
    val english = LanguageStore.isEnglish
    // A Unit key runs this once when the screen enters composition, not on each recomposition.
    LaunchedEffect(Unit) {
        LanguageStore.load(context)
    }

    // 简单的淡入展示效果
    var showContent by remember { mutableStateOf(false) }
    // One animated value from 0 to 1 drives the fade for all three texts and the button, so they
    // appear together.
    val alpha by animateFloatAsState(
        targetValue = if (showContent) 1f else 0f,
        label = "splashAlpha"
    )
    // The 200 ms wait lets the first frames draw at alpha 0, so the fade is visible instead of
    // content appearing at full opacity.
    LaunchedEffect(Unit) {
        delay(200)
        showContent = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(Color(0xFFFFE4D6), Color.White, Color(0xFFE0F7FA))
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(32.dp))
            // 标题
            Text(
                text = if (english.value) "Duoduo Comics" else "多多漫画",
                modifier = Modifier.alpha(alpha),
                style = MaterialTheme.typography.headlineLarge.copy(
                    color = Slate900,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = if (english.value) "Read anywhere, anytime" else "随时随地 · 轻松阅读",
                modifier = Modifier.alpha(alpha),
                style = MaterialTheme.typography.headlineMedium.copy(
                    color = Slate900,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = if (english.value) "NORTHWIND LABS Presents" else "NORTHWIND LABS 出品",
                modifier = Modifier.alpha(alpha),
                style = MaterialTheme.typography.bodyMedium.copy(color = Color(0xFF94A3B8))
            )

            // This weighted spacer takes all height left in the column, pushing the button and
            // badge to the bottom edge.
            Spacer(Modifier.weight(1f))

            // 启动按钮（点击暂无动作）
            Button(
                onClick = { },
                modifier = Modifier.alpha(alpha),
                colors = ButtonDefaults.buttonColors(containerColor = Slate900, contentColor = Color.White)
            ) {
                Text(text = if (english.value) "Start exploring" else "开启体验")
                // The icon has a null description because the button text already labels it.
                Icon(
                    imageVector = Icons.Filled.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }
            Spacer(Modifier.height(20.dp))
            // The badge has no alpha modifier, so it shows at full opacity from the first frame.
            RowIcon()
        }
    }
}

/**
 * Padding comes before size, so the 48 dp size bounds the inner area and the clipped circle is 12
 * + 48 + 12 = 72 dp across, with the icon centred in it.
 */
@Composable
private fun RowIcon() {
    // 简易占位图标
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(Color(0xFFFFF0E6))
            .padding(12.dp)
            .size(48.dp),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Description,
            contentDescription = null,
            tint = Orange500
        )
    }
}
