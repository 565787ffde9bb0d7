/*
 * Filters fast repeated clicks with one timestamp shared by every caller.
 */
package com.mm.android.mobilecommon.utils

import android.os.SystemClock

object UIUtils {
    private var lastClickTime: Long? = null

    /**
     * True when the last accepted click was less than ms ago; otherwise this click is recorded.
     */
    fun isFastDoubleClick(ms: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        // Rejected clicks don't move the mark: with ms 500, clicks at 0, 300 and 600 give false,
        // true, false.
        if (last != null && now - last < ms) {
            return true
        }
        lastClickTime = now
        return false
    }
}
