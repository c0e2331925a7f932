/*
 * Turns a per-item content-type function into a position-based one by indexing items first.
 */
package com.belmetix.app.ui.screens

private class RewardsItemContentTypeAt(
    private val contentType: Function1<RewardItem, Any?>,
    private val items: List<RewardItem>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
