/*
 * A key function that returns null for every item it is given.
 */
package com.belmetix.app.ui.screens

private object ItemKeyDefault : (Any) -> Any? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
