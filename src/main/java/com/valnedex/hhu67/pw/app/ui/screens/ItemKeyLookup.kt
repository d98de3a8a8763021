/*
 * Turns a per-item key function into a lookup by index over a fixed item list.
 */
package com.valnedex.hhu67.pw.app.ui.screens

class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
): (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
