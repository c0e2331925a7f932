/*
 * Maps a grid index to the content type of items[index]; indices outside items throw.
 */
package com.belmetix.app.ui.screens

private class ItemContentTypeAt(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
