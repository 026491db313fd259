/*
 * Builds an icon ChangeItem, Type.ICON with a resource id, for one string, clickable only if
 * asked.
 */
package com.dc.spannablehelper.changer

import com.dc.spannablehelper.ChangeItem

class ImageChanger: ChangeItem {
    val iconWidth: Int
    val iconHeight: Int
    val leftMargin: Float
    val rightMargin: Float

    constructor(partStr: String, iconResourceId: Int, iconWidth: Int, iconHeight: Int, leftMargin: Float, rightMargin: Float,
                click: Boolean = false, changeAllPlace: Boolean = true):
            super(partStr, Type.ICON, iconResourceId, click, changeAllPlace) {
        // Size and margins live only here, since the super constructor receives just the resource
        // id.
        this.iconWidth = iconWidth
        this.iconHeight = iconHeight
        this.leftMargin = leftMargin
        this.rightMargin = rightMargin
    }
}
