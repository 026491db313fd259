/*
 * Builds a ChangeItem that only marks one string, or each string in a list, as clickable:
 * Type.NONE, a zero or empty resource argument, and click set to true.
 */
package com.dc.spannablehelper.changer

import com.dc.spannablehelper.ChangeItem

class ClickTextChanger: ChangeItem {
    /**
     *
     * @param partStr 要设置的部分
     *
     *  */
    constructor(partStr: String, changeAllPlace: Boolean = true)
            : super(partStr, Type.NONE, 0, true, changeAllPlace)
    /**
     *
     * @param partStrList 需要添加样式的字符串列表
     *
     *  */
    constructor(partStrList: ArrayList<String>, changeAllPlace: Boolean = true)
            : super(partStrList, Type.NONE, arrayListOf(), true, changeAllPlace)
}
