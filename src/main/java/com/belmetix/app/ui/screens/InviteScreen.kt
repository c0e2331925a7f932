/*
 * Shows the user's invite page: their own code with a copy button, four reward figures, the
 * friends already invited, and a field for submitting a friend's code. Stats start as blank
 * placeholders and are replaced by a single fetchInviteStats call when the screen enters
 * composition. Every section reads that one state, so they all update together. Typing and
 * submitting go through inviteCodeInputHandler and inviteSubmitAction, which share the input,
 * error and message states with the field and the two texts under it.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belmetix.app.R
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.theme.BgGray
import com.belmetix.app.ui.theme.Orange500
import com.belmetix.app.ui.theme.Slate600
import com.belmetix.app.ui.theme.Slate900

@Composable
fun InviteScreen(onBack: () -> Unit) {
    // Read through .value during composition, so a language change recomposes this screen's
    // labels.
    val english = LanguageStore.isEnglish.value
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the fetch returns, the page shows a blank code and zeros. If the fetch returns null,
    // these placeholders stay.
    val stats = remember { mutableStateOf(InviteStatsUi("", 0, 0, 0, 0, emptyList())) }
    val inputCode = remember { mutableStateOf("") }
    // A non-null inputError turns the field red and shows the text in red below it. A non-null
    // submitMessage shows below it in the other colour. Both states are handed to the input
    // handler and the submit action.
    val inputError = remember { mutableStateOf<String?>(null) }
    val submitMessage = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the stats are fetched once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        ApiClient.fetchInviteStats()?.let {
            // InviteStatsUi is built by position, so the order matters: code, invitee count, this
            // cycle's reward, total reward, days left, then history mapped to friend name and
            // time.
            stats.value = InviteStatsUi(
                it.invite_code,
                it.invitee_count,
                it.current_cycle_reward,
                it.cumulative_reward,
                it.days_left_in_cycle,
                it.history.map { h -> InviteHistory(h.invitee_name, h.created_at) }
            )
        }
    }

    // Rebuilt on every composition from the current stats, so the figures follow the fetch. Each
    // amount is the number as text, so an invitee count of 3 shows as "3".
    val slots = listOf(
        InviteRewardSlot(if (english) "Friends invited" else "已邀请好友", "${stats.value.invitedCount}"),
        InviteRewardSlot(if (english) "This cycle's reward" else "本期奖励", "${stats.value.currentCycleReward}"),
        InviteRewardSlot(if (english) "Total reward" else "累计奖励", "${stats.value.cumulativeReward}"),
        InviteRewardSlot(if (english) "Days left in cycle" else "本期剩余天数", "${stats.value.daysLeft}"),
    )

    Column(modifier = Modifier.fillMaxSize().background(BgGray)) {
        TopAppBar(
            title = { Text(if (english) "Invite friends" else "邀请好友", color = Color.White) },
            navigationIcon = { BackButtonLambda(onBack, LanguageStore.isEnglish).invoke() },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Orange500)
        )
        Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
            InviteSectionTitle(R.drawable.invite_reward, if (english) "My invite code" else "我的邀请码")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stats.value.code, color = Slate900, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(12.dp))
                // The copy action is rebuilt on each composition with the code currently shown.
                // Before the fetch finishes, that code is the blank placeholder.
                Button(
                    onClick = copyInviteCodeAction(LocalClipboardManager.current, stats.value.code, context),
                    colors = ButtonDefaults.buttonColors(containerColor = Orange500)
                ) {
                    Text(if (english) "Copy" else "复制")
                }
            }

            InviteSectionTitle(R.drawable.invite_howiearn, if (english) "My rewards" else "我的奖励")
            slots.forEach { slot ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(slot.label, color = Slate600, modifier = Modifier.weight(1f))
                    Text(slot.amount, color = Slate900, fontWeight = FontWeight.Bold)
                }
            }

            InviteSectionTitle(R.drawable.invite_guide, if (english) "Invite history" else "邀请记录")
            // An empty history draws no rows, leaving only the section title.
            stats.value.history.forEach { entry ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Text(entry.friend, color = Slate900, modifier = Modifier.weight(1f))
                    Text(entry.time, color = Slate600, fontSize = 12.sp)
                }
            }

            InviteSectionTitle(R.drawable.invite_machine, if (english) "Enter a friend's code" else "填写好友邀请码")
            // Every keystroke goes through the shared handler, which is given the error and
            // message states as well as the text state.
            OutlinedTextField(
                value = inputCode.value,
                onValueChange = inviteCodeInputHandler(inputCode, inputError, submitMessage),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = inputError.value != null,
                placeholder = { Text(if (english) "Invite code" else "邀请码") }
            )
            inputError.value?.let { Text(it, color = Color.Red, fontSize = 12.sp) }
            submitMessage.value?.let { Text(it, color = Color(0xFF16A34A), fontSize = 12.sp) }
            // The submit action is given the state objects rather than their values. It is also
            // given this screen's coroutine scope, which Compose cancels when the screen leaves
            // composition.
            Button(
                onClick = inviteSubmitAction(scope, inputCode, inputError, submitMessage),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Orange500)
            ) {
                Text(if (english) "Submit" else "提交")
            }
        }
    }
}

/**
 * Section header: a 24dp icon from the given drawable resource id, then the bold title after an
 * 8dp gap.
 */
@Composable
private fun InviteSectionTitle(image: Int, title: String) {
    Row(modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(image), contentDescription = null, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(8.dp))
        Text(title, color = Slate900, fontWeight = FontWeight.Bold)
    }
}
