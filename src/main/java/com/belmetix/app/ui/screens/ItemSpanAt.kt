/*
 * Turns an item-based span function into an index-based one by calling span on items[index], with
 * the given LazyGridItemSpanScope as receiver; an index outside items throws.
 */
package com.belmetix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanAt(private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan, private val items: List<Any>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return scope.span(items[index])
    }
}
