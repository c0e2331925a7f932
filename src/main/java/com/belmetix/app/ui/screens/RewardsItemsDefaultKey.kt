/*
 * Key function that returns null for every reward item.
 */
package com.belmetix.app.ui.screens

private object RewardsItemsDefaultKey : Function1<RewardItem, Void?> {
    override operator fun invoke(item: RewardItem): Void? = null
}
