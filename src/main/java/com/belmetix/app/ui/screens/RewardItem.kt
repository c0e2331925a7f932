package com.belmetix.app.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 奖励项数据
 */
data class RewardItem(
    val title: String,
    val reward: String,
    val desc: String,
    val icon: ImageVector
)
