/*
 * Base screen that wires the shared title bar. initTitle needs the content view, with title_center
 * and title_left_image, set first.
 */
package com.mm.android.mobilecommon.base

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import com.mm.android.CPPLUS.R

import org.jetbrains.anko.onClick

open class BaseActivity : Activity() {
    /**
     * Fills the title bar: the title, and a back image that closes the screen.
     */
    protected fun initTitle(titleId: Int) {
        // titleId must name a string resource; setText with 0 or another unknown id throws
        // Resources.NotFoundException.
        findViewById<TextView>(R.id.title_center).setText(titleId)
        findViewById<ImageView>(R.id.title_left_image).apply {
            // Back only finishes, so the caller gets whatever result was set, RESULT_CANCELED by
            // default.
            onClick {
                finish()
            }
            setBackgroundResource(R.drawable.title_btn_back)
        }
    }
}
