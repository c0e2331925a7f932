/*
 * Maps an index to the key computed for items[index]; out-of-range indices throw.
 */
package com.belmetix.app.ui.screens

private class ItemKeyAt(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
