/*
 * Waits the system long-press timeout after a finger goes down; if it is still down then, a
 * delayed task marks the touch as a hold. Lifting the finger then either ends the hold or, for a
 * short touch, counts as a tap.
 */
package com.welvevik.vkfree.ui.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/** Tells a tap from a hold on a button: a short touch runs [onTap]; holding it runs [onHoldStart], and letting go then [onHoldComplete]. */
class TouchHoldListener(
    private val onTap: () -> Unit,
    private val onHoldStart: () -> Unit,
    private val onHoldComplete: () -> Unit
) : View.OnTouchListener {

    private var holding = false
    private val holdStart = Runnable {
        holding = true
        onHoldStart()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                holding = false
                v.postDelayed(holdStart, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Removing the delayed task first stops a short touch from turning into a hold
                // after the finger is gone; a cancelled gesture can end a hold but never taps.
                v.removeCallbacks(holdStart)
                if (holding) {
                    holding = false
                    onHoldComplete()
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    onTap()
                }
            }
        }
        return true
    }
}
