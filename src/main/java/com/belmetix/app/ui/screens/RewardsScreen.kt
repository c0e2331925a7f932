/*
 * Rewards hub with a gradient header showing gems and balance. Below it come a sign-in card, a
 * watch-time card, a continue-reading card and three fixed reward cards. A claim message is pinned
 * under the list, and a sign-in dialog sits on top. Gems, balance, sign-in state and watch30
 * status are fetched once on entry and held in states passed to the item helpers. The dialog lists
 * each day's reward and claims through claimSigninRewards, which is handed every state it may
 * touch.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belmetix.app.data.api.ApiClient
import com.belmetix.app.data.api.RewardDayStatus
import com.belmetix.app.data.api.RewardStatusResponse
import com.belmetix.app.data.local.LanguageStore
import com.belmetix.app.ui.theme.BgGray
import com.belmetix.app.ui.theme.Orange50
import com.belmetix.app.ui.theme.Orange500
import com.belmetix.app.ui.theme.RewardGradientEnd
import com.belmetix.app.ui.theme.RewardGradientStart
import com.belmetix.app.ui.theme.Slate600
import com.belmetix.app.ui.theme.Slate900
import kotlinx.coroutines.launch

@Composable
fun RewardsScreen(onNavigateHome: () -> Unit, onNavigateInvite: () -> Unit) {
    // Kept as the State object rather than its value, because the item helpers and
    // claimSigninRewards receive it. The value is read further down as english.
    val isEnglish = LanguageStore.isEnglish
    val gems = remember(calculation = RewardsGemsFactory)
    val balance = remember(calculation = RewardsBalanceFactory)
    val isClaiming = remember(calculation = RewardsIsClaimingFactory)
    val signinClaimed = remember(calculation = RewardsSigninClaimedFactory)
    // A list of RewardDayStatus entries, each with a day, an amount and a status, shown both in
    // the sign-in card and in the dialog.
    val signinDays = remember(calculation = RewardsSigninDaysFactory)
    val showSigninDialog = remember { mutableStateOf(false) }
    val claimMessage = remember { mutableStateOf<String?>(null) }
    val watch30Status = remember { mutableStateOf<RewardStatusResponse?>(null) }
    val scope = rememberCoroutineScope()

    // Four requests, each awaited before the next. A null result keeps the initial value.
    // watch30Status is assigned even when the call returns null, and the card then shows a next
    // reward of 0.
    LaunchedEffect(Unit) {
        ApiClient.fetchMe()?.let { gems.value = it.gems }
        ApiClient.fetchBalance()?.let { balance.value = it }
        // "signin" and "watch30" are the two reward kinds passed to the same status call.
        ApiClient.fetchRewardStatus("signin")?.let {
            signinClaimed.value = it.today_claimed
            signinDays.value = it.days
        }
        watch30Status.value = ApiClient.fetchRewardStatus("watch30")
    }

    val english = isEnglish.value
    // A fixed list rebuilt on each composition for the current language. Reward strings such as
    // "+100" are display labels and are not computed.
    val rewardItems = listOf(
        RewardItem(if (english) "Invite friends" else "邀请好友", "+100", if (english) "Gems for every friend who joins" else "每邀请一位好友得宝石", Icons.Filled.PersonAdd),
        RewardItem(if (english) "Free membership" else "邀好友领会员", "VIP", if (english) "Invite friends to unlock membership" else "邀请好友免费开通会员", Icons.Filled.WorkspacePremium),
        RewardItem(if (english) "Read every day" else "每日阅读", "+20", if (english) "Read for 30 minutes" else "阅读满30分钟", Icons.AutoMirrored.Filled.MenuBook),
    )

    Column(modifier = Modifier.fillMaxSize().background(BgGray)) {
        // weight(1f) gives the list only the height left after the claim message, so a long list
        // cannot push the message off screen.
        LazyColumn(modifier = Modifier.weight(1f)) {
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Brush.horizontalGradient(listOf(RewardGradientStart, RewardGradientEnd)))
                        .padding(20.dp)
                ) {
                    Text(if (english) "Rewards" else "福利中心", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(if (english) "Gems: ${gems.value}" else "宝石：${gems.value}", color = Color.White)
                    Text(if (english) "Balance: ${balance.value}" else "余额：${balance.value}", color = Color.White)
                }
            }
            // Given the dialog flag, so the card's sign-in button opens the dialog drawn at the
            // bottom of this screen.
            item { RewardsScreenSigninItem(onNavigateInvite, isEnglish, showSigninDialog, signinClaimed, signinDays) }
            // Given the same gems and isClaiming states that the header and the dialog read, along
            // with the scope and the claim message.
            item { RewardsShortComicItem(onNavigateHome, isEnglish, watch30Status, scope, claimMessage, isClaiming, gems).invoke(this) }
            item { RewardsScreenContinueItem(onNavigateHome, isEnglish) }
            // One row per reward item. The helper gets the whole list and the index, plus both
            // navigation callbacks.
            items(rewardItems.size) { index -> RewardsItemContent(rewardItems, onNavigateInvite, onNavigateHome).invoke(this, index) }
        }
        // Outside the list, so the message stays in view wherever the list is scrolled.
        claimMessage.value?.let {
            Text(it, color = Orange500, modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 8.dp))
        }
    }

    // The dialog shows while showSigninDialog is true. Its button launches claimSigninRewards on
    // the screen scope, and its label follows isClaiming. A day reads, for example, "Day 2: +20
    // gems (status)", with the status text shown exactly as returned.
    if (showSigninDialog.value) {
        AlertDialog(
            onDismissRequest = { showSigninDialog.value = false },
            title = { Text(if (english) "Daily sign-in" else "每日签到") },
            text = {
                Column {
                    signinDays.value.forEach { day ->
                        Text(if (english) "Day ${day.day}: +${day.amount} gems (${day.status})" else "第${day.day}天：宝石 +${day.amount}（${day.status}）")
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { scope.launch { claimSigninRewards(isClaiming, gems, isEnglish, claimMessage, signinClaimed, signinDays, showSigninDialog) } },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFE7A3)),
                    content = SigninRewardDialogButtonContent(isClaiming.value, english)
                )
            }
        )
    }
}

/**
 * The whole card is clickable. The title and description take the width left over after the icon
 * and the reward text.
 */
@Composable
internal fun RewardCard(item: RewardItem, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(item.icon, contentDescription = null, tint = Orange500)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, color = Slate900, fontWeight = FontWeight.Bold)
                Text(item.desc, color = Slate600, fontSize = 12.sp)
            }
            Text(item.reward, color = Orange500, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Pure navigation card: the click reaches the home callback through ContinueReadCardHomeAction.
 */
@Composable
internal fun ContinueReadCard(isEnglish: Boolean, onNavigateHome: () -> Unit) {
    Card(
        onClick = ContinueReadCardHomeAction(onNavigateHome),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = null, tint = Orange500)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(if (isEnglish) "Continue reading" else "继续阅读", color = Slate900, fontWeight = FontWeight.Bold)
                Text(if (isEnglish) "Back to Home to keep reading" else "回到首页接着看", color = Slate600, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Sign-in card with one equal-width column per day, so seven days would each get a seventh of the
 * row and an empty list leaves the row blank. The first button's label depends on claimed, and it
 * opens the dialog through onShowDialog. The second button invites.
 */
@Composable
internal fun LimitedTimeCard(
    isEnglish: Boolean,
    onShowDialog: () -> Unit,
    onInvite: () -> Unit,
    claimed: Boolean,
    days: List<RewardDayStatus>
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Orange50)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(if (isEnglish) "Daily sign-in" else "每日签到", color = Slate900, fontWeight = FontWeight.Bold)
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                days.forEach { day ->
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(if (isEnglish) "D${day.day}" else "${day.day}天", fontSize = 11.sp, color = Slate600)
                        Text("+${day.amount}", fontSize = 13.sp, color = Orange500, fontWeight = FontWeight.Bold)
                        Text(day.status, fontSize = 10.sp, color = Slate600)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = LimitedTimeCardShowDialogAction(onShowDialog),
                    colors = ButtonDefaults.buttonColors(containerColor = Slate900)
                ) {
                    Text(
                        if (claimed) (if (isEnglish) "Signed in today" else "今日已签到")
                        else (if (isEnglish) "Sign in" else "去签到"),
                        color = Color.White
                    )
                }
                Button(
                    onClick = LimitedTimeCardInviteAction(onInvite),
                    colors = ButtonDefaults.buttonColors(containerColor = Orange500)
                ) {
                    InviteDialogLabel(isEnglish)
                }
            }
        }
    }
}

/**
 * Watch-time reward card. A null status shows a next reward of 0, and the claim button's label
 * comes from ShortComicButtonLabel, which is given that same status.
 */
@Composable
internal fun ShortComicRewards(
    isEnglish: Boolean,
    status: RewardStatusResponse?,
    onNavigateHome: () -> Unit,
    onClaim: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.PlayCircle, contentDescription = null, tint = Orange500)
                Spacer(Modifier.width(12.dp))
                Text(if (isEnglish) "Watch short comics for 30 min" else "看短剧满30分钟", color = Slate900, fontWeight = FontWeight.Bold)
            }
            Text(
                if (isEnglish) "Next reward: +${status?.next_amount ?: 0} gems" else "下次奖励：宝石 +${status?.next_amount ?: 0}",
                color = Slate600,
                fontSize = 12.sp,
                modifier = Modifier.padding(vertical = 8.dp)
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = onClaim,
                    colors = ButtonDefaults.buttonColors(containerColor = Orange500)
                ) {
                    ShortComicButtonLabel(status, isEnglish).invoke(this)
                }
                // The secondary action only navigates home; claiming happens through onClaim on
                // the button beside it.
                TextButton(onClick = ShortComicHomeClick(onNavigateHome)) {
                    Text(if (isEnglish) "Go read" else "去阅读", color = Orange500)
                }
            }
        }
    }
}
