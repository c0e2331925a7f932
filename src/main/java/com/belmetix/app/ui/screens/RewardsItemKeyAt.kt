/*
 * Maps a position to its item's key by indexing items, then applying key.
 */
package com.belmetix.app.ui.screens

private class RewardsItemKeyAt(
    private val key: Function1<RewardItem, Any>,
    private val items: List<RewardItem>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
