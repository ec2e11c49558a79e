/*
 * Adapts a span function that works on files to the index-based span callback a lazy grid expects.
 */
package com.obdavo.oxcam.ui.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import java.io.File

private class GridSpanLookup(
    private val span: (LazyGridItemSpanScope, File) -> GridItemSpan,
    private val items: List<File>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Looks each index up in the fixed items list, so the index must be within that list's bounds.
     */
    override operator fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
