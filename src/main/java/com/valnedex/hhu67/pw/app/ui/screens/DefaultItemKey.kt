/*
 * Item-key function that returns null for every item, whatever is passed.
 */
package com.valnedex.hhu67.pw.app.ui.screens

object DefaultItemKey: (Any?) -> Any? {
    override fun invoke(param: Any?): Any? = null
}
