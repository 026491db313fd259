/*
 * Detects taps and long presses on ClickableSpan text in a TextView, acting as a touch listener
 * rather than a real movement method. On ACTION_DOWN over a span it schedules a LongClickRunnable
 * after the system long-press timeout. On ACTION_UP it cancels that runnable and calls the span's
 * onClick, but only if no long click was consumed. One shared instance keeps one runnable, which
 * is rebuilt whenever a different view is touched.
 */
package com.dc.spannablehelper

import android.annotation.SuppressLint
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

class TextClickMovementMethod : View.OnTouchListener {
    companion object {
        /**
         * LazyThreadSafetyMode.NONE takes no lock, so the first access should come from a single
         * thread, such as the main thread.
         */
        val instance: TextClickMovementMethod by lazy (LazyThreadSafetyMode.NONE) {
            TextClickMovementMethod()
        }
    }

    /**
     * Shared by every view using the instance; its performed flag carries the long-click outcome
     * from DOWN to the next UP.
     */
    private lateinit var longClickRunnable: LongClickRunnable

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The runnable is made again whenever another view is touched, so it acts on that view.
        if(!(::longClickRunnable.isInitialized) || longClickRunnable.v != v) {
            longClickRunnable = LongClickRunnable(v)
        }
        // The listener must be attached to a TextView, or this cast throws.
        val widget = v as TextView
        val action = event.action
        // A release or cancel anywhere ends the pending long click.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            widget.removeCallbacks(longClickRunnable)
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Turns view coordinates into layout coordinates; for example, x = 120 with
            // totalPaddingLeft 20 and scrollX 0 gives x = 100.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val spannable = Spannable.Factory.getInstance().newSpannable(widget.text)
            // Only spans that cover the touched character offset are returned; if several match,
            // only the first is used.
            val links =  spannable.getSpans(off, off, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                when(action) {
                    MotionEvent.ACTION_UP -> {
                        widget.removeCallbacks(longClickRunnable)
                        // If the delayed runnable already ran and some view consumed the long
                        // click, the tap is not also reported as a click.
                        if (!longClickRunnable.performed) links[0].onClick(widget)
                    }
                    MotionEvent.ACTION_DOWN -> {
                        longClickRunnable.performed = false
                        // Clearing performed first stops an earlier long press from suppressing
                        // this tap.
                        widget.postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout().toLong())
                    }
                    else -> {
                        widget.removeCallbacks(longClickRunnable)
                        Selection.setSelection(spannable,
                            spannable.getSpanStart(links[0]),
                            spannable.getSpanEnd(links[0]))
                    }
                }
                // Consuming the event keeps the TextView from handling touches on links itself;
                // off-link touches return false and fall through.
                return true
            }
            Selection.removeSelection(spannable)
        }
        return false
    }

    private class LongClickRunnable(val v: View) : Runnable {
        var performed = false

        override fun run() {
            var result = v.performLongClick()
            if (!result) {
                // Walk up the view hierarchy until some ancestor consumes the long click
                var parent = v.parent
                // A parent that is not a View is skipped, and the walk goes on up the tree.
                while (true) {
                    if (parent == null) break
                    if (parent is View) {
                        result = parent.performLongClick()
                    }
                    if (result) {
                        break
                    }
                    parent = parent.parent
                }
            }
            performed = result
        }

    }
}
