/*
 * Builds a SpannableString from the text and, for each ChangeItem, looks up each of its parts and
 * attaches spans at the matches: an icon span when the type is ICON and a clickable span when
 * click is set. Matching runs left to right with indexOf and stops after the first hit unless
 * changeAllPlace is set. The spannable is then set on the TextView, and
 * TextClickMovementMethod.instance is set as its touch listener.
 */
package com.dc.spannablehelper

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.dc.spannablehelper.changer.ImageChanger

object SpannableHelper {
    /**
     * Sets [text] on [textView] with each part of [changeItemList] changed; [listener] gets the
     * part of a tapped link.
     */
    fun setText(textView: TextView, text: String, changeItemList: List<ChangeItem>, listener: (String) -> Unit) {
        val spannable = SpannableString(text)
        for (item in changeItemList) {
            item.partStrList.forEachIndexed { i, part ->
                var start = if (part.isEmpty()) -1 else text.indexOf(part)
                // An empty part starts at -1 and is skipped; indexOf of an empty string matches at
                // every index, so with changeAllPlace the search would find end == start again and
                // never stop.
                while (start >= 0) {
                    val end = start + part.length
                    if (item.type == ChangeItem.Type.ICON) {
                        // An ICON item must be an ImageChanger, which supplies the icon size and
                        // margins, and the drawable id comes from valueList at the same index i as
                        // the part.
                        val icon = item as ImageChanger
                        val drawable = textView.context.getDrawable(item.valueList[i])!!
                        // These bounds set the icon's drawn size, whatever the drawable's own size
                        // is.
                        drawable.setBounds(0, 0, icon.iconWidth, icon.iconHeight)
                        spannable.setSpan(MarginImageSpan(drawable, icon.leftMargin, icon.rightMargin),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (item.click) {
                        spannable.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) = listener(part)
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // The search resumes at end, so matches never overlap: part "aa" in "aaaa" is
                    // found at 0 and at 2 only.
                    start = if (item.changeAllPlace) text.indexOf(part, end) else -1
                }
            }
        }
        textView.text = spannable
        textView.setOnTouchListener(TextClickMovementMethod.instance)
    }

    /** Draws the icon [leftMargin] px from its start and takes both margins in the line. */
    private class MarginImageSpan(drawable: Drawable, val leftMargin: Float, val rightMargin: Float) : ImageSpan(drawable) {
        /**
         * The width is the icon's bound width plus both margins; a 20 px wide icon with margins 3
         * and 5 takes 28 px.
         */
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?) =
            super.getSize(paint, text, start, end, fm) + (leftMargin + rightMargin).toInt()

        /**
         * Shifting x by leftMargin draws the icon after the left gap, and the right margin stays
         * blank space after it.
         */
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                          top: Int, y: Int, bottom: Int, paint: Paint) =
            super.draw(canvas, text, start, end, x + leftMargin, top, y, bottom, paint)
    }
}
