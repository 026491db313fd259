/*
 * Describes one change for SpannableHelper: the parts of text to change, a type, one value per
 * part by index, and whether parts become links and whether every occurrence changes.
 */
package com.dc.spannablehelper

open class ChangeItem(val partStrList: ArrayList<String>, val type: Type, val valueList: ArrayList<Int>,
                      val click: Boolean, val changeAllPlace: Boolean) {
    constructor(partStr: String, type: Type, value: Int, click: Boolean, changeAllPlace: Boolean)
            : this(arrayListOf(partStr), type, arrayListOf(value), click, changeAllPlace)

    enum class Type { NONE, ICON }
}
