/*
 * Shows an otherwise empty screen with the user-experience title, whose back image closes it
 * through BaseActivity.initTitle.
 */
package com.mm.android.phone.kotlin

import android.os.Bundle

import com.mm.android.CPPLUS.R
import com.mm.android.mobilecommon.base.BaseActivity

class UniUserExperienceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.title_bar)
        initTitle(R.string.user_experience)
    }
}
