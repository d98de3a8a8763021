/*
 * Turns a per-item grid span function into a lookup by index over a fixed item list.
 */
package com.valnedex.hhu67.pw.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup<T>(
    private val span: LazyGridItemSpanScope.(T) -> GridItemSpan,
    private val items: List<T>
): (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Fetches the item at index and runs span on it with scope as the receiver.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = scope.span(items[index])
}
