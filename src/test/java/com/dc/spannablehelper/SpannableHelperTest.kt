/*
 * Robolectric tests that render text through SpannableHelper.setText into TextViews in a live
 * activity and drive them with synthetic touches. Every tap a link reports is appended to taps, so
 * tests check both which spans exist and which parts taps report, in order. show adds each view to
 * the layout and idles the main looper, so the view is laid out before touch reads its layout.
 */
package com.dc.spannablehelper

import android.app.Activity
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.TextView
import com.dc.spannablehelper.changer.ClickTextChanger
import com.dc.spannablehelper.changer.ImageChanger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpannableHelperTest {
    private val taps = arrayListOf<String>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; activity.setContentView(this) }

    private fun show(text: String, vararg items: ChangeItem) = TextView(activity).also {
        SpannableHelper.setText(it, text, items.toList()) { part -> taps.add(part) }
        root.addView(it)
        ShadowLooper.idleMainLooper()
    }

    /**
     * The x coordinate is the left edge of the character at offset plus dx, so the touch lands
     * inside that character; y stays 1, on the first line.
     */
    private fun touch(tv: TextView, offset: Int, action: Int, dx: Float = 1f) =
        tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tv.layout.getPrimaryHorizontal(offset) + dx, 1f, 0))

    /**
     * The result is that of the DOWN event, which tells whether the view handled the press.
     */
    private fun tap(tv: TextView, offset: Int, dx: Float = 1f) =
        touch(tv, offset, MotionEvent.ACTION_DOWN, dx).also { touch(tv, offset, MotionEvent.ACTION_UP, dx) }

    @Test
    fun clickTextChangerLinksEachPart() {
        // In this text ccc spans 8 to 10 and the second bbb spans 12 to 14, so offsets 9 and 13
        // hit them.
        val tv = show("aaa bbb ccc bbb", ClickTextChanger(arrayListOf("bbb", "ccc")))
        tap(tv, 9)
        tap(tv, 13)
        // A DOWN at offset 1 falls on plain text and is not handled.
        assertFalse(tap(tv, 1))
        val first = show("aaa bbb ccc bbb", ClickTextChanger("bbb", false))
        tap(first, 5)
        tap(first, 13)
        // Only the tap at 5 on the first bbb adds an entry, so the bbb at 13 is not a link in
        // first.
        assertEquals(listOf("ccc", "bbb", "bbb"), taps)
    }

    @Test
    fun imageChangerDrawsIconWithMargins() {
        val tv = show("go ! now", ImageChanger("!", android.R.drawable.star_on, 20, 10, 3f, 5f, click = true))
        val span = (tv.text as Spanned).getSpans(0, 8, ImageSpan::class.java).single()
        assertEquals(3, (tv.text as Spanned).getSpanStart(span))
        assertEquals(Rect(0, 0, 20, 10), span.drawable.bounds)
        // The icon is 20 px wide with margins 3 and 5, giving 20 + 3 + 5 = 28.
        assertEquals(28, span.getSize(Paint(), tv.text, 3, 4, null))
        // A dx of 10 puts the touch in the middle of the icon rather than in its left margin.
        tap(tv, 3, 10f)
        assertEquals(listOf("!"), taps)
    }

    @Test
    fun emptyOrAbsentPartChangesNothing() {
        val tv = show("abc", ClickTextChanger(arrayListOf("", "zz")), ImageChanger("", android.R.drawable.star_on, 1, 1, 0f, 0f))
        assertEquals("abc", tv.text.toString())
        // Neither an empty part nor a part absent from the text may add any span.
        assertEquals(0, (tv.text as Spanned).getSpans(0, 3, Any::class.java).size)
    }

    @Test
    fun longPressActsOnTouchedView() {
        val longClicks = arrayListOf<TextView>()
        val one = show("one link", ClickTextChanger("link"))
        val two = show("two link", ClickTextChanger("link"))
        listOf(one, two).forEach { tv -> tv.setOnLongClickListener { longClicks.add(tv) } }
        // Advancing the looper past the long-press timeout lets any pending long press fire.
        val wait = { ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 1L, TimeUnit.MILLISECONDS) }
        tap(one, 5)
        touch(one, 5, MotionEvent.ACTION_DOWN)
        touch(one, 5, MotionEvent.ACTION_CANCEL)
        touch(two, 5, MotionEvent.ACTION_DOWN)
        // The press starts on the link but is released over plain text, so it must report no tap.
        touch(two, 1, MotionEvent.ACTION_UP)
        wait()
        assertEquals(0, longClicks.size)
        // The press held past the timeout must fire a long click on two only, and its release must
        // report no tap.
        touch(two, 5, MotionEvent.ACTION_DOWN)
        wait()
        touch(two, 5, MotionEvent.ACTION_UP)
        tap(two, 5)
        assertEquals(listOf(two), longClicks)
        assertEquals(listOf("link", "link"), taps)
    }
}
